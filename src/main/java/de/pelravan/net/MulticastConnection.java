/*
 * Joins a multicast group on demand, sends byte arrays to that group and passes each received
 * datagram to a pluggable parser on a background thread. The constructor binds the socket to the
 * port. setListening(true) joins the group and starts a receiver thread, and setListening(false)
 * leaves the group and interrupts that thread. The parser must be set before listening starts,
 * because the receiver calls it for every datagram. dispose stops listening and then closes the
 * socket.
 */
package de.pelravan.net;

import de.pelravan.net.parser.DatagramParser;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastConnection {
	private MulticastSocket mcastSocket = null;
	private InetAddress address;
	private int port;
	private Thread thread = null;
	private DatagramParser parser;
	
	public MulticastConnection(InetAddress address, int port) {
		this.address = address;
		this.port = port;
		
		try {
			mcastSocket = new MulticastSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void setParser(DatagramParser parser) {
		this.parser = parser;
	}
	
	public DatagramParser getParser() {
		return parser;
	}
	
	protected void setListening(boolean listening) {
		if(listening){
			try {
				mcastSocket.joinGroup(address);
			} catch (IOException e) {
				e.printStackTrace();
			}		
			thread = new Thread(new MulticastThreadReceiver());
			thread.start();		
		} else if(thread != null) {
			try {
				mcastSocket.leaveGroup(address);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// interrupt only sets the flag, so the receiver also ends when dispose closes the
			// socket and the blocked receive throws.
			thread.interrupt();
			thread = null;
		}	
	}
	
	public void dispose() {
		setListening(false);
		mcastSocket.close();
		mcastSocket = null;
	}
	
	public void sendBytes(byte[] b) {
		// Datagrams always go to the group address on the same port number the socket is bound to.
		DatagramPacket dp = new DatagramPacket(b, b.length, this.address, this.port);
		try {
			mcastSocket.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	class MulticastThreadReceiver implements Runnable {
		/**
		 * Datagrams longer than 1024 bytes are cut to the buffer size.
		 */
		private byte buf[] = new byte[1024];
		private DatagramPacket packet = new DatagramPacket(buf, buf.length);
		
		public void run() {
			try {
				// An interrupted receiver ends after handing on the datagram it was waiting for.
				while(!Thread.currentThread().isInterrupted()) {
					mcastSocket.receive(packet);
					parser.parse(packet);
					// receive shrinks the packet length to each datagram's size, so it is reset to
					// the full buffer here; without it, one short datagram would cap the length of
					// every later one.
					packet.setLength(buf.length);
				}
			} catch (IOException e) {
				// Any IOException, including the one caused by closing the socket, ends the thread
				// silently.
				return;
			}
		}
	}
}
