/*
 * Wraps a byte-array FIX field that is sent as hex text. toStream hex-encodes the bytes, and
 * fromString hex-decodes the map's string or returns null when S.isNotNull rejects it.
 */
package messages.tags;

import messages.MapIntToString;

import utils.KsmaCrypt;
import utils.S;

public class LightBytesTag extends FixTag
{
    private final byte[] m_value;

    public byte[] value() { return m_value; }

    public LightBytesTag( FixTags.FixTagDescription tagDescription, byte[] value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream(StringBuffer buffer)
    {
        addField( buffer, KsmaCrypt.bytesToHex( m_value) );
    }

    public static byte[] fromStream(MapIntToString idMap, int fixId)
    {
        return fromString(idMap.getStr(fixId)==null ? null : idMap.getStr(fixId));
    }

    public static byte[] fromString(String value)
    {
        return S.isNotNull( value) ? KsmaCrypt.hexToBytes( value) : null;
    }

    /**
     * Decodes the raw bytes with the platform charset, so toString shows them as text rather than
     * as the hex that goes on the wire.
     */
    protected String getValueStr()
    {
        return new String(m_value);
    }
}
