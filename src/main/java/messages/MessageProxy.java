package messages;

import utils.S;

/**
 * MessageProxy to check existence of tag,
 * without using 'BaseMessages' structures :-)
 */

public class MessageProxy  {

    private MapIntToString m_idMap;
    private final String m_msg;

    public String message() {
        return m_msg;
    }

    public MessageProxy(String msg) {
        m_msg = msg;
    }

    /**
     * Scans the raw string without parsing it. Returns the value of the first whole-tag match, or
     * null if it is absent or an error is reported.
     */
    private static String tagValue(String msg, int tag) {
        String val = null;
        try {
            String tagPattern = tag + "=";
            int pos = msg.indexOf(tagPattern);
            if (pos >= 0) {
                if (pos > 0 && msg.charAt(pos - 1) != FixConstants.FIELDSEPARATOR_CHAR) {
                    // match is the tail of another tag, look for the pattern after a separator
                    pos = msg.indexOf(FixConstants.FIELDSEPARATOR + tagPattern);
                    if (pos >= 0) {
                        pos++; // step past the separator to the start of the tag
                    }
                }
                if (pos >= 0) {
                    int endPos = msg.indexOf(FixConstants.FIELDSEPARATOR, pos + 1);
                    if (endPos > 0) {
                        val = msg.substring(tagPattern.length() + pos, endPos);
                    } else {
                        val = msg.substring(tagPattern.length() + pos);
                    }
                }
            }
        } catch (Exception e) {
            S.err(e);
        }
        return val;
    }

    public String tagValue(int tag) {
        // Once idMap() has run, lookups use the parsed map instead of the raw scan.
        return m_idMap != null ? m_idMap.getStr(tag) : tagValue(m_msg, tag);
    }

    public MapIntToString idMap() {
        // Parsed on the first call and cached, so m_msg is parsed at most once.
        if (m_idMap == null) {
            m_idMap = MapIntToString.parse(m_msg);
        }
        return m_idMap;
    }

}
