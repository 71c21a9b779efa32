/*
 * Reads a challenge from a received buffer into its tag and encrypted payload.
 */
package auth2;

public class ChallengePacket extends AuthHeader {
	private BString m_encrypted;

	public ChallengePacket() {
		super(2,0);
	}

	/**
	 * The return value reflects only the first length check, made on the integer at index 4
	 * whatever the offset. The tag comes from offset+12 and the length from offset+16. The payload
	 * is kept only when totLen equals len+20+offset: for offset 0 and len 16, totLen must be 36.
	 */
	public boolean parseIt(int totLen, byte[] bytes, int offset) {
		boolean retVal = true;
		byte[] tmp = new byte[4];
		System.arraycopy(bytes, 4, tmp, 0, 4);
		if (totLen < AuthMsg.bytesToInt(tmp)+8)
			retVal = false;

		System.arraycopy(bytes, offset+12, tmp, 0, 4);
		tag(AuthMsg.bytesToInt(tmp));

		System.arraycopy(bytes, offset+16, tmp, 0, 4);
		int len = AuthMsg.bytesToInt(tmp);
		if (totLen == len+20+offset) {
			byte[] encrypt = new byte[len];
			System.arraycopy(bytes, offset+20, encrypt, 0, len);
			m_encrypted = new BString(encrypt);
		}

		return retVal;
	}

	/**
	 * Returns the payload stored by parseIt.
	 */
	public byte[] encryption() {return m_encrypted.data();}
	
}
