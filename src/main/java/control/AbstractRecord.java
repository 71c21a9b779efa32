/*
 * Holds the display state of one quoted contract: last price, halted flag, descriptions, security
 * type, combo types, market-data availability, contract details and chart capabilities, all tied
 * to a fixed conidEx and server id. Subclasses fill it through the protected setters from
 * onMarketData. Available chart periods are computed lazily from the capabilities and the security
 * type, then cached until the capabilities are replaced or a deep clear runs. The halted state
 * comes from bit 0 of a price attribute mask, and a record that becomes halted notifies Control.
 */
package control;

import chart.CapabilityRecords;

import contract.ConidEx;
import contract.ContractDetails;

import history.TimePeriod;

import lang.CL;

import messages.BaseMessage;

import utils.S;
import utils.StringUtils;

public abstract class AbstractRecord {
    private String m_lastPrice;
    private boolean m_halted;
    private CapabilityRecords m_chartCapabilities;
    private ContractDetails m_contractDetails;
    private String m_contractDescription1;
    private String m_contractDescription2;
    private String m_contractDescription3;
    private String m_contractDescription4;
    private String m_secType;
    private String m_availableComboTypes;
    /**
     * Cache filled by availChartPeriods(); it is reset to null whenever the capabilities change,
     * so the next call recomputes it.
     */
    private String m_availChartPeriods;
    private final String m_serverId;
    private final ConidEx m_conidExch;
    private String m_mktDataAvailability;

    /**
     * When the record is halted and S.isNull accepts the stored price, this returns the localized
     * halted text; otherwise it returns the stored price, which may be null.
     */
    public String lastPrice() {
        return ((halted() && S.isNull(m_lastPrice))  ? CL.get(CL.HALTED) : m_lastPrice);
    }

    public String mktDataAvailability() {
        return m_mktDataAvailability;
    }

    public String contractDescription1() {
        return m_contractDescription1;
    }

    public String contractDescription2() {
        return m_contractDescription2;
    }

    public String contractDescription3() {
        return m_contractDescription3;
    }

    public String contractDescription4() {
        return m_contractDescription4;
    }

    public CapabilityRecords chartCapabilities() {
        return m_chartCapabilities;
    }

    public String secType() {
        return m_secType;
    }

    public boolean halted() {
		return m_halted;
	}

    public String availComboTypes() {
        return m_availableComboTypes;
    }

    protected void lastPrice(String lastPrice) {
        m_lastPrice = lastPrice;
    }

    protected void mktDataAvailability(String mktDataAvailability) {
        m_mktDataAvailability = mktDataAvailability;
    }

    protected void contractDescription1(String  contractDescription1) {
        m_contractDescription1 = contractDescription1;
    }

    protected void contractDescription2(String  contractDescription2) {
        m_contractDescription2 = contractDescription2;
    }

    protected void contractDescription3(String  contractDescription3) {
        m_contractDescription3 = contractDescription3;
    }

    protected void contractDescription4(String  contractDescription4) {
        m_contractDescription4 = contractDescription4;
    }

    protected void availComboTypes(String availComboTypes) {
        m_availableComboTypes = availComboTypes;
    }
    
    public void secType(String secType) {
        m_secType = secType;
    }
    
    public void halted(boolean halted) {
        m_halted = halted;
    }

    public String conidExch() {
        return m_conidExch != null ? m_conidExch.conIdExchange() : null;
    }

    public ConidEx conidExchObj() {
        return m_conidExch;
    }

    public String serverId() {
        return m_serverId;
    }

    public ContractDetails contractDetails() {
        return m_contractDetails;
    }

    protected void contractDetails(ContractDetails details) {
        m_contractDetails = details;
    }

    public abstract void onMarketData(BaseMessage message);

    /**
     * Starts with Control's shared chart capabilities, so Control.instance() is consulted during
     * construction.
     */
    public AbstractRecord(ConidEx conidExch, String serverId) {
        m_conidExch = conidExch;
        m_serverId = serverId;
        m_chartCapabilities = Control.instance().chartCapabilities();
    }

    /**
     * Computes the periods only when none are cached and a security type is set, using the default
     * periods; while secType is null it keeps returning null.
     */
    public String availChartPeriods() {
        if (S.isNull(m_availChartPeriods) && !S.isNull(m_secType)) {
            CapabilityRecords chartCapabilities = getChartCapabilities();
            m_availChartPeriods = chartCapabilities.getAvailableChartPeriods(m_secType, TimePeriod.DEF_PERIODS);
        }
        return m_availChartPeriods;
    }

    /**
     * Falls back to Control's shared capabilities after a deep clear has set the field to null.
     */
    public CapabilityRecords getChartCapabilities() {
        return m_chartCapabilities != null ? m_chartCapabilities : Control.instance().chartCapabilities();
    }

    /**
     * Builds record-specific capabilities from Control's shared ones plus the given string, then
     * drops the cached periods so they are rebuilt against the new capabilities.
     */
    protected void setChartCapabilities(String capabilitiesStr) {
        m_chartCapabilities = new CapabilityRecords(Control.instance().chartCapabilities(), capabilitiesStr);
        m_availChartPeriods = null;
    }

    /**
     * A shallow clear drops only the last price. A deep clear also drops the availability, the
     * capabilities and the cached periods. The halted flag, descriptions, security type and
     * contract details survive both.
     */
    public void clear(boolean deep) {
        m_lastPrice = null;
        if (deep) {
            m_mktDataAvailability = null;
            m_chartCapabilities = null;
            m_availChartPeriods = null;
        }
    }

    /**
     * Creates the details object on first use, so subclasses can fill it field by field.
     */
    protected ContractDetails getOrCreateContractDetails() {
        if (m_contractDetails == null) {
            m_contractDetails = new ContractDetails();
        }
        return m_contractDetails;
    }

    /**
     * Tries the conidEx exchange first, then the listing exchange from the contract details, then
     * "SMART". For example, with no conidEx exchange and a listing exchange "ABC", it returns
     * "ABC".
     */
    public String getExchangeOrListingExchange() {
        String exchange = m_conidExch != null ? m_conidExch.exchange() : null;
        if (!S.isNotNull(exchange)) {
            exchange = contractDetails() != null && S.isNotNull(contractDetails().listingExchange())
                    ? contractDetails().listingExchange()
                    : "SMART";
        }
        return exchange;
    }

    /**
     * Parses the exchange out of a conidEx string and returns null for any value S.isNull accepts.
     */
    private String initExchange(String conidExchange) {
        String exchange = StringUtils.parseExchange(conidExchange);
        if (S.isNull(exchange)) {
            exchange = null;
        }
        return exchange;
    }

    /**
     * Bit 0 of the mask sets or clears halted, and other bits are ignored here: mask 5 sets
     * halted, mask 4 clears it. Control is notified only on a change from not halted to halted,
     * and only when contract details exist.
     */
    protected void processWhitePriceAttribs(Long widePriceAttrMask) {
        if (widePriceAttrMask != null) {
            long value = widePriceAttrMask.longValue();
            boolean oldHalted = halted();
            halted((value & 1) != 0);
            boolean newHalted = halted();
            if (newHalted && !oldHalted && m_contractDetails != null) {
                int conid;
                if (m_conidExch != null) {
                    conid = m_conidExch.conid();
                } else {
                    // Without a conidEx, Integer.MAX_VALUE is passed to Control as the conid.
                    conid = Integer.MAX_VALUE;
                }
                if (!S.isNull(conid)) {
                    Control.instance().onContractHalted(conid, m_contractDetails.underlying());
                }
            }
        }
    }
}
