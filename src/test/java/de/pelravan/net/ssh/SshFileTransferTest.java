/*
 * Tests SshFileTransfer against an SSH server that is started once for the whole class. The tests
 * cover login and running a command, uploading, downloading, querying and removing a file, reading
 * and writing through streams, and keeping two users' streams apart. The server accepts two users
 * with one password. Kurt's files map to the temporary root folder, which the tests read directly
 * to check what arrived, while anna's map to a separate folder. One test uploads without calling
 * connect first, so the transfer is expected to open its session on demand.
 */
package de.pelravan.net.ssh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.UserInfo;

import de.pelravan.net.files.FileInformation;
import de.pelravan.net.files.IFileTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the transfer against an in-process SSH server on 127.0.0.1 with password login, SFTP over
 * a temporary folder and exec commands run by /bin/sh.
 */
public class SshFileTransferTest {
    /**
     * Shared by all tests; it is started before the first test and stopped after the last.
     */
    private static SshServer server;
    /**
     * Kurt's home on the server side; the tests read it directly.
     */
    private static Path root;

    /**
     * Answers JSch as a caller's UserInfo would: accepts the host key and gives the password.
     */
    private static class Login implements UserInfo {
        private final String password;

        Login(String p_password) { password = p_password; }
        public String getPassphrase() { return null; }
        public String getPassword() { return password; }
        public boolean promptPassword(String p_message) { return true; }
        public boolean promptPassphrase(String p_message) { return false; }
        /**
         * Accepting every yes/no prompt lets JSch take the server's unknown host key.
         */
        public boolean promptYesNo(String p_message) { return true; }
        public void showMessage(String p_message) { }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // commitCommand hands System.in to the remote command; keep it off the test JVM's stdin.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        root = Files.createTempDirectory("sftp");
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, which transfer reads back through getPort.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only kurt and anna with the password secret can log in; loginAndCommand relies on any
        // other password being refused.
        server.setPasswordAuthenticator((user, password, session) -> ("kurt".equals(user) || "anna".equals(user)) && "secret".equals(password));
        // anna's files lie in a folder of their own, as on a second server.
        VirtualFileSystemFactory files = new VirtualFileSystemFactory(root);
        // Anna gets a second temporary folder; kurt has no entry of his own and falls back to
        // root.
        files.setUserHomeDir("anna", Files.createTempDirectory("sftp"));
        server.setFileSystemFactory(files);
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // Each exec request runs the command string through /bin/sh -c, so shell syntax such as ;
        // works.
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static IFileTransfer transfer(String p_password) throws Exception {
        return new SshFileTransfer(InetAddress.getByName("127.0.0.1"), server.getPort(), "kurt", new Login(p_password));
    }

    @Test
    public void loginAndCommand() throws Exception {
        IFileTransfer t = transfer("secret");
        t.connect();
        // The output of the two echo commands comes back without its line breaks, as onetwo.
        assertEquals("onetwo", t.commitCommand("echo one; echo two"));
        t.disconnect();
        try {
            // Any exception from connect counts as the refused login.
            transfer("wrong").connect();
            fail("login with a wrong password");
        } catch (Exception e) {
            // expected
        }
    }

    @Test
    public void uploadDownloadInformationAndRemove() throws Exception {
        IFileTransfer t = transfer("secret");
        byte[] content = {1, 2, 3, 4, 5};
        // No connect is called first; the test expects upload to open the session itself.
        t.upload(new ByteArrayInputStream(content), "/data.bin");
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        t.download("/data.bin", back);
        assertArrayEquals(content, back.toByteArray());

        FileInformation info = t.getFileInformation("/data.bin");
        assertTrue(info.exists());
        assertEquals(5, info.getSize());
        // A missing file gives an information object that reports no file and size 0, rather than
        // an exception.
        info = t.getFileInformation("/missing.bin");
        assertFalse(info.exists());
        assertEquals(0, info.getSize());

        t.rm("/data.bin");
        t.disconnect();
        // Checked directly in the server's folder, since the transfer is already disconnected.
        assertFalse(Files.exists(root.resolve("data.bin")));
    }

    @Test
    public void streams() throws Exception {
        SshFileTransfer t = (SshFileTransfer) transfer("secret");
        t.connect();
        try (OutputStream out = t.getOutputStream("/log.txt")) {
            out.write("abc".getBytes());
        }
        try (InputStream in = t.getInputStream("/log.txt")) {
            assertEquals("abc", new String(in.readAllBytes()));
        }
        // Opening with ChannelSftp.APPEND on the same session adds to the file instead of
        // replacing it, which gives abcdef.
        try (OutputStream out = SshConnection.getOutputStream(t.getSession(), "/log.txt", ChannelSftp.APPEND)) {
            out.write("def".getBytes());
        }
        t.disconnect();
        assertEquals("abcdef", new String(Files.readAllBytes(root.resolve("log.txt"))));
    }

    @Test
    public void streamsOfTwoSessions() throws Exception {
        SshFileTransfer kurt = (SshFileTransfer) transfer("secret");
        SshFileTransfer anna = new SshFileTransfer(InetAddress.getByName("127.0.0.1"), server.getPort(), "anna", new Login("secret"));
        kurt.connect();
        anna.connect();
        try (OutputStream out = kurt.getOutputStream("/own.txt")) {
            out.write("kurt".getBytes());
        }
        try (OutputStream out = anna.getOutputStream("/own.txt")) {
            out.write("anna".getBytes());
        }
        try (InputStream in = anna.getInputStream("/own.txt")) {
            // Closing the other session leaves this stream working.
            kurt.disconnect();
            assertEquals("anna", new String(in.readAllBytes()));
        }
        anna.disconnect();
        // Both users wrote /own.txt, but only kurt's copy lies under root, so that file still
        // reads kurt.
        assertEquals("kurt", new String(Files.readAllBytes(root.resolve("own.txt"))));
    }
}
