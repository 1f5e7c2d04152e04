/*
 * Callbacks for multicast traffic: raw bytes for each datagram, and decoded device records for
 * beacon and discover messages.
 */
package de.pelravan.net.bmx.mcast;

import de.pelravan.net.parser.ParserListener;
import de.pelravan.utils.data.utils.DataMap;

public interface BMX_MulticastListener extends ParserListener {
	//
	// beacons
	//
	public void receivedData(byte[] packet, int offset, int length);
	public void receivedBeacon(DataMap dev);
	
	//
	// discover
	//
	public void receivedDiscover(DataMap dev);
}
