/*
 * Walks a FIX string field by field, splitting on the SOH separator and turning each piece into a
 * FixToken.
 */
package messages;

import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class FixTokenizer {
  private static final FixToken NULL_TOKEN = FixToken.createNullToken();

  private final String m_msg;
  private final StringTokenizer m_stringTokenizer;

  public FixTokenizer(String fixMessage) {
    m_msg = fixMessage;
    m_stringTokenizer = new StringTokenizer(fixMessage, FixConstants.FIELDSEPARATOR);
  }

  public boolean hasNext() {
    return m_stringTokenizer.hasMoreTokens();
  }

  public FixToken next() {
    // A field without '=' is logged and replaced by the shared null token with tag 0 and an empty
    // value, so callers can keep iterating.
    FixToken ret = NULL_TOKEN;
    try {
      String token = m_stringTokenizer.nextToken();
      ret = new FixToken(token);
    } catch (InvalidDataException e) {
      if (S.extLogEnabled()) {
        S.log(StringUtils.concatAll("Failed to parse message:[", m_msg, "]"));
      }
      S.err(e);
    }

    return ret;
  }
}
