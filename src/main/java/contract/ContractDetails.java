/*
 * ContractDetails carries the text details of a contract and the chart periods it supports.
 * createFromStream reads the fields from a response message's tags, and setters let callers fill
 * an empty instance instead. A chart period list in the message becomes a CapabilityRecords built
 * against the global chart capabilities. availableChartPeriods later turns those records, or the
 * global capabilities when there are none, into a period string for the security type and caches
 * it.
 */
package contract;

import chart.CapabilityRecords;

import control.Control;

import history.TimePeriod;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

/** Contract details */
public class ContractDetails {

    private String m_description;
    private String m_underlying;
    private String m_companyName;
    private String m_listingExchange;
    private String m_secType;

    /**
     * Null when the message carried no chart period list.
     */
    private CapabilityRecords m_chartCapabilities;
    /**
     * Never set by a constructor; filled and cached only by availableChartPeriods.
     */
    private String m_availableChartPeriods;

    public String companyName() {
        return m_companyName;
    }
    public String description() { return m_description; }
    public String listingExchange() { return m_listingExchange; }
    public String underlying() { return m_underlying; }
    public CapabilityRecords chartCapabilities() { return m_chartCapabilities; }

    public void listingExchange( String val) { m_listingExchange = val; }
    public void companyName( String v) { this.m_companyName = v; }
    public void description( String v) { this.m_description = v; }
    public void underlying( String v) { this.m_underlying = v; }
    public void secType( String v) { this.m_secType = v; }

    public static ContractDetails createFromStream( MessageProxy message) {
        String description = FixTags.TEXT.fromStream( message.idMap());
        String underlying = FixTags.SYMBOL.fromStream( message.idMap());
        String companyName = FixTags.COMPANY_NAME.fromStream( message.idMap());
        String listingExchange = FixTags.LISTING_EXCHANGE.fromStream( message.idMap());
        String availableChartPeriods = FixTags.AVAILABLE_CHART_PERIODS.fromStream( message.idMap());
        String secType = FixTags.SEC_TYPE.fromStream( message.idMap());
        return new ContractDetails( description, underlying, companyName, listingExchange, secType, availableChartPeriods);
    }

    public ContractDetails() {
    }

    public ContractDetails( String description, String underlying, String companyName, String listingExchange, String secType, String availableChartPeriods) {
        m_description = description;
        m_underlying = underlying;
        m_companyName = companyName;
        m_listingExchange = listingExchange;
        m_secType = secType;
        // Only a non-null period list is turned into records; otherwise the field stays null and
        // lookups fall back to the global capabilities.
        m_chartCapabilities = !S.isNull( availableChartPeriods) ?
                              new CapabilityRecords( Control.instance().chartCapabilities(), availableChartPeriods) : null;
    }


    public String availableChartPeriods() {
        // Computes nothing while the security type is null; a result that S.isNull rejects is not
        // kept and is computed again on the next call.
        if ( S.isNull( m_availableChartPeriods) && !S.isNull( m_secType)) {
            m_availableChartPeriods = (m_chartCapabilities != null ? m_chartCapabilities : Control.instance().chartCapabilities())
                    .getAvailableChartPeriods( m_secType, TimePeriod.DEF_PERIODS);
        }
        return m_availableChartPeriods;
    }

    /**
     * Prints m_availableChartPeriods as cached, so it shows null until availableChartPeriods has
     * been called; secType is not printed.
     */
    public String toString() {
        return "ContractDetails[description=" + m_description + ", underlying=" + m_underlying +
               ", companyName=" + m_companyName + ", listingExchange=" + m_listingExchange +
               ", availableChartPeriods=" + m_availableChartPeriods + "]";
    }

}
