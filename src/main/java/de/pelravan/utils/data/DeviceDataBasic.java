/*
 * Holds the field keys of the BMX datagram header, shared through one instance. The values live in
 * each DataMap under these static field objects, so one field reads the same entry of any map.
 */
package de.pelravan.utils.data;

import de.pelravan.utils.data.utils.DataField;
import de.pelravan.utils.data.utils.DataSet;

import java.net.InetAddress;

/**
 * Data set of the header every BMX datagram carries.
 */
public class DeviceDataBasic extends DataSet {
	public static final DataField<Integer> flags = new DataField<Integer>();
	public static final DataField<byte[]> mac = new DataField<byte[]>();
	public static final DataField<Integer> srcType = new DataField<Integer>();
	public static final DataField<InetAddress> ip = new DataField<InetAddress>();
	public static final DataField<byte[]> netmask = new DataField<byte[]>();
	
	/**
	 * Protected so that the EIBPort data set can extend it.
	 */
	protected DeviceDataBasic() {
	}
	
	private static final DeviceDataBasic instance = new DeviceDataBasic();
	
	public static DeviceDataBasic getInstance() {
		return instance;
	}
}
