/*
 * Drives the shared BMX multicast connection end to end. It sends a discover and checks the 28
 * byte layout that the listener receives. It then multicasts beacons with bad and good header
 * bytes and checks every field the parser decodes from the good one, feeds a datagram to parse
 * directly, and checks that after dispose getInstance builds a new connection. A listener collects
 * raw datagrams and decoded beacons in two blocking queues, which the test polls with timeouts so
 * that it fails instead of hanging when nothing arrives.
 */
package de.pelravan.net.bmx.mcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assume.assumeTrue;

import de.pelravan.net.utils.DataInputByteArray;
import de.pelravan.net.utils.DataOutputByteArray;
import de.pelravan.utils.data.DeviceDataBasic;
import de.pelravan.utils.data.DeviceDataEibPort;
import de.pelravan.utils.data.utils.DataMap;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Sends to the BMX group, so it runs only in the private network namespace of the README, where
 * lo is the only interface.
 */
public class BMX_MulticastConnectionTest {
	private BlockingQueue<byte[]> data = new LinkedBlockingQueue<byte[]>();
	private BlockingQueue<DataMap> beacons = new LinkedBlockingQueue<DataMap>();
	
	private BMX_MulticastListener listener = new BMX_MulticastListener() {
		public void dataReceived(byte[] p_data, int p_offset, int p_length) {
			// Only the given range is copied out, so each queued entry holds exactly the
			// datagram's bytes, independent of the array that was passed in.
			data.add(Arrays.copyOfRange(p_data, p_offset, p_offset + p_length));
		}
		public void receivedBeacon(DataMap dev) {
			beacons.add(dev);
		}
		public void receivedData(byte[] packet, int offset, int length) {}
		public void receivedDiscover(DataMap dev) {}
	};
	
	/**
	 * Builds a beacon in low-byte-first order. The header has magic, version, command, flags, a 6
	 * byte mac, source type, ip and netmask: 22 bytes. The EIBPort body is
	 * 4+2+2+32+16+64+4+10+4+4+1+1 = 144 bytes, so the total of 166 fits the 192 byte buffer, and
	 * getBytes returns only those 166.
	 */
	private static byte[] beacon(int magic, int version, String name) {
		DataOutputByteArray out = new DataOutputByteArray();
		out.setData(new byte[192], 0, 192, DataInputByteArray.PARSE_LO_HI);
		out.writeByte(magic);
		out.writeByte(version);
		out.writeShort(BMX_MulticastParser.CMD_BEACON);
		out.writeShort(0x0101);
		out.write(new byte[] {1, 2, 3, 4, 5, 6});
		out.writeShort(BMX_MulticastParser.TYPE_EIBPORT_LAN);
		out.write(new byte[] {127, 0, 0, 1});
		out.write(new byte[] {-1, 0, 0, 0});
		out.writeInt(4711);
		out.writeShort(7);
		out.writeShort(0x1101);
		// Arrays.copyOf pads the name with zero bytes to the 32 byte field, or cuts off a longer
		// name.
		out.write(Arrays.copyOf(name.getBytes(), 32));
		for(int i = 1; i <= 4; i++) {
			out.writeInt(i);
		}
		out.write(Arrays.copyOf("build-42".getBytes(), 64));
		out.writeInt(99);
		for(int port : new int[] {22, 80, 1735, 1736, 0x0202}) {
			out.writeShort(port);
		}
		out.writeInt(1000);
		out.writeInt(2000);
		out.writeByte(1);
		// 200 is stored as the byte 0xC8; the assertion expects 200 back, which is an unsigned
		// read.
		out.writeByte(200);
		return out.getBytes();
	}
	
