/*
 * Implements IFileTransfer over one JSch session held in the session field, handing every
 * operation to the static SshConnection helpers. connect opens a session only when none is
 * connected. upload, download and getFileInformation connect before the transfer and disconnect
 * after it. rm connects but leaves the session open. commitCommand, getInputStream and
 * getOutputStream use whatever session is current, so connect must come first for them. Because
 * disconnect also closes the sftp channel SshConnection opened on this session, streams returned
 * earlier stop working after any call that disconnects.
 */
package de.pelravan.net.ssh;

import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import de.pelravan.net.files.FileInformation;
import de.pelravan.net.files.IFileTransfer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class SshFileTransfer implements IFileTransfer {
    private InetAddress address;
    private int port;
    private String user;
    private UserInfo userInfo;
    /**
     * Null until connect succeeds; connect replaces it whenever it is not connected.
     */
    private Session session;
    
    public SshFileTransfer(final InetAddress p_address, final int p_port,
            final String p_user, final UserInfo p_userInfo) {
        address = p_address;
        port = p_port;
        user = p_user;
        userInfo = p_userInfo;
    }

    @Override
    public InetAddress getAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setAddress(InetAddress p_address) {
        address = p_address;
    }

    @Override
    public void setPort(int p_port) {
        port = p_port;
    }

    @Override
    public String commitCommand(final String p_command) throws Exception {
        return SshConnection.commitCommand(session, p_command);
    }

    @Override
    public void connect() throws Exception {
        if (session == null || !session.isConnected()) {
            try {
                session = SshConnection.getSession(address, port, user, userInfo);
            } catch (JSchException e) {
                // A JSchException that carries an Exception as its cause is unwrapped and that
                // cause is thrown; otherwise the JSchException itself is thrown.
                if (e.getCause() instanceof Exception) {
                    throw (Exception)e.getCause();
                } else {
                    throw e;
                }
            }
        }
    }

    @Override
    public void disconnect() {
        SshConnection.closeSession(session);
    }

    public Session getSession() {
        return session;
    }

    @Override
    public InputStream getInputStream(String p_file) throws Exception {
        return SshConnection.getInputStream(session, p_file);
    }

    @Override
    public OutputStream getOutputStream(String p_file) throws Exception {
        return SshConnection.getOutputStream(session, p_file);
    }

    @Override
    public void upload(InputStream p_src, String p_target) throws Exception {
        connect();
        try {
            SshConnection.upload(session, p_src, p_target);
        } finally {
            // Runs even when the transfer throws, so the next call opens a fresh session.
            disconnect();
        }
    }

    @Override
    public void download(String p_src, OutputStream p_target) throws Exception {
        connect();
        try {
            SshConnection.download(session, p_src, p_target);
        } finally {
            disconnect();
        }
    }

    @Override
    public void rm(String p_dst) throws Exception {
        // No disconnect follows, so the session stays open after removal.
        connect();
        SshConnection.rm(session, p_dst);
    }

    @Override
    public FileInformation getFileInformation(String p_file) throws Exception {
        connect();
        try {
            return SshConnection.getFileInformation(session, p_file);
        } finally {
            disconnect();
        }
    }

}
