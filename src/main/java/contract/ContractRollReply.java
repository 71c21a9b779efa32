/*
 * ContractRollReply reads one contract roll notification from a message's tags. It keeps the
 * subtype, the old and new conidEx keys, the company name, the description and the current and
 * next expiry types. Subtype 'A' adds, 'D' deletes and 'R' replaces, and the fields are final
 * after construction.
 */
package contract;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

public class ContractRollReply {

    public static final String TYPE = "F";

    /**
     * Values that subType can hold, as listed on the m_subType field.
     */
    public static final char SUBTYPE_ADD = 'A';
    public static final char SUBTYPE_DELETE = 'D';
    public static final char SUBTYPE_REPLACE = 'R';

    /**
     * Boxed, so it holds whatever SUBMSG_TYPE.fromStream returns for the message.
     */
    private final Character m_subType; // R - replace; A - add; D - delete;
    private final String m_conidexOld;
    private final String m_conidex;
    private final String m_companyName;
    private final String m_description;
    /**
     * Boxed Integer like m_expiryTypeNext, each set directly from its tag's fromStream result.
     */
    private final Integer m_expiryType;
    private final Integer m_expiryTypeNext;

    public Character subType() { return m_subType; }
    public String conidexOld() { return m_conidexOld; }
    public String conidex() { return m_conidex; }
    public String companyName() { return m_companyName; }
    public String description() { return m_description; }
    public Integer expiryType() { return m_expiryType; }
    public Integer expiryTypeNext() { return m_expiryTypeNext; }

    public ContractRollReply( MessageProxy message) {
        MapIntToString idMap = message.idMap();
        // Subtype, old key and both expiry types use fromStream; the new key, company name and
        // description use get.
        m_subType = FixTags.SUBMSG_TYPE.fromStream(idMap);
        m_conidexOld = FixTags.CONIDEX_OLD.fromStream(idMap);
        m_conidex = FixTags.CONIDEX.get(idMap);
        m_companyName = FixTags.COMPANY_NAME.get( idMap);
        m_description = FixTags.CONTRACT_DESCRIPTION_1.get( idMap);
        m_expiryType = FixTags.EXPIRY_TYPE.fromStream( idMap);
        m_expiryTypeNext = FixTags.EXPIRY_TYPE_NEXT.fromStream( idMap);
    }

    public String toString() {
        return "ContractRollReply [m_subType=" + m_subType + ", m_conidexOld=" + m_conidexOld + ", m_conidex=" + m_conidex
               + ", m_companyName=" + m_companyName + ", m_description=" + m_description + ", m_expiryType=" + m_expiryType
               + ", m_expiryTypeNext=" + m_expiryTypeNext + "]";
    }

}
