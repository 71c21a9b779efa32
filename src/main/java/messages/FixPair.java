/*
 * Holds one FIX tag and its value as strings, built from both parts or from a raw "tag=value"
 * text.
 */
package messages;

import utils.S;
import utils.StringTokenizer;

public class FixPair {
  private final String m_tag;
  private String m_val;

  public String tag() {
    return m_tag;
  }

  public String val() {
    return m_val;
  }

  public int intVal() {
    return Integer.parseInt(m_val);
  }


  public int len() {
    // Counts two characters beyond tag and value; for example, tag "35" with value "D" gives 5.
    return m_tag.length() + m_val.length() + 2;
  }

  public FixPair(String tag, String val) {
    m_tag = tag;
    m_val = val;
  }

  public FixPair(String pair) {
    StringTokenizer st = new StringTokenizer(pair, "=");
    m_tag = st.nextToken();

    if (st.hasMoreTokens())
      m_val = pair.substring(pair.indexOf(m_tag) + m_tag.length() + 1);
    else
      S.err("Error: tag " + m_tag + " has no value");
  }

  @Override
  public String toString() {
    return m_tag + "=" + m_val;
  }
}
