/*
 * Holds the contract fields for one quote and converts them to and from a keyed text form through
 * AbstractConfigMap, with integer keys 1 to 15. The String constructor parses a saved form. It
 * prefers the combined conid/exchange entry and falls back to separate conid and exchange entries.
 * encode writes the current fields back into the same map. A truncated description is computed
 * from the security type and first description while it is still unset, and getSymbolString picks
 * a display label by security type. Static helpers split a "conid@exchange" string and build a
 * label straight from a Record.
 */
package amc.persistent;

import contract.ConidEx;
import contract.ContractInfo;
import contract.SecType;

import control.Record;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import utils.S;
import utils.StringUtils;

public class QuotePersistentItem implements IEncodable {
    /**
     * Keys of the encoded map; these numbers are what saved data is read back by, so renumbering
     * one sends stored values into a different field.
     */
    private static final Integer CONID = new Integer( 1 );
    private static final Integer EXCHANGE = new Integer( 2 );
    private static final Integer UNDERLYING = new Integer( 3 );
    private static final Integer COMPANY_NAME = new Integer( 4 );
    private static final Integer SEC_TYPE = new Integer( 5 );
    private static final Integer CHART_PERIOD = new Integer( 6 );
    private static final Integer SYMBOL = new Integer( 7 );
    private static final Integer DESCRIPTION_1 = new Integer( 8 );
    private static final Integer DESCRIPTION_2 = new Integer( 9 );
    private static final Integer LISTING_EXCHANGE = new Integer( 10 );
    private static final Integer DESCRIPTION_3 = new Integer( 11 );
    private static final Integer DESCRIPTION_4 = new Integer( 12 );
    private static final Integer AVAILABLE_COMBO_TYPES = new Integer( 13 );
    private static final Integer CONIDEX = new Integer( 14 );
    private static final Integer EXPIRY_TYPE = new Integer( 15 );
    /**
     * Filled by truncateDescIfNeeded only while S.isNull holds for it; once set it is not
     * recomputed when description1 or secType change later.
     */
    private String m_truncatedDescription;
    /**
     * Stays -1 until sortOrder(int) is called; encode does not write it, so it is lost on a
     * save/load round trip.
     */
    private int m_sortOrder = -1;
    
    private final ConidEx m_conIdEx;
    private String m_underlying;
    private String m_companyName; 
    private String m_secType;
    private String m_chartPeriods;
    private String m_symbol;
    private String m_desc1;
    private String m_desc2;
    private String m_desc3;
    private String m_desc4;
    private String m_listingExch;
    private String m_availableComboTypes;
    /**
     * Map parsed by the String constructor or built by encode; encode reuses it and clears it each
     * time.
     */
    private AbstractConfigMap m_data;
    /**
     * Left at 0 by every constructor except the String one, which reads it from the map.
     */
    private int m_expiryType;

    /**
     * Sets only the contract id; secType stays null, so isInitialized is false until
     * secType(String) is called.
     */
    public QuotePersistentItem( int conid, String exchange) {
        m_conIdEx = new ConidEx(conid, exchange);
    }
    
    public QuotePersistentItem(ConidEx conidEx) {
        m_conIdEx = conidEx;
    }
    
    /**
     * Does not call truncateDescIfNeeded, so m_truncatedDescription stays null until description1
     * or secType is set through their setters.
     */
    public QuotePersistentItem( ConidEx conIdEx, String underlying, String companyName,
            String secType,  String chartPeriods,
            String symbol, String description1, String description2, String description3, String description4,
            String listingExchange, String availableComboTypes) {
        m_conIdEx = conIdEx;
        m_underlying = underlying;
        m_companyName = companyName;
        m_secType = secType;
        m_chartPeriods = chartPeriods;
        m_symbol = symbol;
        m_desc1 = description1;
        m_desc2 = description2;
        m_desc3 = description3;
        m_desc4 = description4;
        m_listingExch = listingExchange;
        m_availableComboTypes = availableComboTypes;
    }

    
    /**
     * Rebuilds an item from the text that encode produced.
     */
    public QuotePersistentItem(String data) {
        m_data = createConfigMap(data);
        
        String conIdEx = m_data.getStr( CONIDEX);
        if (S.isNotNull(conIdEx) ) {
            m_conIdEx = new ConidEx(conIdEx);
        } else {
            // Integer.MAX_VALUE is the "no conid" value, the same one conid() returns when there
            // is no ConidEx.
            int conId = Integer.MAX_VALUE;
            // A conid entry that does not parse leaves conId at Integer.MAX_VALUE instead of
            // failing the whole load.
            try {
                conId = m_data.getInt( CONID);
            } catch (NumberFormatException e) {
                // it can happen sometimes
            }

            m_conIdEx = new ConidEx(conId, m_data.getStr( EXCHANGE) );
        }
        m_underlying = m_data.getStr( UNDERLYING);
        m_companyName = m_data.getStr( COMPANY_NAME);
        m_secType = m_data.getStr( SEC_TYPE);
        m_chartPeriods = m_data.getStr( CHART_PERIOD);
        m_symbol = m_data.getStr( SYMBOL);
        m_desc1 = m_data.getStr( DESCRIPTION_1);
        m_desc2 = m_data.getStr( DESCRIPTION_2);
        m_listingExch = m_data.getStr(LISTING_EXCHANGE);
        m_desc3 = m_data.getStr( DESCRIPTION_3);
        m_desc4 = m_data.getStr( DESCRIPTION_4);
        m_availableComboTypes = m_data.getStr( AVAILABLE_COMBO_TYPES);
        m_expiryType = m_data.getInt( EXPIRY_TYPE);

        // Runs after secType and desc1 are loaded, because the truncation reads both of them.
        truncateDescIfNeeded();
    }

