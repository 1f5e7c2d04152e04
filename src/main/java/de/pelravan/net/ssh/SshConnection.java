package de.pelravan.net.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UserInfo;

import de.pelravan.net.files.FileInformation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;

import org.apache.log4j.Logger;

/**
 * Wrapper for a ssh connection. Uses Jsch ssh implementation to operate
 * over ssh.
 * 
 */
public class SshConnection {
    private static final Logger logger = Logger.getLogger(SshConnection.class);

    /**
     * The channel used by getInputStream and getOutputStream, opened on sftpSession. The streams
     * they return read and write through it, so those streams stop working once closeSession
     * disconnects it.
     */
    private static ChannelSftp sftpChannel;
    private static Session sftpSession;

    private SshConnection() { /*does nothing*/ }

    /**
     * Connects a new jsch session to a ssh server.
     * @param p_address ssh server address
     * @param p_sshPort ssh port
     * @param p_username username for login
     * @param p_userinfo jsch UserInfo for interaction if required
     * @return jsch session
     * @throws JSchException
     */
    public static Session getSession(final InetAddress p_address, final int p_sshPort,
            final String p_username, final UserInfo p_userinfo)
                throws JSchException {
        JSch jsch = new JSch();
        Session session = jsch.getSession(p_username, p_address.getHostAddress(), p_sshPort);
        logger.info(new StringBuilder("Using ssh component version '").append(session.getClientVersion()).append("'").toString());
        // The UserInfo must be set before connect(), which uses it for prompts such as a password
        // or host key confirmation.
        session.setUserInfo(p_userinfo);
        session.connect();
        return session;
    }

    /**
     * Closes given jsch session, if opened.
     * @param p_session jsch session to close
     */
    public static void closeSession(Session p_session) {
        // The shared channel is disconnected before the session it was opened on.
        if (sftpChannel != null && sftpSession == p_session && (sftpChannel.isConnected() || !sftpChannel.isClosed())) {
            sftpChannel.disconnect();
            sftpChannel = null;
        }
        if (p_session != null && p_session.isConnected()) {
            p_session.disconnect();
        }
    }

    /**
     * Open an sftp channel of jsch session if not already exist or closed.
     * @param p_session jsch session
     * @throws JSchException if sftp channel cannot be opened
     */
    private static void prepareSftpChannel(final Session p_session) throws JSchException {
        // The channel is reopened when missing, closed, disconnected or opened on another session.
        if (sftpChannel == null || sftpChannel.isClosed() || !sftpChannel.isConnected() || sftpSession != p_session) {
            sftpChannel = (ChannelSftp)p_session.openChannel("sftp");
            sftpSession = p_session;
            sftpChannel.connect();
        }
    }

    /**
     * Get InputStream from given file at given jsch session.
     * File must exist at server identified by jsch session.
     * Calls sftp channel's get method and returns result.
     * @param p_session jsch session
     * @param p_pathToFile path to file
     * @return InpoutStream of the given file
     * @throws JSchException
     * @throws SftpException
     * @throws IOException
     */
    public static InputStream getInputStream(final Session p_session, 
            final String p_pathToFile)
                throws JSchException, SftpException, IOException {
        prepareSftpChannel(p_session);
        return sftpChannel.get(p_pathToFile);
    }
    
    /**
     * Get OutputStream.
     * Open or create a new file, overwriting an existing one.
     * 
     * @param p_session jsch session
     * @param p_pathToFile file to write
     * @return OutputStream at $p_pathToFile
     * @throws JSchException
     * @throws SftpException
     */
    public static OutputStream getOutputStream(final Session p_session, final String p_pathToFile)
            throws JSchException, SftpException {
        prepareSftpChannel(p_session);
        return sftpChannel.put(p_pathToFile);
    }
    
