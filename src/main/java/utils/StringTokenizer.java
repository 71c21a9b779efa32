/*
 * Splits a string on a whole separator string and keeps the read position in m_indx between calls;
 * unless returnEmpty is set, empty tokens between adjacent separators are skipped. hasMoreTokens
 * may move m_indx past such separators, so it changes state just as nextToken does.
 */
package utils;

public class StringTokenizer {

	private int m_indx;
    private final String m_str;
    private final String m_separator;
    private final boolean m_returnEmpty;

    public StringTokenizer( String str, String separator) {
        this( str, separator, false);
    }

    public StringTokenizer( String str, String separator, boolean returnEmpty) {
        m_str = str;
	    m_separator = separator;
        m_returnEmpty = returnEmpty;
	}

	/**
     * @see java.util.StringTokenizer#nextToken()
     */
	public String nextToken() {
	    String token = null;
	    int indx2 = m_str.indexOf( m_separator, m_indx);
	    // With no separator left, the rest of the string is the last token, or null once the end
	    // is reached; a trailing separator therefore never yields an empty token.
	    if (indx2 == -1) {
	        if (m_indx < m_str.length()) {
	            token = m_str.substring( m_indx);
	            m_indx += token.length();
	        }
	    } else if ( !m_returnEmpty && m_indx == indx2) {
            if ( m_indx < m_str.length() - 1) {
                m_indx += m_separator.length();
                token = nextToken();
            }
        } else {
	        token = m_str.substring( m_indx, indx2);
	        m_indx = m_separator.length() + indx2;
	    }
	    return token;
	}

	/**
	 * @see java.util.StringTokenizer#hasMoreTokens()
	 */
	public boolean hasMoreTokens() {
	    boolean hasMore = true;
        int indx2 = m_str.indexOf( m_separator, m_indx);
	    if ( !m_returnEmpty && indx2 == m_indx ) {
            if (m_indx < m_str.length() - 1) {
                m_indx += m_separator.length();
                hasMore = hasMoreTokens();
            } else {
                hasMore = false;
            }
	    } else  if (indx2 == -1 && m_indx >= m_str.length())
	        hasMore = false;
        return hasMore;
	}
}