    public int conid() {
        return m_conIdEx != null ? m_conIdEx.conid() : Integer.MAX_VALUE;
    }

    public String companyName() {
        return m_companyName;
    }

    public String underlying() {
        return m_underlying;
    }

    public String secType() {
        return m_secType;
    }

    public String chartPeriod() {
        return m_chartPeriods;
    }

    public String symbol() {
        return m_symbol;
    }

    public String description1() {
        return m_desc1;
    }

    public String description2() {
        return m_desc2;
    }

    public String description3() {
        return m_desc3;
    }

    public String description4() {
        return m_desc4;
    }

    public String listingExchange() {
        return m_listingExch;
    }

    public String getConidExch() {
        return m_conIdEx.conIdExchange();
    }
    
    public String availableComboTypes() {
        return m_availableComboTypes;
    }
    
    public ConidEx conidEx() {
        return m_conIdEx;
    }
    
    public int expiryType() {
        return m_expiryType;
    }

    public int sortOrder() {
        return m_sortOrder;
    }

    public void underlying(String underlying) {
        m_underlying = underlying;
    }

    public void companyName(String companyName) {
        m_companyName = companyName;
    }

    public void listingExchange(String listingExchange) {
        m_listingExch = listingExchange;
    }

    public void chartPeriod(String availChartPeriods) {
        m_chartPeriods = availChartPeriods;
    }

    /**
     * Recomputes the truncated description only if none is held yet.
     */
    public void description1(String description1) {
        m_desc1 = description1;
        truncateDescIfNeeded();
    }

    public void description2(String description2) {
        m_desc2 = description2;
    }
    
    public void description3(String description3) {
        m_desc3 = description3;
    }
    
    public void description4(String description4) {
        m_desc4 = description4;
    }

    /**
     * Like description1, this triggers truncation only while no truncated description exists.
     */
    public void secType(String secType) {
        m_secType = secType;
        truncateDescIfNeeded();
    }

    public void availableComboTypes(String availableComboTypes) {
        m_availableComboTypes = availableComboTypes;
    }

    public void expiryType(int expiryType) {
        m_expiryType = expiryType;
    }

    public void sortOrder(int sortOrder) {
        m_sortOrder = sortOrder;
    }

    public ContractInfo contractInfo() {
        return new ContractInfo(
                m_underlying,
                m_desc1,
                m_desc2,
                m_listingExch,
                m_secType,
                m_desc3,
                m_desc4,
                m_availableComboTypes,
                m_conIdEx);
    }

    public QuotePersistentItem(int conid, String exchange, String underlying, String companyName, String secType, String chartPeriods,
            String symbol, String description1, String description2,    String description3, String description4, String listingExchange) {
        this(new ConidEx(conid, exchange), underlying, companyName, secType, chartPeriods, symbol,
                description1, description2, 
                description3, description4, listingExchange, null);
    }
    
    public QuotePersistentItem(String conidExchange, String underlying, String companyName, String secType, String chartPeriods, String symbol,
            String description1, String description2, String description3, String description4, String listingExchange, String availableComboTypes) {
        this(new ConidEx(conidExchange), underlying, companyName, secType, chartPeriods, symbol,
                description1, description2,
                description3, description4, listingExchange, availableComboTypes);
    }

    private AbstractConfigMap createConfigMap(String data) {
        return new AbstractConfigMap(data);
    }

    /**
     * An item counts as loaded once it has a non-empty security type; the two-argument
     * constructors do not set one.
     */
    public boolean isInitialized() {
        return S.isNotNull( m_secType);
    }

    /**
     * Uses the first description when present, otherwise the underlying; for example, desc1 null
     * and underlying "ABC" gives "ABC".
     */
    public String getName() {
        return m_desc1 == null ? m_underlying : m_desc1;
    }

    /**
     * Takes the part before "@", or the whole string when there is none: "1234@XYZ" gives 1234 and
     * "1234" gives 1234. A non-numeric part throws NumberFormatException, and a null argument
     * throws NullPointerException from indexOf.
     */
    public static int extractConid(String conidExch) {
        int index = conidExch.indexOf("@");
        return Integer.parseInt( index != -1 ? conidExch.substring( 0, index) : conidExch);
    }

