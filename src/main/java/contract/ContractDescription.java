/*
 * ContractDescription holds one contract's id, security type, symbol, two descriptions, listing
 * exchange and market data availability, read once from a tag map. Its fields are final, so it is
 * read-only after construction.
 */
package contract;

import messages.MapIntToString;
import messages.tags.FixTags;

public class ContractDescription {

    private final int m_conid;
    private final SecType m_secType;
    private final String m_description1;
    private final String m_description2;
    private final String m_listingExchange;
    private final String m_marketDataAvailability;
    private final String m_symbol;

    public int conid() { return m_conid; }
    public String description1() { return m_description1; }
    public String description2() { return m_description2; }
    public String listingExchange() { return m_listingExchange; }
    public String marketDataAvailability() { return m_marketDataAvailability; }
    public SecType secType() { return m_secType; }
    public String symbol() { return m_symbol; }

    /**
     * Each field is read from its own tag in the map; no check is made that any tag is present.
     */
    public ContractDescription( MapIntToString map) {
        m_conid = FixTags.CONID.intFromStream( map);
        // String.valueOf turns the SEC_TYPE value into the string that SecType.get resolves to a
        // SecType.
        m_secType = SecType.get( String.valueOf( FixTags.SEC_TYPE.fromStream( map)));
        m_description1 = FixTags.CONTRACT_DESCRIPTION_1.fromStream( map);
        m_description2 = FixTags.CONTRACT_DESCRIPTION_2.fromStream( map);
        m_listingExchange = FixTags.LISTING_EXCHANGE.fromStream( map);
        m_marketDataAvailability = FixTags.MARKET_DATA_AVAILABILITY.fromStream( map);
        m_symbol = FixTags.SYMBOL.fromStream( map);
    }

    /**
     * Lists every field; description1 is printed under the label "description".
     */
    public String toString() {
        return "ContractDescription[conid=" + m_conid + ", secType=" + m_secType + ", symbol=" + m_symbol +
               ", description=" + m_description1 + ", description2=" + m_description2  +
               ", listingExchange=" + m_listingExchange +
               ", marketDataAvailability=" + m_marketDataAvailability + "]";
    }

}