    //mode constants: ChannelSftp.OVERWRITE, RESUME, APPEND
    public static OutputStream getOutputStream(final Session p_session, final String p_pathToFile,
            final int p_mode)
            throws JSchException, SftpException {
        // This overload opens its own channel instead of the shared one. It leaves that channel
        // connected because the returned stream writes through it.
        ChannelSftp sftpChannel = (ChannelSftp)p_session.openChannel("sftp");
        sftpChannel.connect();
        return sftpChannel.put(p_pathToFile, p_mode);
    }

    /**
     * Upload file at p_src to p_target.
     * @param p_session jsch session
     * @param p_src file to upload
     * @param p_target upload location
     * @throws JSchException
     * @throws SftpException
     */
    public static void upload(final Session p_session, final InputStream p_src,
            final String p_target) throws JSchException, SftpException {
        // Upload, download and rm each open a separate channel and disconnect it after the
        // transfer. The shared channel is left untouched.
        ChannelSftp sftpChannel = (ChannelSftp)p_session.openChannel("sftp");
        sftpChannel.connect();
        try {
            sftpChannel.put(p_src, p_target);
        }
        finally {
            sftpChannel.disconnect();
        }
    }

    public static void download(final Session p_session, final String p_src,
            final OutputStream p_target) throws JSchException, SftpException {
        ChannelSftp sftpChannel = (ChannelSftp)p_session.openChannel("sftp");
        sftpChannel.connect();
        try {
            sftpChannel.get(p_src, p_target);
        }
        finally {
            sftpChannel.disconnect();
        }
    }
    
    public static void rm(final Session p_session, final String p_dst) throws JSchException, SftpException {
        ChannelSftp sftpChannel = (ChannelSftp)p_session.openChannel("sftp");
        sftpChannel.connect();
        try {
            sftpChannel.rm(p_dst);
        }
        finally {
            sftpChannel.disconnect();
        }
    }

    /**
     * Returns the file informations for a given file on server.
     * 
     * @param p_session jsch session
     * @param p_filepath path to the file
     * @return FileInformation instance
     */
    public static FileInformation getFileInformation(final Session p_session, final String p_filepath) throws JSchException,
    SftpException {
        ChannelSftp sftpChannel = 
            (ChannelSftp)p_session.openChannel("sftp");
        sftpChannel.connect();
        FileInformation infos = new FileInformation(p_filepath);
        // A missing file is reported as exists false with size 0. Any other SftpException from
        // stat is thrown.
        try {
            SftpATTRS atts = sftpChannel.stat(p_filepath);
            
                    infos.setExists(true);
                    infos.setSize(atts.getSize());
        }
        catch (SftpException e) {
            if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                throw e;
            }
            infos.setExists(false);
            infos.setSize(0);
        }
        finally {
            sftpChannel.disconnect();
        }
        return infos;
    }

    /**
     * Commits a command on a server over ssh.
     * @param p_session jsch session
     * @param p_command command to commit
     * @return the command's response
     */
    public static String commitCommand(final Session p_session, final String p_command)
	throws JSchException, IOException {
	logger.info(new StringBuilder("committing command: ").append(p_command).toString());
	
	ChannelExec channel= (ChannelExec)p_session.openChannel("exec");
	PipedOutputStream pos = new PipedOutputStream();
	// JSch writes the command output into pos from its own thread while this thread reads it.
	// readLine returns null once the channel closes pos at the end of the output.
	BufferedReader fromConsole = new BufferedReader(new InputStreamReader(new PipedInputStream(pos)));
	
	channel.setOutputStream(pos);
	channel.setCommand(p_command);
	
	// The remote command's stdin is this process's standard input.
	channel.setInputStream(System.in);
	channel.connect();

	String line;
	StringBuffer result = new StringBuffer();
	// Lines are joined without separators, so output "a\nb" comes back as "ab".
	try {
	    while ((line = fromConsole.readLine()) != null) {
	        result.append(line);
	        logger.info(new StringBuilder("received ").append(line).toString());
	    }
	}
	finally {
	    channel.disconnect();
	    fromConsole.close();
	}
	return result.toString();
    }
}
