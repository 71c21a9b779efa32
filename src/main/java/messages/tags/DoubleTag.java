/*
 * Wraps one decimal FIX field: toStream appends it as "id=value" through FixTag, and the static
 * readers take it from a parsed field map as a boxed or primitive double.
 */
package messages.tags;

import messages.MapIntToString;

public class DoubleTag extends FixTag
{
    private final Double m_value;

    public Double value()
    {
        return m_value;
    }

    public DoubleTag(FixTags.FixTagDescription tagDescription, Double value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream( StringBuffer buffer)
    {
        addField( buffer, m_value);
    }

    /**
     * Throws NullPointerException when the value is null, and FixTag.toString reaches this call.
     */
    protected String getValueStr()
    {
        return m_value.toString();
    }

    public static Double fromStream( MapIntToString idMap, int fixId)
    {
        return idMap.getDoubleObject(fixId);
    }

    /**
     * Passes indx straight through to the map's indexed lookup.
     */
    public static Double fromStream( MapIntToString idMap, int fixId, int indx)
    {
        return idMap.getDoubleObject(fixId, indx);
    }

    public static double doubleFromStream( MapIntToString idMap, int fixId)
    {
        return idMap.getDouble(fixId);
    }
}
