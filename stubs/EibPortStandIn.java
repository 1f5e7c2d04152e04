/*
 * Stand-in for an EIBPort device, since no device is here. It joins the BMX multicast group and
 * answers each discover it receives with one beacon sent to the group. The beacon's values come
 * from the command line as key=value pairs; keys not given are sent as 0 or empty:
 *   java -cp target/classes stubs/EibPortStandIn.java name=EIBPort-1 sernr=4711 version=3.1.0.2 \
 *     build=build-42 sysid=1 physaddr=4353 time=0 ssh=22 http=80 bmxtcp=1735 bmxudp=1736 \
 *     flags=0 flashUsed=0 flashFree=0 configSys=0 ttlOrig=0
 */
import de.pelravan.net.bmx.mcast.BMX_MulticastConnection;
import de.pelravan.net.bmx.mcast.BMX_MulticastParser;
import de.pelravan.net.utils.DataInputByteArray;
import de.pelravan.net.utils.DataOutputByteArray;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.HashMap;

public class EibPortStandIn {
	private static HashMap<String, String> values = new HashMap<String, String>();
	
	private static int value(String key) {
		return Integer.parseInt(values.getOrDefault(key, "0"));
	}
	
	/**
	 * The text of key in a zero filled field of the given size.
	 */
	private static byte[] text(String key, int size) {
		byte[] field = new byte[size];
		byte[] text = values.getOrDefault(key, "").getBytes();
		System.arraycopy(text, 0, field, 0, Math.min(text.length, size));
		return field;
	}
	
	private static byte[] beacon() throws Exception {
		DataOutputByteArray out = new DataOutputByteArray();
		out.setData(new byte[192], 0, 192, DataInputByteArray.PARSE_LO_HI);
		out.writeByte(BMX_MulticastParser.MAGIC);
		out.writeByte(BMX_MulticastParser.VERSION);
		out.writeShort(BMX_MulticastParser.CMD_BEACON);
		out.writeShort(0);			// flags
		out.write(new byte[6]);		// mac
		out.writeShort(BMX_MulticastParser.TYPE_EIBPORT_LAN);
		out.write(InetAddress.getLocalHost().getAddress());
		out.write(new byte[4]);		// netmask
		
		out.writeInt(value("sernr"));
		out.writeShort(value("sysid"));
		out.writeShort(value("physaddr"));
		out.write(text("name", 32));
		for(String part : values.getOrDefault("version", "0.0.0.0").split("\\.")) {
			out.writeInt(Integer.parseInt(part));
		}
		out.write(text("build", 64));
		out.writeInt(value("time"));
		for(String key : new String[]{"ssh", "http", "bmxtcp", "bmxudp", "flags"}) {
			out.writeShort(value(key));
		}
		out.writeInt(value("flashUsed"));
		out.writeInt(value("flashFree"));
		out.writeByte(value("configSys"));
		out.writeByte(value("ttlOrig"));
		return out.getBytes();
	}
	
	@SuppressWarnings("deprecation")
	public static void main(String[] args) throws Exception {
		for(String arg : args) {
			String[] pair = arg.split("=", 2);
			values.put(pair[0], pair[1]);
		}
		InetAddress group = BMX_MulticastConnection.MCAST_EIBPORT_DEFAULT_ADDRESS;
		int port = BMX_MulticastConnection.MCAST_EIBPORT_DEFAULT_PORT;
		MulticastSocket socket = new MulticastSocket(port);
		socket.joinGroup(group);
		
		byte[] buf = new byte[1024];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		DataInputByteArray in = new DataInputByteArray();
		while(true) {
			packet.setLength(buf.length);
			socket.receive(packet);
			in.setData(buf, 0, packet.getLength(), DataInputByteArray.PARSE_LO_HI);
			// Beacons, its own among them, and other datagrams get no answer.
			if(in.readUnsignedByte() == BMX_MulticastParser.MAGIC
					&& in.readUnsignedByte() == BMX_MulticastParser.VERSION
					&& in.readUnsignedShort() == BMX_MulticastParser.CMD_DISCOVER) {
				byte[] beacon = beacon();
				socket.send(new DatagramPacket(beacon, beacon.length, group, port));
				System.out.println("stand-in: answered a discover as '" + values.get("name") + "'");
			}
		}
	}
}
