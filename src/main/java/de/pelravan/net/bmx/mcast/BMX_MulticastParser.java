/*
 * Encodes and decodes the binary protocol sent over the multicast connection, low byte first. A
 * discover request is built in a fresh 192-byte buffer behind a common header and sent through the
 * connection. Each incoming datagram is first handed raw to every listener and then checked for
 * magic and version. The common header fills a DataMap, and only beacon commands go on to read the
 * device fields and notify listeners with the result.
 */
package de.pelravan.net.bmx.mcast;

import de.pelravan.net.parser.DatagramParser;
import de.pelravan.net.utils.DataInputByteArray;
import de.pelravan.net.utils.DataOutputByteArray;
import de.pelravan.utils.data.DeviceDataBasic;
import de.pelravan.utils.data.DeviceDataEibPort;
import de.pelravan.utils.data.utils.DataMap;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

public class BMX_MulticastParser implements DatagramParser {
	/**
	 * A datagram whose first two bytes are not MAGIC and VERSION gets only the raw callback.
	 */
	public static final int MAGIC = 0x03;
	public static final int VERSION = 0x02;
	
	public static final int CMD_DISCOVER = 0x0001;
	public static final int CMD_BEACON = 0x0002;
	
	/**
	 * Each non-zero TYPE value is a single distinct bit, so values can be OR-ed together, e.g.
	 * 0x0002 | 0x0004 = 0x0006.
	 */
	public static final int TYPE_UNDEFINED = 0x0000;
	public static final int TYPE_EIBNODE = 0x0001;
	public static final int TYPE_EIBPORT_LAN = 0x0002;
	public static final int TYPE_EIBPORT_LANISDN = 0x0004;
	public static final int TYPE_VISUALIZATION = 0x0008;
	public static final int TYPE_V2_VISUALIZATION = 0x0010;
	public static final int TYPE_V2_EDITOR = 0x0020;
	public static final int TYPE_CONFIGTOOL = 0x0040;
	public static final int TYPE_MANAGER1 = 0x0080;
	public static final int TYPE_KNXEASY_EP1 = 0x0100;
	
	private BMX_MulticastConnection con;
	private DataOutputByteArray out = new DataOutputByteArray();
	
	// ----------------------------------------------------------
	//	constructor
	// ----------------------------------------------------------
	public BMX_MulticastParser(BMX_MulticastConnection con) {
		this.con = con;
	}
	
	// ----------------------------------------------------------
	//	implementation
	// ----------------------------------------------------------	
	private void resetOut() {
		// A new zeroed array each time keeps bytes of an earlier message out of the next one.
		out.setData(new byte[192], 0, 192, DataInputByteArray.PARSE_LO_HI);
	}
	
	/**
	 * With an IPv4 local address the header is 1+1+2+2+6+2+4+4 = 22 bytes. Flags, MAC and netmask
	 * are written as zeros.
	 */
	private void writeHeader(int cmd, int type) throws IOException {
		out.writeByte(MAGIC);			// magic
		out.writeByte(VERSION);		// version
		out.writeShort(cmd);				// cmd
		out.writeShort(0);		// flags
		out.write(new byte[6]);			// mac
		out.writeShort(type);	// srctype
		
		// getLocalHost may throw UnknownHostException, an IOException, which sendDiscover catches
		// and prints, so nothing is sent.
		out.write(InetAddress.getLocalHost().getAddress()); 		// ip
		out.write(new byte[4]);			// netmask
	}
	
	public void sendDiscover(int srcType, int discoverType) {
		resetOut();
		try {
			writeHeader(CMD_DISCOVER, srcType);		// srctype
			out.writeShort(discoverType);		// filter type
			out.writeInt(1);
			con.sendBytes(out.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	// ----------------------------------------------------------
	//	parser implementation 
	// ----------------------------------------------------------
	
	public void parse(DatagramPacket packet) {
		for(BMX_MulticastListener l : con.getListener()) {
			// Every listener sees each datagram, valid or not, before any decoding starts.
			l.dataReceived(packet.getData(), packet.getOffset(), packet.getLength());
		}
		
		DataInputByteArray diba = new DataInputByteArray();
		diba.setData(packet.getData(), 0, packet.getLength(), DataInputByteArray.PARSE_LO_HI);
		
		try {
			int magic = diba.readUnsignedByte();
			int version = diba.readUnsignedByte();
			
			if(magic == MAGIC && version == VERSION) {
				// dev starts on the basic data set, and parseBeacon switches it to the EibPort set
				// before adding device fields.
				DataMap dev = new DataMap(DeviceDataBasic.getInstance());
				
				int command = diba.readUnsignedShort();
				DeviceDataBasic.flags.setValue(dev, diba.readUnsignedShort());
				byte[] mac = new byte[6]; diba.readFully(mac);
				DeviceDataBasic.mac.setValue(dev, mac);
				DeviceDataBasic.srcType.setValue(dev, diba.readUnsignedShort());
				
				byte[] ip = new byte[4]; diba.readFully(ip);
				DeviceDataBasic.ip.setValue(dev, InetAddress.getByAddress(ip));
				byte[] netmask = new byte[4]; diba.readFully(netmask);
				DeviceDataBasic.netmask.setValue(dev, netmask);
				
				// Only CMD_BEACON gets past the header; for a discover or unknown command the
				// header is decoded and then dropped.
				switch(command) {
					case CMD_BEACON:
						parseBeacon(diba, dev);
						break;
				}
			}
		} catch (IOException e) {
			// On a decoding error the datagram is dropped after printing; listeners already had
			// its raw bytes.
			e.printStackTrace();
		}
	}
	
	/**
	 * Fields are read strictly in sequence after the header, so these calls must follow the
	 * sender's layout; moving or adding one read shifts every later field.
	 */
	private void parseBeacon(DataInputByteArray diba, DataMap dev) throws IOException {
		dev.setDataSet(DeviceDataEibPort.getInstance());
		DeviceDataEibPort.sernr.setValue(dev, diba.readInt());
		DeviceDataEibPort.sysid.setValue(dev, diba.readUnsignedShort());
		DeviceDataEibPort.physaddr.setValue(dev, diba.readUnsignedShort());
		
		DeviceDataEibPort.name.setValue(dev, diba.readString(32));
		
		int[] version = new int[]{diba.readInt(), diba.readInt(), diba.readInt(), diba.readInt()};
		DeviceDataEibPort.version.setValue(dev, version);
		DeviceDataEibPort.build.setValue(dev, diba.readString(64));
		
		DeviceDataEibPort.time.setValue(dev, diba.readInt());
		DeviceDataEibPort.portSSH.setValue(dev, diba.readUnsignedShort());
		DeviceDataEibPort.portHTTP.setValue(dev, diba.readUnsignedShort());
		DeviceDataEibPort.portBMXTCP.setValue(dev, diba.readUnsignedShort());
		DeviceDataEibPort.portBMXUDP.setValue(dev, diba.readUnsignedShort());
		
		DeviceDataEibPort.flags.setValue(dev, diba.readUnsignedShort());
		
		DeviceDataEibPort.flashUsed.setValue(dev, diba.readInt());
		DeviceDataEibPort.flashFree.setValue(dev, diba.readInt());
		
		DeviceDataEibPort.configSys.setValue(dev, diba.readUnsignedByte());
		DeviceDataEibPort.ttlOrig.setValue(dev, diba.readUnsignedByte());
		
		// Listeners are told only after every field has been read, so a short beacon that throws
		// never reaches receivedBeacon.
		for(BMX_MulticastListener l : con.getListener()) {
			l.receivedBeacon(dev);
		}
	}
}
