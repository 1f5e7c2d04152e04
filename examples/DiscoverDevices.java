/*
 * Example: finds EIBPort devices by BMX multicast and prints each device that answers.
 *   java -cp target/classes examples/DiscoverDevices.java
 */
import de.pelravan.net.bmx.mcast.BMX_MulticastConnection;
import de.pelravan.net.bmx.mcast.BMX_MulticastListener;
import de.pelravan.net.bmx.mcast.BMX_MulticastParser;
import de.pelravan.utils.data.DeviceDataEibPort;
import de.pelravan.utils.data.utils.DataMap;

import java.util.Arrays;
import java.util.stream.Collectors;

public class DiscoverDevices {
	public static void main(String[] args) throws Exception {
		BMX_MulticastConnection con = BMX_MulticastConnection.getInstance();
		BMX_MulticastListener listener = new BMX_MulticastListener() {
			public void dataReceived(byte[] data, int offset, int length) {}
			public void receivedData(byte[] packet, int offset, int length) {}
			public void receivedDiscover(DataMap dev) {}
			
			// Only beacons are printed. The version field holds an int array that is joined with
			// dots, so {3, 1, 0, 2} prints as 3.1.0.2.
			public void receivedBeacon(DataMap dev) {
				String version = Arrays.stream(DeviceDataEibPort.version.getValue(dev))
						.mapToObj(String::valueOf).collect(Collectors.joining("."));
				System.out.println("found '" + DeviceDataEibPort.name.getValue(dev) + "' at "
						+ DeviceDataEibPort.ip.getValue(dev).getHostAddress()
						+ ", serial number " + DeviceDataEibPort.sernr.getValue(dev)
						+ ", version " + version
						+ ", SSH port " + DeviceDataEibPort.portSSH.getValue(dev)
						+ ", HTTP port " + DeviceDataEibPort.portHTTP.getValue(dev));
			}
		};
		// The listener is registered before the discover goes out, so a reply that arrives right
		// after the send is not missed.
		con.addListener(listener);
		((BMX_MulticastParser) con.getParser()).sendDiscover(BMX_MulticastParser.TYPE_CONFIGTOOL,
				BMX_MulticastParser.TYPE_EIBPORT_LAN);
		// Answers are collected for a fixed three seconds; a device that replies later is not
		// printed.
		Thread.sleep(3000);
		con.removeListener(listener);
		con.dispose();
	}
}
