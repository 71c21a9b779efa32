package utils;

/**
 * Standard Base64 (RFC 4648, with padding); hands on to java.util.Base64.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
