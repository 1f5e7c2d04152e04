package de.pelravan.net.utils;

/**
 * Some network helper functions.
 *
 */
public class NetworkUtils {
	/**
	 * Valid punctuated decimal notation ('dotted decimal') of network
	 * interface address.
	 * Can be used with method matches from String instance.
	 */
	public static final String REGEX_DOTDECIMAL =
		"^((25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})\\.){3}(25[0-5]|2[0-4]\\d|1\\d{2}|\\d{1,2})$";
	
	/**
	 * Checks whether a string is in activ use dotted decimal notation.
	 * Is considered to be true if each octet fulfills
	 * the criteria 0 &le; octet &le; 255.
	 * @param str string to be checked
	 * @return <code>true</code> if the string is in dotted decimal,
	 * <code>false</code> otherwise
	 */
	public static boolean isValidDotDecimal(String str) {
		return str.matches(REGEX_DOTDECIMAL);
	}
	
	/**
	 * Converts a four octet length dotted decimal
	 * to a byte array which represents the ip.
	 * Each octet must represent a value 0 &le; octet &le; 255.
	 * @param dotDecimal valid dotted decimal
	 * @return byte array representing an ip
	 * address
	 */
	public static byte[] dotDecimalToByte(String dotDecimal){
		if(!isValidDotDecimal(dotDecimal)) {
			return null;
		}
		
		byte[] ret = new byte[4];
		// The regex match guarantees exactly four numeric parts, each from 0 to 255.
		String[] parts = dotDecimal.split("\\.");
		for(int i = 0; i < 4; i++){
			// Values above 127 wrap in the cast, so 192 is stored as -64. byteToDotDecimal masks
			// with 0xFF to get 192 back.
			ret[i] = (byte)Integer.parseInt(parts[i]);
		}
		return ret;
	}
	
	/**
	 * Converts a byte array which represents an ip address
	 * to dotted decimal representation of the ip address.
	 * @param b as defined ip address
	 * @return dotted decimal representation
	 */
	public static String byteToDotDecimal(byte[] b){
		if(b.length != 4) {
			return null;
		}
		
		return (b[0] & 0xFF)+"."+(b[1] & 0xFF)+"."+(b[2] & 0xFF)+"."+(b[3] & 0xFF);
	}
	
	/**
	 * Calculates the network address of an host ip address.
	 * @param ip ip address of the host
	 * @param nm netmask of the host
	 * @return network address of the network where the host is
	 */
	public static byte[] getNetwork(byte[] ip, byte[] nm){
		if(ip.length != 4 || nm.length != 4){
			return null;
		}
		byte[] ret = new byte[4];
		for(int i = 0; i < 4; i++){
			ret[i] = (byte)(ip[i] & nm[i]);
		}
		return ret;
	}
	
	/**
	 * Calculates the broadcast address of an host ip address.
	 * @param ip ip address of the host
	 * @param nm netmask of the host
	 * @return broadcast address of the network where the host is
	 */
	public static byte[] getBroadcast(byte[] ip, byte[] nm){
		if(ip.length != 4 || nm.length != 4){
			return null;
		}
		byte[] ret = new byte[4];
		for(int i = 0; i < 4; i++){
			ret[i] = (byte)(ip[i] | ~nm[i]);
		}
		return ret;
	}
	
	/**
	 * Checks a valid netmask. 
	 * @param dotDecimal netmask as dotted decimal notification
	 * of an host ip address
	 * @return true, if the netmask is valid
	 * @see #isValidNetmask(byte[])
	 */
	public static boolean isValidNetmask(String dotDecimal){
		byte[] sn = dotDecimalToByte(dotDecimal);
		return sn != null && isValidNetmask(sn);
	}
	
	/**
	 * Checks the validity of a netmask of a host ip address.
	 * To be valid, the netmask may only contain concatenated bits of the
	 * value 1 followed by bits of 0.
	 * @param sn netmask of a host ip address
	 * @return true, if subnet is valid
	 */
	public static boolean isValidNetmask(byte[] sn){
		if(sn.length != 4) return false;
		
		boolean masking = true;
		for(int b = 0; b < 4; b++){
			for(int i = 7; i >= 0; i--){
				// Sign extension from >> leaves bits 0 to 7 unchanged, so this reads bit i of the
				// octet directly.
				int bit = ((sn[b] >> i) & 1);
				if(bit == 1){
					if(masking) continue;
					else return false;
				}
				else if(bit == 0){
					if(masking) masking = false;
					continue;
				} 
			}
		}
		return true;
	}
	
	/**
	 * Checks whether the given gateway is reachable
	 * for the given network address as well as the
	 * valid subnet mask.
	 * Given that, the following is true:
	 * <p>
	 * let nm = subnet mask;
	 * let nw = network address;
	 * let gw = gateway address;
	 * <p>
	 * then gw is reachable iff<br>
	 * nw = nm &amp; gw.
	 * </p>
	 * @param nw network address
	 * @param nm subnet mask
	 * @param gw address of gateway
	 * @return true, if the gateway is reachable
	 */
	public static boolean isValidGateway(byte[] nw, byte[] nm, byte[] gw){
		if(nw.length != 4 || gw.length != 4){
			return false;
		}
		for(int i = 0; i < 4; i++){
			if(nw[i] != (nm[i] & gw[i])){
				return false;
			}
		}
		return true;
	}
}
