/*
 * Holds one price bar whose fields are filled one at a time through setData, keyed by the %-codes
 * below. Every field reads Long.MAX_VALUE until it is set, and price() returns the close.
 */
package chart;

public class TickData {

    public static final String DATA_TYPE_OPEN = "%o";
    public static final String DATA_TYPE_CLOSE = "%c";
    public static final String DATA_TYPE_HIGH = "%h";
    public static final String DATA_TYPE_LOW = "%l";
    public static final String DATA_TYPE_VOLUME = "%v";
    public static final String DATA_TYPE_TIME = "%t";
    public static final String DATA_TYPE_BAR = "%b";

    private long m_open = Long.MAX_VALUE;
    private long m_close = Long.MAX_VALUE;
    private long m_high = Long.MAX_VALUE;
    private long m_low = Long.MAX_VALUE;
    private long m_volume = Long.MAX_VALUE;
    private long m_time = Long.MAX_VALUE;

    public long price() {
        return m_close;
    }

    public long volume() {
        return m_volume;
    }

    public long time() {
        return m_time;
    }

    public long close() {
        return m_close;
    }

    public long open() {
        return m_open;
    }

    public long high() {
        return m_high;
    }

    public long low() {
        return m_low;
    }

    /**
     * Unrecognised codes, including DATA_TYPE_BAR and null, are ignored without error; setting a
     * code again overwrites the earlier value.
     */
    public void setData(String type, long value) {
        if (DATA_TYPE_OPEN.equals(type))
            m_open = value;
        else if (DATA_TYPE_CLOSE.equals(type))
            m_close = value;
        else if (DATA_TYPE_HIGH.equals(type))
            m_high = value;
        else if (DATA_TYPE_LOW.equals(type))
            m_low = value;
        else if (DATA_TYPE_VOLUME.equals(type))
            m_volume = value;
        else if (DATA_TYPE_TIME.equals(type))
            m_time = value;
    }

    /**
     * Fields never set print as Long.MAX_VALUE.
     */
    @Override
    public String toString() {
        StringBuffer b = new StringBuffer("Tick:");
        b.append(" open=").append(m_open);
        b.append(" close=").append(m_close);
        b.append(" high=").append(m_high);
        b.append(" low=").append(m_low);
        b.append(" vol=").append(m_volume);
        b.append(" time=").append(m_time);
        return b.toString();
    }
}
