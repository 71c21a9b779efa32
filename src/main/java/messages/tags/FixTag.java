/*
 * Base for typed FIX fields. Each subclass stores one value and calls a typed addField overload,
 * which appends it to a message buffer as "id=value" followed by the field separator. The id comes
 * from the tag description, and null values write nothing. toString builds its text from the
 * subclass's getValueStr.
 */
package messages.tags;

import messages.FixConstants;

import utils.S;

public abstract class FixTag extends FixConstants
{
    private final FixTags.FixTagDescription m_tagDescription;

    public FixTags.FixTagDescription tagDescription()
    {
        return m_tagDescription;
    }

    public int fixId()
    {
        return m_tagDescription.fixId();
    }

    public FixTag( FixTags.FixTagDescription tagDescription)
    {
        m_tagDescription = tagDescription;
    }

    public abstract void toStream(StringBuffer buffer);

    /**
     * String values pass through the inherited normalizeString, together with the tag id, before
     * they are appended. For example, id 1 with value "abc" appends "1=abc" and then the
     * separator.
     */
    protected void addField(StringBuffer buffer, String value)
    {
        if ( S.isNull(value))
        {
            return;
        }

        int tag = m_tagDescription.fixId();
        buffer.append( tag);
        buffer.append('=');
        buffer.append( normalizeString( tag, value));
        buffer.append( FIELDSEPARATOR);
    }

    protected void addField(StringBuffer buffer, Long value)
    {
        if ( value == null )
        {
            return;
        }

        int tag = m_tagDescription.fixId();
        buffer.append(tag);
        buffer.append('=');
        buffer.append(value);
        buffer.append( FIELDSEPARATOR);
    }

    protected void addField(StringBuffer buffer, Double value)
    {
        if ( value == null )
        {
            return;
        }

        int tag = m_tagDescription.fixId();
        buffer.append(tag);
        buffer.append('=');
        buffer.append(value);
        buffer.append( FIELDSEPARATOR);
    }

    protected void addField(StringBuffer buffer, Integer value)
    {
        if ( value == null )
        {
            return;
        }

        int tag = m_tagDescription.fixId();
        buffer.append(tag);
        buffer.append('=');
        buffer.append(value);
        buffer.append( FIELDSEPARATOR);
    }


    /**
     * Booleans are written as "1" or "0", not as "true" or "false".
     */
    protected void addField(StringBuffer buffer, Boolean value)
    {
        if ( value == null)
        {
            return;
        }

        int tag = m_tagDescription.fixId();
        buffer.append(tag);
        buffer.append('=');
        buffer.append( toFixEncodable(value));
        buffer.append( FIELDSEPARATOR);
    }

    /**
     * Unboxes the value, so a null argument throws NullPointerException.
     */
    public static String toFixEncodable(Boolean value)
    {
        return value.booleanValue() ? "1" : "0";
    }

    /**
     * Only the exact string "1" gives TRUE; null, "0", "true" or any other text gives FALSE.
     */
    public static Boolean fromFixEncodable(String value)
    {
        return "1".equals(value) ? Boolean.TRUE : Boolean.FALSE;
    }

    protected void addField(StringBuffer buf, Character val)
    {
        if ( val == null)
        {
            return;
        }
        int tag = m_tagDescription.fixId();
        buf.append(tag);
        buf.append('=');
        buf.append(val);
        buf.append( FIELDSEPARATOR);
    }

    /**
     * Reads the value through getValueStr, which throws NullPointerException in several subclasses
     * when their value is null.
     */
    public String toString()
    {
        return "FixTag[" + m_tagDescription.tag() + "(" + m_tagDescription.fixId() + ")" + "=" + getValueStr() + "]";
    }

    protected abstract String getValueStr();
}
