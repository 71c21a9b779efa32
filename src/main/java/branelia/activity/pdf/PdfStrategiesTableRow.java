/*
 * Builds a table row for one PDF strategy from a PdfRow, keeping its description, max loss, max
 * gain, expected profit, Sharpe ratio and price as strings. In the loss and gain values the text
 * "inf" is replaced by the infinity sign. A previous row with the same id passes its expanded flag
 * and expander data provider to the new row, so rebuilding the table keeps open rows open. The row
 * id doubles as the expander subscription key, and the PNL chart parameters are created on first
 * use.
 */
package branelia.activity.pdf;

import amc.table.BaseTableRow;

import pdf.PdfColumnId;
import pdf.PdfPerformanceScannerType;
import pdf.PdfRow;

import ui.table.PdfExpanderPerformanceChartParams;

import utils.S;

public class PdfStrategiesTableRow extends BaseTableRow {

    /**
     * The Unicode infinity sign, shown in place of the textual infinity marker.
     */
    public static final String INFINITY = "\u221E";

    private static final String infinityText = "inf";


    private final String rowName;
    private final String rowKey;
    private final String pnlFrom;
    private final String pnlTo;
    private final String expProfit;
    private final String shapeRatio;
    private final String price;
    /**
     * Not final because expanderChartParams() creates it on first request.
     */
    private  PdfExpanderPerformanceChartParams expanderChartParams;


    @Override public Object chartParams() {
        return expanderChartParams();
    }

    public String name() {
        return rowName;
    }

    public String key() {
        return rowKey;
    }

    public String pnlFrom() {
        return pnlFrom;
    }

    public String pnlTo() {
        return pnlTo;
    }

    public String expProfit() {
        return expProfit;
    }

    public String shapeRatio() {
        return shapeRatio;
    }

    public String price() { return price; }



    /**
     * prevRow may be null, which leaves the new row with the default BaseTableRow state.
     */
    public PdfStrategiesTableRow( PdfRow dataRow, PdfStrategiesTableRow prevRow) {
        rowKey = dataRow.getId();
        rowName = dataRow.getColumnData(PdfColumnId.PDF_CONTRACT_DESCRIPTION);
        pnlFrom = replaceInfinity(dataRow.getColumnData(PdfColumnId.MAX_POTENTIAL_LOSS));
        pnlTo = replaceInfinity(dataRow.getColumnData(PdfColumnId.MAX_POTENTIAL_GAIN));
        expProfit = dataRow.getColumnData(PdfColumnId.STRATEGY_EXPECTED_PROFIT);
        shapeRatio = dataRow.getColumnData(PdfColumnId.STRATEGY_SHARPE_RATIO);
        price = dataRow.getColumnData(PdfColumnId.STRATEGY_PRICE);

        // if the previous row has the same key keep its expanded state
        if( prevRow != null) {
            // State is carried over only when the ids match; a row whose id changed starts
            // collapsed with no data provider.
            if( S.equals( rowKey, prevRow.key())) {
                this.expanded( prevRow.expanded());
                this.expanderDataProvider( prevRow.expanderDataProvider());
            }
        }

    }

    /**
     * Replaces every occurrence, so "-inf" becomes "-∞"; the source must not be null, since
     * replace is called on it.
     */
    private static String replaceInfinity( final String source) {
        return source.replace( PdfStrategiesTableRow.infinityText, PdfStrategiesTableRow.INFINITY);
    }

    @Override
    public String toString() {
        return "PdfStrategiesTableRow[name="+rowName+", key="+rowKey+"; expanded="+expanded()+"]";
    }

    @Override public void actionPerformed(Object source) {
    }

    @Override
    public String expanderSubscriptionKeyString() {
        // String and Object forms return the same row id, so both identify the same expander
        // subscription.
        return rowKey.toString();
    }

    @Override
    public Object expanderSubscriptionKey() {
        return rowKey;
    }

    /**
     * Created once and cached, so chartParams() and repeated calls return the same instance.
     */
    public PdfExpanderPerformanceChartParams expanderChartParams() {
        if( expanderChartParams == null) {
            expanderChartParams = new PdfExpanderPerformanceChartParams(rowKey,PdfPerformanceScannerType.PNL);
        }
        return expanderChartParams;
    }
}
