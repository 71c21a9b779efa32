/*
 * Byte and big-number helpers for authentication: stripping leading zero bytes, decoding a
 * session-coded key into a positive BigInteger, parsing with a logged failure, and XOR with a
 * single key byte.
 */
package auth2;

import java.util.Random;

import utils.BigInteger;
import utils.S;

public class Util {

	public static final Random RNG = new Random();
	
	private Util() {
	}

	public static byte[] trim( byte[] bytes) {
		byte[] ret;

		// {0,0,5} gives {5}, and an all-zero array gives an empty array. Arrays shorter than two
		// bytes, or not starting with zero, are returned as the same object.
		if( bytes.length >= 2 && bytes[0] == 0) {
			int i;
			int len = bytes.length;

			for( i=1; i < len && bytes[i] == 0; i++) {
				// do nothing
			}
			ret = new byte[ len-i];
			System.arraycopy( bytes, i, ret, 0, len-i);
		} else {
			ret = bytes;
		}

		return ret;
	}
	
	public static BigInteger decryptSessionCoding( byte[] cryptedPst, BigInteger pc) throws SessionCoding.CodingException { 
		return 
			new BigInteger( 1, SessionCoding.decrypt( cryptedPst, trim( pc.toByteArray() ) ) );
	}
	
	/**
	 * On any parse failure this logs the given or default message and returns null, so callers
	 * must check the result.
	 */
	public static BigInteger parseBigInt( String bigIntStr, int radix, String errorMessage) {
		BigInteger result = null;
		try {
			result = new BigInteger( bigIntStr, radix);
		}
		catch( Exception e) {
			S.err( S.isNull( errorMessage) ? 
				"Failed to decode BigInteger String:" + bigIntStr :
				errorMessage
			);
		}
		return result;
	}

	static public byte[] xor( byte[] data, byte key) {
		byte[] result = new byte[ data.length];
		for( int i=0; i<data.length; i++) {
			result[i] = (byte) ( data[i] ^ key);
		}
		return result;
	}
}
