/*
 * Answers a challenge with the header from AuthHeader(3, tag), followed by the encrypted bytes as
 * a length-prefixed BString.
 */
package auth2;

public class ChallengeAnswer extends AuthHeader {
	private final BString m_encrypted;

	public ChallengeAnswer(byte[] encrypt, int tag) {
		// The tag passed in lets the answer carry the same tag as the challenge it answers.
		super(3,tag);
		m_encrypted = new BString(encrypt);
	}

	@Override
	public byte[] toBytes() {
		byte[] hb = super.toBytes();
		byte[] eb = m_encrypted.toBytes();
		byte[] rb = new byte[hb.length+eb.length];
		System.arraycopy(hb, 0, rb, 0, hb.length);
		System.arraycopy(eb, 0, rb, hb.length, eb.length);
		return rb;
	}
	
}
