/*
 * Holds the settings a chart expander needs: chart capability records, a security type, a bar
 * count and an exchange, plus a market data availability string. The two shorter constructors
 * chain into the four-argument one, which sets every field but the availability string. That
 * string is the only value a caller can replace after construction.
 */
package ui.table;

import chart.CapabilityRecords;

public class CtExpanderChartParams {

    /**
     * Not set by any constructor, so it reads null until mktDataAvailability(String) is called.
     */
    private String m_mktDataAvailability;

    private final CapabilityRecords m_chartCapabilities;

    private final String m_secType;

    private final int m_maxBarCount;

    private String m_listeningExchange;

    public CapabilityRecords chartCapabilities() {
        return m_chartCapabilities;
    }

    public String secType() {
        return m_secType;
    }

    public int maxBarCount() {
        return m_maxBarCount;
    }

    public String listeningExchange() {
        return m_listeningExchange;
    }

    public String mktDataAvailability() {
        return m_mktDataAvailability;
    }

    public void mktDataAvailability( String mktDataAvailability ) {
        m_mktDataAvailability = mktDataAvailability;
    }

    public CtExpanderChartParams(CapabilityRecords chartCapabilities, String secType ) {
        // Passes a null exchange, so listeningExchange() returns null for params made this way.
        this( chartCapabilities, secType, null);
    }

    public CtExpanderChartParams( CapabilityRecords chartCapabilities, String secType, String listeningExchange ) {
        // Passes 0 as the bar count, so maxBarCount() returns 0 unless the four-argument
        // constructor is used.
        this( chartCapabilities, secType, 0, listeningExchange);
    }

    public CtExpanderChartParams( CapabilityRecords chartCapabilities, String secType, int maxBarCount,
                                  String listeningExchange ) {
        m_chartCapabilities  = chartCapabilities;
        m_secType     = secType;
        m_maxBarCount = maxBarCount;
        m_listeningExchange = listeningExchange;
    }
}
