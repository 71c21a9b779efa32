/*
 * Pairs one bit-mask value with a display name; toString prints the runtime class name, for
 * example "mktdata.MktDataField[Last]" for the subclass.
 */
package mktdata;

public class BaseFlagMask
{
    private final long m_flag;
    private final String m_name;

    public long flag()
    {
        return m_flag;
    }

    public BaseFlagMask( long flag, String name) {
        m_flag = flag;
        m_name = name;
    }

    public String toString()
    {
        return getClass().getName()
                + '['
                + m_name
                + ']';
    }
}
