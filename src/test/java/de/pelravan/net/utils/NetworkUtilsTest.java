/*
 * Checks NetworkUtils on IPv4 addresses: parsing and printing dotted decimal, deriving the network
 * and broadcast address from an address and a mask, and checking netmasks and gateways.
 */
package de.pelravan.net.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetworkUtilsTest {

	@Test
	public void dottedDecimalCheckAndConversion() {
		assertTrue(NetworkUtils.isValidDotDecimal("192.168.0.255"));
		// A part over 255 or fewer than four parts is rejected. A part that is not a number makes
		// the conversion return null.
		assertFalse(NetworkUtils.isValidDotDecimal("192.168.0.256"));
		assertFalse(NetworkUtils.isValidDotDecimal("192.168.0"));
		assertNull(NetworkUtils.dotDecimalToByte("192.168.0.a"));
		byte[] ip = NetworkUtils.dotDecimalToByte("192.168.0.7");
		assertArrayEquals(new byte[] {(byte)192, (byte)168, 0, 7}, ip);
		assertEquals("192.168.0.7", NetworkUtils.byteToDotDecimal(ip));
	}

	@Test
	public void networkBroadcastNetmaskAndGateway() {
		byte[] ip = NetworkUtils.dotDecimalToByte("192.168.5.77");
		byte[] nm = NetworkUtils.dotDecimalToByte("255.255.255.192");
		// With the mask .192, the last byte 77 (01001101) keeps its top two bits, giving network
		// 64; setting its low six bits gives broadcast 127.
		byte[] nw = NetworkUtils.getNetwork(ip, nm);
		assertEquals("192.168.5.64", NetworkUtils.byteToDotDecimal(nw));
		assertEquals("192.168.5.127", NetworkUtils.byteToDotDecimal(NetworkUtils.getBroadcast(ip, nm)));

		assertTrue(NetworkUtils.isValidNetmask("255.255.255.192"));
		assertFalse(NetworkUtils.isValidNetmask("255.0.255.0"));
		assertFalse(NetworkUtils.isValidNetmask("255.255.300.0"));
		assertTrue(NetworkUtils.isValidNetmask(new byte[] {-1, -128, 0, 0}));
		assertFalse(NetworkUtils.isValidNetmask(new byte[] {-1, 1, 0, 0}));

		assertTrue(NetworkUtils.isValidGateway(nw, nm, NetworkUtils.dotDecimalToByte("192.168.5.65")));
		// .129 lies outside the network .64 to .127, so it is not a valid gateway.
		assertFalse(NetworkUtils.isValidGateway(nw, nm, NetworkUtils.dotDecimalToByte("192.168.5.129")));
	}
}
