/*
 * Wraps one single-character FIX field and converts it between the wire text and a parsed field
 * map, with both boxed and primitive readers.
 */
package messages.tags;

import messages.MapIntToString;

public class CharacterTag extends FixTag
{
    private final Character m_value;

    public Character value()
    {
        return m_value;
    }

    public CharacterTag(FixTags.FixTagDescription tagDescription, Character value)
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

    public static Character fromStream( MapIntToString map, int fixId)
    {
        return map.getStr(fixId)==null ? null : new Character(map.getChar(fixId));
    }

    /**
     * Returns the char 0 when the field is absent, so callers cannot tell a missing field from a
     * zero character that was actually sent.
     */
    public static char charFromStream( MapIntToString map, int fixId)
    {
        return map.getStr(fixId)==null ? 0 : map.getChar(fixId);
    }

}
