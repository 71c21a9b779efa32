/*
 * Holds the FIX field separator, the character with code 1, and reduces field values to 7-bit
 * ASCII by replacing every character at or above 0x80 with '*'.
 */
package messages;

import utils.S;

public class FixConstants {

  protected final static char UNICODE_ANY_CHAR = '*';
  public final static int UNICODE_BOUNDARY = 0x80; // ASCII7 boundary

  public final static char[] FIELDSEPARATOR_CHARS = {1};
  public final static char FIELDSEPARATOR_CHAR = FIELDSEPARATOR_CHARS[0];
  public final static String FIELDSEPARATOR = new String(FIELDSEPARATOR_CHARS);

  public static String normalizeString(int tag, String val) {
    int pos = indexOfUnicode(val);
    String res;
    if (pos >= 0) {
      // Only this tagged variant logs a warning and notifies the FixErrorHandler listener on its
      // own thread; the untagged variant replaces characters silently.
      S.warning("Fix Message contains Unicode. Field=" + tag + " Value=[" + val + "]@" + pos);
      FixErrorHandler.notifyListener();
      res = normalizeInt(val, pos);
    } else {
      res = val;
    }
    return res;
  }

  private static int indexOfUnicode(String val) {
    int pos = -1;
    final int len = val.length();
    for (int i = 0; i < len; i++) {
      if (val.charAt(i) >= UNICODE_BOUNDARY) {
        pos = i;
        break;
      }
    }
    return pos;
  }

  public static String normalizeString(String val) {
    int pos = indexOfUnicode(val);
    String res;
    if (pos >= 0) {
      res = normalizeInt(val, pos);
    } else {
      res = val;
    }
    return res;
  }

  private static String normalizeInt(String val, int pos) {
    // The prefix before pos is already ASCII and is copied in one step; for example, "ab", two
    // non-ASCII characters and then "c", with pos 2, becomes "ab**c".
    StringBuffer sb = new StringBuffer(val.substring(0, pos));
    final int len = val.length();
    for (int i = pos; i < len; i++) {
      char ch = val.charAt(i);
      if (ch >= UNICODE_BOUNDARY) {
        sb.append(UNICODE_ANY_CHAR);
      } else {
        sb.append(ch);
      }
    }
    return sb.toString();
  }

}