    /**
     * Returns the text after the first "@", or null when there is no "@": "1234@XYZ" gives "XYZ",
     * and "1234@" gives an empty string.
     */
    public static String extractExchange(String conidExch) {
        int index = conidExch.indexOf("@");
        return index == -1 ? null : conidExch.substring( index + 1);
    }

    public String getSymbolString() {
        return getSymbolString(true);
    }

    /**
     * STK uses getName; FUT, CASH and CFD prefer the truncated description and fall back to desc1.
     * IOPT joins the underlying and desc2 with a space, but only when addDescription is true.
     * Every other case, including IOPT with false, returns the underlying.
     */
    public String getSymbolString(boolean addDescription) {
        if (SecType.STK.keyEquals( m_secType) ) {
            return getName();
        } else if (SecType.FUT.keyEquals( m_secType) || SecType.CASH.keyEquals( m_secType) || SecType.CFD.keyEquals( m_secType) ) {
            return S.isNotNull( m_truncatedDescription) ? m_truncatedDescription : m_desc1;
        } else if (SecType.IOPT.keyEquals( m_secType) && addDescription) {
            return m_underlying + " " + m_desc2;
        } else {
            return m_underlying;
        }
    }
    
    /**
     * Starts from the contract details' underlying. For STK it is replaced only when description 1
     * is non-null, while FUT and CASH replace it unconditionally. IOPT appends a space and
     * description 2. CFD is not special-cased here, unlike the instance method. A null record
     * gives null.
     */
    public static String getSymbolString(Record r) {
        String underlying = null;
        if (r != null) {
            if (r.contractDetails() != null) {
                underlying = r.contractDetails().underlying();
            }
            String secType = r.secType();
            if (SecType.STK.keyEquals(secType) ) {
                if (r.contractDescription1() != null) {
                    underlying = r.contractDescription1();
                }
            } else if (SecType.FUT.keyEquals(secType) || SecType.CASH.keyEquals(secType)) {
                underlying = r.contractDescription1();
            } else if (SecType.IOPT.keyEquals(secType)) {
                underlying += (" " + r.contractDescription2());
            }
        }
        return underlying;
    }

    /**
     * Priority is the ConidEx exchange, then the listing exchange, then the literal "SMART" when
     * neither is non-empty.
     */
    public String getExchangeOrListingExchange() {
        return m_conIdEx != null && S.isNotNull(m_conIdEx.exchange() )? m_conIdEx.exchange() :
            S.isNotNull( m_listingExch ) ? m_listingExch : "SMART";
    }



    // changes m_data and returns its encoded form
    @Override public String encode() {
        // Clearing keeps fields that are now empty from leaving their earlier values in the
        // encoded output.
        if (m_data == null) {
            m_data = createConfigMap(null);
        } else {
            m_data.clear();
        }

        // The combined conid/exchange form is written together with separate conid and exchange
        // entries, so both read paths in the String constructor find data.
        m_data.put(CONIDEX, m_conIdEx.toString() );
        put( SYMBOL, m_symbol);
        put( UNDERLYING, m_underlying);
        put( COMPANY_NAME, m_companyName);
        put( LISTING_EXCHANGE, m_listingExch);
        put( CHART_PERIOD, m_chartPeriods);
        put( DESCRIPTION_1, m_desc1);
        put( DESCRIPTION_2, m_desc2);
        put( SEC_TYPE, m_secType);
        put(DESCRIPTION_3, m_desc3);
        put(DESCRIPTION_4, m_desc4);
        put(AVAILABLE_COMBO_TYPES, m_availableComboTypes);
        m_data.put(EXPIRY_TYPE, m_expiryType);
        m_data.put(CONID, m_conIdEx.conid() );
        m_data.put(EXCHANGE, S.notNull(m_conIdEx.exchange() ) );
        
        return m_data.encode();
    }

    /**
     * Empty or null values are not written, so those keys are absent from the encoded form.
     */
    private void put( Object key, String val) {
        if (S.isNotNull(val)) {
            m_data.put(key, val);
        }
    }

    /**
     * Only the first non-empty result is kept; after that, calls do nothing.
     */
    private void truncateDescIfNeeded() {
        if (S.isNull(m_truncatedDescription) ) {
            m_truncatedDescription = StringUtils.truncateDescription( m_secType, m_desc1);
        }
    }

    /**
     * Null fields are left out; m_expiryType is always printed.
     */
    @Override public String toString() {
        return "QuotePersistentItem ["
                + (m_conIdEx != null ? "m_conIdEx=" + m_conIdEx + ", " : "")
                + (m_underlying != null ? "m_underlying=" + m_underlying + ", " : "")
                + (m_secType != null ? "m_secType=" + m_secType + ", " : "")
                + (m_desc1 != null ? "m_desc1=" + m_desc1 + ", " : "")
                + (m_desc2 != null ? "m_desc2=" + m_desc2 + ", " : "")
                + (m_desc3 != null ? "m_desc3=" + m_desc3 + ", " : "")
                + (m_desc4 != null ? "m_desc4=" + m_desc4 + ", " : "")
                + "m_expiryType=" + m_expiryType + "]";
    }

}
