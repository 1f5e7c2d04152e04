/*
 * Exchanges plain-text UDP messages on one local port. connect binds the socket and starts a
 * thread that turns each received datagram into a string for all registered listeners. sendCommand
 * sends a string to a given host on the same port number. When receiving fails, including when
 * disconnect closes the socket, listeners get connectionLost with the exception message and the
 * thread ends.
 */
package de.pelravan.net.kurt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.CopyOnWriteArrayList;

public class KurtConnection {
	/**
	 * Copy-on-write lets the receiver thread walk the list while listeners change.
	 */
	private CopyOnWriteArrayList<KurtListener> listeners = new CopyOnWriteArrayList<KurtListener>();
	
	private int port;
	private DatagramSocket socket;
	
	private Thread listenerThread;
	
	public void connect(int port) throws SocketException {
		// The port is kept so that sendCommand targets the same port number on the remote host.
		this.port = port;
		socket = new DatagramSocket(port);
		
		listenerThread = new Thread(new KurtSocketListener());
		listenerThread.start();
	}
	
	public void disconnect() {
		if(listenerThread != null) {
			listenerThread.interrupt();
			// Closing the socket is what wakes the blocked receive, which then throws and makes
			// the receiver report connectionLost.
			socket.close();
			listenerThread = null;
		}
	}
	
	public void addKurtListener(KurtListener listener) {
		listeners.add(listener);
	}
	
	public void removeKurtListener(KurtListener listener) {
		listeners.remove(listener);
	}
	
	public void fireKurtMessageReceived(String message) {
		for(KurtListener l : listeners) {
			l.kurtMessageReceived(message);
		}
	}
	
	public void fireConnectionLost(String error) {
		for(KurtListener l : listeners) {
			l.connectionLost(error);
		}
	}
	
	public void sendCommand(String cmd, InetAddress target) throws IOException {
		System.out.println("sending '" + cmd + "' to " + target + ":" + port);
		// Encoded with the platform default charset, the same one used to decode incoming
		// messages.
		byte[] b = cmd.getBytes();
		socket.send(new DatagramPacket(b, b.length, target, port));
	}
	
	class KurtSocketListener implements Runnable {
		/**
		 * Messages longer than 120 bytes are cut to the buffer size.
		 */
		private byte[] buf = new byte[120];
		private DatagramPacket receivePacket = new DatagramPacket(buf, buf.length);
		
		@Override
		public void run() {
			while(true) {
				try {
					socket.receive(receivePacket);
					String message =  new String( receivePacket.getData(), 0, receivePacket.getLength() );
					fireKurtMessageReceived(message);
				} catch (Exception e) {
					// Any exception ends the loop; getMessage may be null, so listeners can
					// receive null as the error.
					fireConnectionLost(e.getMessage());
					return;
				}
			}
		}
	}
}
