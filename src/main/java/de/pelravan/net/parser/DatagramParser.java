package de.pelravan.net.parser;

import java.net.DatagramPacket;

/**
 * Parses received datagram packets.
 * The class that implements DatagramParser should have a method
 * parse(DatagramPacket p), which will be called for each received packet.
 *
 */
public interface DatagramParser {
	/**
	 * New Data received.
	 * The last received data will be parsed.
	 * @param p received datagram packet
	 */
	public void parse(DatagramPacket p);

}
