/*
 * Checks that a KurtConnection bound to a free local UDP port passes each received datagram as
 * text to every registered listener. This covers a command it sends to itself and a datagram from
 * another socket. It also checks that a removed listener is no longer told anything, and that
 * disconnect reports the closed socket exactly once.
 */
package de.pelravan.net.kurt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class KurtConnectionTest {

	private static class Recorder implements KurtListener {
		BlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		BlockingQueue<String> lost = new LinkedBlockingQueue<String>();
		
		public void kurtMessageReceived(String message) {
			messages.add(message);
		}
		public void connectionLost(String error) {
			lost.add(String.valueOf(error));
		}
	}
	
	@Test
	public void sendReceiveAndDisconnect() throws Exception {
		InetAddress localhost = InetAddress.getByName("127.0.0.1");
		int port;
		// Binding to port 0 makes the system pick a free port. The socket is closed again so that
		// the connection can bind that port.
		try(DatagramSocket free = new DatagramSocket(0, localhost)) {
			port = free.getLocalPort();
		}
		KurtConnection con = new KurtConnection();
		con.connect(port);
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		con.addKurtListener(first);
		con.addKurtListener(second);
		
		// The connection receives its own command, so both listeners get "status".
		con.sendCommand("status", localhost);
		assertEquals("status", first.messages.poll(5, TimeUnit.SECONDS));
		assertEquals("status", second.messages.poll(5, TimeUnit.SECONDS));
		try(DatagramSocket other = new DatagramSocket(0, localhost)) {
			// A longer text after a short one checks that each message keeps its own length.
			byte[] b = "a longer reply from elsewhere".getBytes();
			other.send(new DatagramPacket(b, b.length, localhost, port));
		}
		assertEquals("a longer reply from elsewhere", first.messages.poll(5, TimeUnit.SECONDS));
		assertEquals("a longer reply from elsewhere", second.messages.poll(5, TimeUnit.SECONDS));
		
		con.removeKurtListener(second);
		con.sendCommand("off", localhost);
		assertEquals("off", first.messages.poll(5, TimeUnit.SECONDS));
		assertEquals(0, second.messages.size());
		
		con.disconnect();
		// The connection-lost text is the closed socket's exception message. A second disconnect
		// reports nothing more, and the removed listener hears nothing at all.
		assertEquals("Socket closed", first.lost.poll(5, TimeUnit.SECONDS));
		con.disconnect();
		assertNull(first.lost.poll(1, TimeUnit.SECONDS));
		assertEquals(0, second.lost.size());
	}
}
