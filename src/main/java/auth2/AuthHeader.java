/*
 * Holds a version number (3 unless given) and a changeable tag, and serializes them as the
 * version's bytes followed by the tag's bytes, each made by AuthMsg.intToBytes.
 */
package auth2;

public class AuthHeader {
	private int m_version = 3;
	private int m_tag = 0;

	public AuthHeader() {
	}

	public AuthHeader( int v, int t) {
		m_version = v;
		m_tag = t;
	}
	
	public int version( ) { return m_version; }
	public int tag() { return m_tag; }
	public void tag( int t) { m_tag = t; }
	
	public byte[] toBytes() {
		byte[] vb = AuthMsg.intToBytes( m_version);
		byte[] tb = AuthMsg.intToBytes( m_tag);
		byte[] rb = new byte[vb.length + tb.length];
		System.arraycopy( vb, 0, rb, 0, vb.length);
		System.arraycopy( tb, 0, rb, vb.length, tb.length);
		return rb;
	}
}
