/*
 * Scrambles a 20-byte key into a 64-byte random block and recovers it again. The scrambling is
 * keyed by a pad made from two MD5 digests, one over a fixed text joined with the given bytes and
 * one over the current time joined with them.
 */
package auth2;

import utils.KsmaCrypt;

public class SessionCoding {

	public static class CodingException extends Exception {

		public CodingException( String reason) {
			super( reason);
		}

		public CodingException( Throwable e) {
			super( e.getMessage() );
		}
	}

	private static byte[] createPsd( byte[] pc) throws CodingException {
		byte[] psd = new byte[32];
		System.arraycopy( toMD5("gw1.host.example" + '\0' + "mobileTWS" + new String( pc)),0,psd,0,16);
		System.arraycopy( toMD5( System.currentTimeMillis() + new String(pc)),0,psd,16,16);
		return psd;
	}

	public static byte[] encrypt( byte[] k, byte[] pc) throws CodingException {
		byte[] pst = new byte[ 64];
		KsmaCrypt.nextBytes( pst);
		byte[] psd = createPsd( pc);

		int i;

		// Key bytes 0–9 go to positions 1, 4, …, 28, and bytes 10–19 go to positions 32, 35, …,
		// 59. All other positions keep their random values.
		for( i=0; i<10; i++) {
			pst[ i*3+1] = k[i];
		}

		for( i=10; i<20; i++) {
			pst[ i*3+2] = k[i];
		}

		// Each byte is reduced by the previous, already scrambled byte and then XORed with pad
		// byte i mod 16. decrypt reverses this by walking backwards.
		for( i=0; i<63; i++) {
			if( i > 0) {
				pst[i] -= pst[i-1];
			}

			pst[i] ^= psd[i & 0xF];
		}

		return pst;
	}

	public static byte[] decrypt( byte[] inPst, byte[] pc) throws CodingException {
		byte[] pst = new byte[ inPst.length];
		System.arraycopy( inPst, 0, pst, 0, inPst.length);
		byte[] psd = createPsd( pc);

		int i;

		for( i=63; i>=0; i--) {
			pst[i] ^= psd[i & 0xF];
			if( i > 0) {
				pst[i] += pst[i-1];
			}
		}

		byte[] k = new byte[20];

		for( i=19; i>=10; i--) {
			k[i] = pst[i*3+2];
		}

		for( i=9; i>=0; i--) {
			k[i] = pst[i*3+1];
		}

		return k;
	}

	private static byte[] toMD5( String text) throws CodingException {
		try {
			byte[] in = text.getBytes();
			BaseMD5DigestWrapper md = BaseMD5DigestWrapper.instance();

			return md.digest( in);
		} 
		catch( Exception e) {
			e.printStackTrace();
			throw new CodingException( e);
		}
	}

}
