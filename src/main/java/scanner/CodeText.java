/*
 * Pairs a fixed code with a changeable display text; toString returns the text, so an item built
 * with only a code returns null there until text(String) sets it.
 */
package scanner;

public class CodeText implements ICodeText{
	private final String m_code;
	private String m_text;
	/* (non-Javadoc)
	 * @see scanner.ICodeText#code()
	 */
	public String code() {
		return m_code;
	}
	
	/* (non-Javadoc)
	 * @see scanner.ICodeText#text()
	 */
	public String text() {
		return m_text;
	}
	
	public void text(String text) {
		m_text = text;
	}

	public CodeText(String code) {
		this(code, null);
	}

	public CodeText(String code, String text) {
		m_code = code;
		m_text = text;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return m_text;
	}

}
