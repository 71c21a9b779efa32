/*
 * Carries a strategy id and a performance scanner type for a chart expander. Both fields are final
 * and are set only by the constructor.
 */
package ui.table;

import pdf.PdfPerformanceScannerType;

public class PdfExpanderPerformanceChartParams {

    private final String m_strategyId;

    private final PdfPerformanceScannerType m_priceScannerType;

    public String getStrategyId() {
        return m_strategyId;
    }

    public PdfPerformanceScannerType priceScannerType() {
        return m_priceScannerType;
    }

    public PdfExpanderPerformanceChartParams( String strategyId, PdfPerformanceScannerType priceScannerType ) {
        m_strategyId = strategyId;
        m_priceScannerType = priceScannerType;
    }
}
