/*
 * ContractInfo combines the fields of a contract into one display description and keeps its
 * security type, listing exchange, combo types and conid key. The description is chosen by
 * security type: combos join description1 and description4, stocks, SLB and indices use the
 * symbol, futures use description1, and other types join descriptions 1, 2 and 4 with spaces.
 */
package contract;

import utils.S;

public class ContractInfo {

    private final String m_secType;
    private final ConidEx m_conidEx;
    private final String m_description;
    private final String m_listingExchange;
    private final String m_availableComboTypes;
    private final String m_description3;

    public String description() { return m_description; }
    public String listingExchange() { return m_listingExchange; }
    public String secType() { return m_secType; }
    public String availableComboTypes() { return m_availableComboTypes; }
    public boolean canHaveCombos() {
        // A contract can offer combos when its combo type list passes S.isNull as not null.
        return !S.isNull( m_availableComboTypes);
    }
    public boolean isCombo() {
        // A contract is a combo either by its BAG security type or by a conid key with at least
        // one leg.
        return SecType.BAG.equals( SecType.get( m_secType)) || (m_conidEx != null && m_conidEx.isCombo());
    }

    public String description3() { return m_description3; }
    public ConidEx conidEx() { return m_conidEx; }

    public ContractInfo( String symbol, String description1, String description2, String listingExchange, String secType) {
        // The short form passes null for description3, description4, combo types and the conid
        // key, so only the security type can mark it as a combo.
        this( symbol, description1, description2, listingExchange, secType, null, null, null, null);
    }

    public ContractInfo( String symbol, String description1, String description2, String listingExchange,
                         String secType, String description3, String description4, String availableComboTypes, ConidEx conidEx)
    {
        m_secType = secType;
        // Must be assigned before getDescription runs, because getDescription reads m_conidEx to
        // detect combos.
        m_conidEx = conidEx;
        m_description = getDescription( symbol, description1, description2, listingExchange, secType, description4);
        m_listingExchange = listingExchange;
        m_availableComboTypes = availableComboTypes;
        m_description3 = description3;
    }

    private String getDescription( String underlying, String description1, String description2, String listingExchange, String secTypeStr, String description4) {
        String descr = description1;
        SecType secType = SecType.get( secTypeStr);
        if ( secType == SecType.BAG || ( m_conidEx != null && m_conidEx.isCombo() ) ) {
            // Passing null for description2 leaves it out, so a combo shows only description1 and
            // description4.
            descr = combine( description1, null, description4);
        } else if ( ( secType == SecType.STK ) || ( secType == SecType.SLB ) || ( secType == SecType.IND ) ) {
            descr = underlying;
        } else if ( secType == SecType.FUT ) {
            descr = description1;
        } else if ( ( secType == SecType.OPT ) || ( secType == SecType.FOP ) || ( secType == SecType.WAR ) || ( secType == SecType.CASH ) || ( secType == SecType.FUT ) ) {
            descr = combine( description1, description2, description4);
        } else {
            descr = combine( description1, description2, description4);
        }
        return descr;
    }

    /**
     * Each part is added only when S.isNotNull accepts it, with a space before parts 2 and 4, so
     * ("ES", "MAR", "Dec") gives "ES MAR Dec" and ("ES", "MAR", null) gives "ES MAR".
     */
    private String combine( String description1, String description2, String description4) {
        StringBuffer combinedDescription = new StringBuffer();
        combinedDescription.append( S.isNotNull( description1) ? description1 : "");
        combinedDescription.append( S.isNotNull( description2) ? " " : "");
        combinedDescription.append( S.isNotNull( description2) ? description2 : "");
        combinedDescription.append( S.isNotNull( description4) ? " " : "");
        combinedDescription.append( S.isNotNull( description4) ? description4 : "");
        return combinedDescription.toString();
    }


}
