/*
 * Parses one "tag=value" field into an int tag and a string value, with typed getters that parse
 * the value again on each call.
 */
package messages;

import utils.S;

public class FixToken {
  private final String m_tagValue;
  private final int m_tag;
  private final String m_value;

  public int tag() {
    return m_tag;
  }

  FixToken(String tagValue) throws InvalidDataException {
    m_tagValue = tagValue;
    // Splits at the first '=', so the value may itself contain '='. Text without '=' throws
    // InvalidDataException, and a non-numeric tag throws NumberFormatException from parseInt.
    int idx = tagValue.indexOf('=');
    if( idx == -1 ) {
      throw new InvalidDataException("can't locate '=' in tagValue ["+tagValue+"]");
    } else {        
      m_tag = Integer.parseInt(tagValue.substring(0, idx));
      m_value = tagValue.substring(idx + 1);
    }
  }

  public boolean getBoolean() {
    // Any nonzero integer is true; non-numeric text throws.
    return getInt() != 0;
  }

  public char getChar() {
    return m_value.charAt(0);
  }

  public String getString() {
    return m_value;
  }

  public float getFloat() {
    return Float.parseFloat(m_value);
  }

  public double getDouble() {
    return Double.parseDouble(m_value);
  }

  public int getInt() {
    return Integer.parseInt(m_value);
  }

  @Override
  public String toString() {
    return "FixToken tagValue ["+m_tagValue+"]";
  }

  static FixToken createNullToken() {
    FixToken token;
    try {
      // Tag 0 with an empty value; FixTokenizer returns this token as its fallback.
      token = new FixToken("0=");
    } catch (InvalidDataException e) {
      S.err(e);
      token = null;
    }
    return token;
  }
}
