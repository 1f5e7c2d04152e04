/*
 * One process-wide connection to a fixed default group and port that decodes traffic with
 * BMX_MulticastParser and counts its listeners. Adding the first listener joins the group and
 * starts receiving, and removing the last one stops it. dispose releases the socket and clears the
 * instance, so the next getInstance call builds a fresh connection.
 */
package de.pelravan.net.bmx.mcast;

import de.pelravan.net.MulticastConnection;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CopyOnWriteArrayList;

public class BMX_MulticastConnection extends MulticastConnection {
	/**
	 * Copy-on-write lets the receiver thread walk the list while listeners are added or removed on
	 * other threads.
	 */
	private CopyOnWriteArrayList<BMX_MulticastListener> listener = new CopyOnWriteArrayList<BMX_MulticastListener>();
	
	public static InetAddress MCAST_EIBPORT_DEFAULT_ADDRESS;
	static {
		try {MCAST_EIBPORT_DEFAULT_ADDRESS = InetAddress.getByName("239.192.168.27");} 
		catch (UnknownHostException e) {e.printStackTrace();}
	}
	public static int MCAST_EIBPORT_DEFAULT_PORT = 1735;
	
	private BMX_MulticastConnection() {
		super(MCAST_EIBPORT_DEFAULT_ADDRESS, MCAST_EIBPORT_DEFAULT_PORT);
		// The parser keeps this connection so it can reach the listener list and send through the
		// socket.
		super.setParser(new BMX_MulticastParser(this));				
	}
	
	public void parse(DatagramPacket packet) {
		getParser().parse(packet);
	}
	
	public void addListener(BMX_MulticastListener l) {
		// The check comes before the add, so only the change from zero listeners to one starts
		// listening.
		if(listener.size() == 0) {
			setListening(true);
		}
		listener.add(l);
	}
	
	public void removeListener(BMX_MulticastListener l) {
		// Removing an absent listener leaves the size unchanged, and on an empty list
		// setListening(false) does nothing because no thread runs.
		listener.remove(l);
		if(listener.size() == 0) {
			setListening(false);
		}
	}
	
	public void dispose() {
		super.dispose();
		
		instance = null;
	}
	
	public CopyOnWriteArrayList<BMX_MulticastListener> getListener() {
		return listener;
	}
	
	//
	// singleton constructor and access
	//
	private static BMX_MulticastConnection instance = null;
	
	public static BMX_MulticastConnection getInstance() {
		if(instance == null) {
			instance = new BMX_MulticastConnection();			
		}
		return instance;
	}
}
