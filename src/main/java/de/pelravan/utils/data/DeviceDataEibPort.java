/*
 * Declares the field keys that a decoded EIBPort beacon fills, on top of the inherited header
 * keys, with one shared instance as the data set. Values are stored under the field object itself,
 * so DeviceDataEibPort.flags and DeviceDataBasic.flags are separate entries of one DataMap. The
 * test reads 0x0101 from the header field and 0x0202 from this one for the same beacon.
 */
package de.pelravan.utils.data;

import de.pelravan.utils.data.utils.DataField;

/**
 * Data set of an EIBPort beacon. It builds on the basic set, so the header fields stay readable;
 * its own flags are the beacon's, apart from the header's DeviceDataBasic.flags.
 */
public class DeviceDataEibPort extends DeviceDataBasic {
	public static final DataField<Integer> sernr = new DataField<Integer>();
	public static final DataField<Integer> sysid = new DataField<Integer>();
	public static final DataField<Integer> physaddr = new DataField<Integer>();
	public static final DataField<String> name = new DataField<String>();
	/**
	 * Four numbers; the test beacon writes them as the four ints 1 to 4.
	 */
	public static final DataField<int[]> version = new DataField<int[]>();
	public static final DataField<String> build = new DataField<String>();
	public static final DataField<Integer> time = new DataField<Integer>();
	public static final DataField<Integer> portSSH = new DataField<Integer>();
	public static final DataField<Integer> portHTTP = new DataField<Integer>();
	public static final DataField<Integer> portBMXTCP = new DataField<Integer>();
	public static final DataField<Integer> portBMXUDP = new DataField<Integer>();
	/**
	 * This field shadows the inherited header flags, so any plain reference to flags inside this
	 * class reaches this field, not the header one.
	 */
	public static final DataField<Integer> flags = new DataField<Integer>();
	public static final DataField<Integer> flashUsed = new DataField<Integer>();
	public static final DataField<Integer> flashFree = new DataField<Integer>();
	public static final DataField<Integer> configSys = new DataField<Integer>();
	public static final DataField<Integer> ttlOrig = new DataField<Integer>();
	
	/**
	 * Private, so getInstance is the only way to obtain this data set.
	 */
	private DeviceDataEibPort() {
	}
	
	private static final DeviceDataEibPort instance = new DeviceDataEibPort();
	
	public static DeviceDataEibPort getInstance() {
		return instance;
	}
}
