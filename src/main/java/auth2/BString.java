/*
 * Pairs a byte array with its length and writes them as the length bytes from AuthMsg.intToBytes
 * followed by the data.
 */
package auth2;

public class BString {
	private final int m_len;
	private final byte[] m_data;
	
	public byte[] data() {
		return m_data;
	}
	
	BString(byte[] data) {
		m_len = data.length; 
		// Keeps the caller's array itself, so later changes to it show up in toBytes.
		m_data = data;
	}

	byte[] toBytes() {
		byte[] lb = AuthMsg.intToBytes(m_len);
		byte[] rb = new byte[lb.length+m_len];
		System.arraycopy(lb, 0, rb, 0, lb.length);
		System.arraycopy(m_data, 0, rb, lb.length, m_len);
		return rb;
	}
	
}
