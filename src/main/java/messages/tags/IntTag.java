/*
 * Wraps one integer FIX field, writing it through FixTag and reading it from a parsed field map as
 * a boxed Integer, a primitive int, or an indexed lookup.
 */
package messages.tags;

import messages.MapIntToString;

public class IntTag extends FixTag
{
    private final Integer m_value;

    public Integer value()
    {
        return m_value;
    }

    public IntTag( FixTags.FixTagDescription tagDescription, Integer value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream( StringBuffer buffer)
    {
        addField( buffer, m_value);
    }

    protected String getValueStr()
    {
        return m_value.toString();
    }

    public static int intFromStream(MapIntToString idMap, int fixId)
    {
        return idMap.getInt(fixId);
    }

    public static Integer fromStream( MapIntToString idMap, int fixId)
    {
        return idMap.getInteger(fixId);
    }

    public static Integer fromStream( MapIntToString idMap, int fixId, int indx)
    {
        return idMap.getInteger( fixId, indx);
    }

    /**
     * Maps a null value to Integer.MAX_VALUE as a sentinel, so callers comparing against this
     * number must treat it as unset.
     */
    public int intValue()
    {
        return m_value == null ? Integer.MAX_VALUE : m_value.intValue();
    }
}
