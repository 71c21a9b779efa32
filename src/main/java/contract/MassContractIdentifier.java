/*
 * Holds the query keys for a mass-contract request and writes them as FIX tags into the outgoing
 * message body; forExpiry narrows the query by expiry, right and strike, while forConidEx carries
 * only the type and conidEx.
 */
package contract;

import messages.tags.FixTags;

import utils.S;

public class MassContractIdentifier { 
    private final String m_conidEx;
    private final SecType m_secType;
    /**
     * Left null by the two-argument constructor, so saveToStream leaves their tags out.
     */
    private String m_expiryMonth;
    private String m_right;
    private String m_strike;

    
    public MassContractIdentifier(String conidEx, String expiryMonth, String right, String strike, SecType type) {
        m_conidEx = conidEx;
        m_expiryMonth = expiryMonth;
        m_right = right;
        m_strike = strike;
        m_secType = type;
    }

    public MassContractIdentifier(SecType type, String conidEx) {
        m_conidEx = conidEx;
        m_secType = type;
    }
    
    public static MassContractIdentifier forExpiry(SecType type, String conidEx, String expiryMonth, String right, String strike) {
        return new MassContractIdentifier(conidEx, expiryMonth, right, strike, type);
    }

    /**
     * Security type and conidEx are always written; expiry month, strike and right follow, in that
     * order, only when S.isNotNull accepts them.
     */
    public void saveToStream(StringBuffer fixStream) {
        FixTags.SEC_TYPE.toStream(fixStream, m_secType.toString());  
        FixTags.CONIDEX.toStream(fixStream, m_conidEx);
        
        if (S.isNotNull(m_expiryMonth)) {
            FixTags.MONTHS.toStream(fixStream, m_expiryMonth);
        }
        if (S.isNotNull(m_strike)) {
            FixTags.STRIKE.toStream(fixStream, m_strike);
        }
        
        if (S.isNotNull(m_right)) {
            FixTags.RIGHT.toStream(fixStream, m_right);
        }
    }

    public static MassContractIdentifier forConidEx(SecType type, String conidEx) {
        return new MassContractIdentifier(type, conidEx);
    }
}