	@Test
	public void discoverBeaconAndDispose() throws Exception {
		// The test sends to a real multicast group, so it is skipped unless lo is the only network
		// interface.
		assumeTrue("run in the private network namespace of the README",
				NetworkInterface.networkInterfaces().allMatch(i -> i.getName().equals("lo")));
		BMX_MulticastConnection con = BMX_MulticastConnection.getInstance();
		con.addListener(listener);
		
		((BMX_MulticastParser) con.getParser()).sendDiscover(BMX_MulticastParser.TYPE_CONFIGTOOL,
				BMX_MulticastParser.TYPE_EIBPORT_LAN);
		// The sent discover is expected back as received data within five seconds. On a timeout
		// poll returns null, and the length check then fails with a NullPointerException.
		byte[] discover = data.poll(5, TimeUnit.SECONDS);
		assertEquals(28, discover.length);
		DataInputByteArray in = new DataInputByteArray();
		in.setData(discover, 0, discover.length, DataInputByteArray.PARSE_LO_HI);
		assertEquals(BMX_MulticastParser.MAGIC, in.readUnsignedByte());
		assertEquals(BMX_MulticastParser.VERSION, in.readUnsignedByte());
		assertEquals(BMX_MulticastParser.CMD_DISCOVER, in.readUnsignedShort());
		// Skips the header flags and mac, 2 + 6 bytes, to reach the source type.
		in.skipBytes(8);
		assertEquals(BMX_MulticastParser.TYPE_CONFIGTOOL, in.readUnsignedShort());
		byte[] ip = new byte[4];
		in.readFully(ip);
		// The discover carries the local host's address as its source ip.
		assertArrayEquals(InetAddress.getLocalHost().getAddress(), ip);
		// Skips the 4 byte netmask. The wanted device type and a 4 byte int equal to 1 follow,
		// bringing the total to 22 + 2 + 4 = 28 bytes.
		in.skipBytes(4);
		assertEquals(BMX_MulticastParser.TYPE_EIBPORT_LAN, in.readUnsignedShort());
		assertEquals(1, in.readInt());
		
		// Only the last beacon has the right magic and version, so it is the first one decoded.
		con.sendBytes(beacon(0x04, BMX_MulticastParser.VERSION, "wrong magic"));
		con.sendBytes(beacon(BMX_MulticastParser.MAGIC, 0x03, "wrong version"));
		con.sendBytes(beacon(BMX_MulticastParser.MAGIC, BMX_MulticastParser.VERSION, "EIBPort-1"));
		// The two bad beacons still reach dataReceived but are not decoded. So once the good
		// beacon has been decoded, data holds all three beacons; the discover was already removed
		// by the earlier poll.
		DataMap dev = beacons.poll(5, TimeUnit.SECONDS);
		assertEquals(3, data.size());
		assertEquals("EIBPort-1", DeviceDataEibPort.name.getValue(dev));
		// From the same beacon, the header flags field and the EIBPort flags field hold different
		// values, 0x0101 and 0x0202.
		assertEquals(0x0101, (int) DeviceDataBasic.flags.getValue(dev));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, DeviceDataBasic.mac.getValue(dev));
		assertEquals(BMX_MulticastParser.TYPE_EIBPORT_LAN, (int) DeviceDataBasic.srcType.getValue(dev));
		assertEquals("127.0.0.1", DeviceDataBasic.ip.getValue(dev).getHostAddress());
		assertArrayEquals(new byte[] {-1, 0, 0, 0}, DeviceDataBasic.netmask.getValue(dev));
		assertEquals(4711, (int) DeviceDataEibPort.sernr.getValue(dev));
		assertEquals(7, (int) DeviceDataEibPort.sysid.getValue(dev));
		assertEquals(0x1101, (int) DeviceDataEibPort.physaddr.getValue(dev));
		assertArrayEquals(new int[] {1, 2, 3, 4}, DeviceDataEibPort.version.getValue(dev));
		assertEquals("build-42", DeviceDataEibPort.build.getValue(dev));
		assertEquals(99, (int) DeviceDataEibPort.time.getValue(dev));
		assertEquals(22, (int) DeviceDataEibPort.portSSH.getValue(dev));
		assertEquals(80, (int) DeviceDataEibPort.portHTTP.getValue(dev));
		assertEquals(1735, (int) DeviceDataEibPort.portBMXTCP.getValue(dev));
		assertEquals(1736, (int) DeviceDataEibPort.portBMXUDP.getValue(dev));
		assertEquals(0x0202, (int) DeviceDataEibPort.flags.getValue(dev));
		assertEquals(1000, (int) DeviceDataEibPort.flashUsed.getValue(dev));
		assertEquals(2000, (int) DeviceDataEibPort.flashFree.getValue(dev));
		assertEquals(1, (int) DeviceDataEibPort.configSys.getValue(dev));
		assertEquals(200, (int) DeviceDataEibPort.ttlOrig.getValue(dev));
		
		// A caller may hand a datagram to the connection itself.
		byte[] again = beacon(BMX_MulticastParser.MAGIC, BMX_MulticastParser.VERSION, "EIBPort-2");
		// The plain poll without a wait below relies on parse having delivered the beacon before
		// it returns.
		con.parse(new DatagramPacket(again, again.length));
		assertEquals("EIBPort-2", DeviceDataEibPort.name.getValue(beacons.poll()));
		
		// dispose() ends the receive thread by closing the socket it waits on, so let it get back
		// to waiting after the last datagram.
		Thread.sleep(200);
		con.removeListener(listener);
		con.dispose();
		BMX_MulticastConnection next = BMX_MulticastConnection.getInstance();
		// After dispose, getInstance must create a new connection rather than return the disposed
		// one; the new one is disposed as well.
		assertNotSame(con, next);
		next.dispose();
	}
}
