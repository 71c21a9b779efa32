/*
 * Wraps a string FIX field that travels encrypted: toStream encrypts the value before writing it,
 * and fromStream decrypts the text it reads from the map.
 */
package messages.tags;

import messages.MapIntToString;

import utils.EncryptionUtilities;

public class EncodedStringTag extends FixTag
{
    private final String m_value;

    public EncodedStringTag(FixTags.FixTagDescription tagDescription, String value)
    {
        super( tagDescription);
        m_value = value;
    }

    public void toStream( StringBuffer buffer)
    {
        addField( buffer, EncryptionUtilities.encrypt(m_value));
    }

    /**
     * Returns the plain value, so toString shows the unencrypted text and not what goes on the
     * wire.
     */
    protected String getValueStr()
    {
        return m_value;
    }

    public static String fromStream(MapIntToString idMap, int fixId)
    {
        String str = idMap.getStr(fixId);
        return EncryptionUtilities.decrypt(str);
    }
}
