/*
 * Fixed set of trigger methods, each pairing a numeric key with a localized display name; getByKey
 * looks a key up in ALL, and getAll hands out that same array.
 */
package alerts;

import lang.CL;

public class AlertTriggerMethod {
    public static final AlertTriggerMethod NONE = new AlertTriggerMethod(new Integer(-1), CL.get(CL.UNKNOWN));
    public static final AlertTriggerMethod DEFAULT = new AlertTriggerMethod(new Integer(0), CL.get(CL.DEFAULT));
    public static final AlertTriggerMethod DOUBLE_BIDASK = new AlertTriggerMethod(new Integer(1), CL.get(CL.DOUBLE_BID_ASK));
    public static final AlertTriggerMethod LAST = new AlertTriggerMethod(new Integer(2), CL.get(CL.LAST));
    public static final AlertTriggerMethod DOUBLE_LAST = new AlertTriggerMethod(new Integer(3), CL.get(CL.DOUBLE_LAST));
    public static final AlertTriggerMethod BID_ASK = new AlertTriggerMethod(new Integer(4), CL.get(CL.BID_ASK));
    public static final AlertTriggerMethod LAST_OR_BIDASK = new AlertTriggerMethod(new Integer(7), CL.get(CL.LAST_OR_BID_ASK));
    public static final AlertTriggerMethod MIDPOINT = new AlertTriggerMethod(new Integer(8), CL.get(CL.MID_POINT));

    /**
     * NONE is left out of ALL, so it is never matched by key and only comes back as the fallback.
     * Keys 5 and 6 have no entry.
     */
    private static final AlertTriggerMethod[] ALL = {
        DEFAULT,
        LAST,
        DOUBLE_LAST,
        BID_ASK,
        DOUBLE_BIDASK,
        LAST_OR_BIDASK,
        MIDPOINT
    };

    private AlertTriggerMethod(Integer key, String displayName) {
        m_key = key;
        m_displayName = displayName;
    }

    public Integer key() { return m_key; }
    public String displayName() { return m_displayName; }

    /**
     * Compares with Integer.equals, so a null or unlisted key, such as 5, returns NONE rather than
     * null.
     */
    public static AlertTriggerMethod getByKey(Integer value)
    {
        for (int i = 0; i < ALL.length; ++i)
        {
            if (ALL[i].key().equals(value))
            {
                return ALL[i];
            }
        }
        return NONE;
    }

    /**
     * Returns the internal array itself, so callers share it with getByKey.
     */
    public static AlertTriggerMethod[] getAll()
    {
        return ALL;
    }

    @Override
    public String toString() { return displayName(); }

    private final Integer m_key;
    private final String m_displayName;
}
