/*
 * Pairs a fixed integer code with a changeable text; toString returns only the text, and equality
 * needs both the code and the text to match.
 */
package utils;

public class IntCodeText {
	private final int m_code;
	private String m_text;
	
	
	
	public int code() {
		return m_code;
	}
	
	public String text() {
		return m_text;
	}
	
	public void text( String text) {
		m_text = text;
	}

	public IntCodeText( int code) {
		this( code, null);
	}

	public IntCodeText( int code, String text) {
		m_code = code;
		m_text = text;
	}
	
	public String toString() {
		return m_text;
	}
	
	public int hashCode() {
		return m_code ^ ( ( m_text == null) ? 0 : m_text.hashCode() );			
	}
	
	public boolean equals( Object obj) {
		if( ( obj == null) || ( getClass() != obj.getClass() ) ) {
			return false;
		}
		IntCodeText other = ( IntCodeText) obj;
		// Text is compared through S.equals, so a null text and an empty text count as equal.
		return ( m_code == other.m_code) && S.equals( m_text,  other.m_text);			
	}
}
