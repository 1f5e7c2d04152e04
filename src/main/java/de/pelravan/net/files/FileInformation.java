/*
 * Holds a path together with whether it exists and its size, which stay false and 0 until set.
 */
package de.pelravan.net.files;

public class FileInformation {
	private String path;
	private boolean exists;
	private long size;
	
	public FileInformation(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	public void setExists(boolean exists) {
		this.exists = exists;
	}

	public boolean exists() {
		return exists;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
