package auth2;

/**
 * Binary auth envelope: class id, payload length and payload, ints big-endian.
 */
public class AuthMsg {
	private final int m_classId;
	private final byte[] m_payload;

	public AuthMsg( int classId, byte[] payload) {
		m_classId = classId;
		m_payload = payload;
	}

	public byte[] toBytes() {
		byte[] cb = intToBytes( m_classId);
		byte[] lb = intToBytes( m_payload.length);
		byte[] rb = new byte[cb.length + lb.length + m_payload.length];
		System.arraycopy( cb, 0, rb, 0, cb.length);
		System.arraycopy( lb, 0, rb, cb.length, lb.length);
		System.arraycopy( m_payload, 0, rb, cb.length + lb.length, m_payload.length);
		return rb;
	}

	/**
	 * Reads the first 4 bytes of b as a big-endian int.
	 */
	public static int bytesToInt( byte[] b) {
		return AuthenticationMessage.bytesToInt( b);
	}

	public static byte[] intToBytes( int i) {
		return AuthenticationMessage.intToBytes( i);
	}
}
