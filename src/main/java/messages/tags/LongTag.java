/*
 * Wraps one long FIX field, written as "id=value" through FixTag and read from a parsed field map
 * as a boxed Long or a primitive long.
 */
package messages.tags;

import messages.MapIntToString;

public class LongTag extends FixTag
{
    private final Long m_value;

    public Long value()
    {
        return m_value;
    }

    public LongTag( FixTags.FixTagDescription tagDescription, Long value)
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

    public static Long fromStream( MapIntToString idMap, int fixId)
    {
        return idMap.getLongObject(fixId);
    }

    /**
     * This is the primitive form, so the map decides what is returned for an absent field.
     */
    public static long longFromStream(MapIntToString idMap, int fixId)
    {
        return idMap.getLong(fixId);
    }
}
