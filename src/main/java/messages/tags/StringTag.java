/*
 * Wraps one text FIX field, written through FixTag's string overload (which normalizes it per tag)
 * and read back from a parsed field map either directly or by index.
 */
package messages.tags;

import messages.MapIntToString;

public class StringTag extends FixTag
{
    private final String m_value;

    public String value()
    {
        return m_value;
    }

    public StringTag( FixTags.FixTagDescription tagDescription, String value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream( StringBuffer buffer)
    {
        addField( buffer, m_value);
    }

    /**
     * May return null, which toString then prints as "null".
     */
    protected String getValueStr()
    {
        return m_value;
    }

    public static String fromStream( MapIntToString map, int fixId)
    {
        return map.getStr(fixId);
    }

    public static String fromStream( MapIntToString map, int fixId, int indx)
    {
        return map.getStr(fixId, indx);
    }
}
