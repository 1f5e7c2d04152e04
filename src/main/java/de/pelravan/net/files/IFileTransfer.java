/*
 * Contract for a remote file service reached by address and port. It declares connect and
 * disconnect, running a text command that returns a string, streaming to and from a path, upload,
 * download, removal and file information lookup. Every operation may throw any Exception, so each
 * implementation chooses its own error types.
 */
package de.pelravan.net.files;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public interface IFileTransfer {
	public void setAddress(InetAddress address);
	public InetAddress getAddress();
	public void setPort(int port);
	public int getPort();
	
	public void connect() throws Exception;
	public void disconnect() throws Exception;
	
	
	public String commitCommand(String command) throws Exception ;
	
	public InputStream getInputStream(String path) throws Exception;
	public OutputStream getOutputStream(String path) throws Exception;
	
	public void upload(InputStream in, String path) throws Exception;
	public void download(String path, OutputStream out) throws Exception;
	public void rm(String path) throws Exception ;
	public FileInformation getFileInformation(String path) throws Exception;	
}
