/*
 * Wraps one boolean FIX field, which FixTag writes as "1" or "0", and reads it back from a parsed
 * field map.
 */
package messages.tags;

import messages.MapIntToString;

public class BooleanTag extends FixTag
{
    public Boolean value() { return m_value; }

    private final Boolean m_value;

    public BooleanTag(FixTags.FixTagDescription tagDescription, Boolean value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream( StringBuffer buffer)
    {
        addField(buffer, m_value);
    }

    protected String getValueStr()
    {
        return m_value.toString();
    }

    public static Boolean fromStream( MapIntToString idMap, int fixId)
    {
        // Gives null when the map has no string for the id, so a missing field stays distinct from
        // false.
        return idMap.getStr(fixId) == null ? null : idMap.getBoolean(fixId);
    }
}
