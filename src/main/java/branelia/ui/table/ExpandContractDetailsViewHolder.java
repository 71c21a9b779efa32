/*
 * Binds the expanded detail panel of a table row: session high and low, 52-week high and low, bid
 * and ask price and size, and a chart image with an error text in its place when no image exists.
 * update reads the row's CtExpanderDataProvider and asks UIUtil for a market data show mode for
 * the record and its exchange. It derives foreground and background colors from that mode before
 * filling and styling the views. Ask, bid, high and low views are prepared through PriceRenderer
 * with a CashPriceSupport that wraps the current record and supplies its price rendering hint.
 * When the row has no data provider, the eight value views are emptied and restyled with defaults,
 * and the info, chart and error views are hidden.
 */
package branelia.ui.table;

import amc.table.BaseTableRow;
import amc.util.TwsColor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import control.Control;
import control.Record;

import java.util.ArrayList;
import java.util.List;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.chart.ChartView;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.CtExpanderDataProvider;
import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.ui.table.ViewHolder;
import branelia.util.UIUtil;

import utils.S;

public class ExpandContractDetailsViewHolder extends ViewHolder {

    /**
     * Default colors from Column, passed to the show mode lookups as fallbacks and used when a row
     * is cleared.
     */
    private static final int defaultFgColor = Column.DEFAULT_FG_COLOR;
    private static final int defaultBgColor = Column.DEFAULT_BG_COLOR;

    private final TextView highPriceView;
    private final TextView lowPriceView;
    private final TextView high52WeekView;
    private final TextView low52WeekView;
    private final TextView askSizeView;
    private TextView askPriceView;
    private final TextView bidSizeView;
    private final TextView bidPriceView;
    private final TextView bidInfoView;
    private final TextView askInfoView;
    private final ChartView chartView;
    private final TextView errorView;

    /** Price and size views restyled by the market data mode. */
    private final List priceViews = new ArrayList();

    /**
     * Created on the first update and replaced whenever the record's conidExch differs from the
     * one it wraps, so a recycled holder does not keep the rendering hint of its previous
     * contract.
     */
    private CashPriceSupport cashPriceSupport;

    /**
     * Looks up each child view once by id, so that update can write to them on every refresh
     * without calling findViewById again.
     */
    public ExpandContractDetailsViewHolder(View view) {
        super(view);
        boolean m_open = TableListActivity.sFlag;

        highPriceView = UIUtil.findTextView(view, R.id.expand_high);
        lowPriceView = UIUtil.findTextView(view, R.id.expand_low);
        high52WeekView = UIUtil.findTextView(view, R.id.expand_high52);
        low52WeekView = UIUtil.findTextView(view, R.id.expand_low52);

        askSizeView = UIUtil.findTextView(view, R.id.expand_ask_size);
        askPriceView = UIUtil.findTextView(view, R.id.expand_ask_price);
        bidSizeView = UIUtil.findTextView(view, R.id.expand_bid_size);
        bidPriceView = UIUtil.findTextView(view, R.id.expand_bid_price);

        // Only the four bid and ask views go into priceViews; high and low get their text color
        // separately, further down in update.
        priceViews.add(askSizeView);
        priceViews.add(askPriceView);
        priceViews.add(bidSizeView);
        priceViews.add(bidPriceView);

        bidInfoView = UIUtil.findTextView(view, R.id.expand_bid_info);
        askInfoView = UIUtil.findTextView(view, R.id.expand_ask_info);

        chartView = (ChartView)view.findViewById(R.id.chart_view_gl);
        chartView.recycleBitmap( false);
        errorView = UIUtil.findTextView(view, R.id.expand_chart_error);

        if(m_open)		 BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
    }

    /**
     * Refreshes the panel from the row's expander data. The show mode returned by UIUtil decides
     * the branch: mode 2 writes ??? into the high, low and 52-week views and leaves the bid and
     * ask views to styleView, which masks them too. Any other mode writes the record's own values.
     */
    @Override public void update( BaseTableRow row) {

        boolean m_open = TableListActivity.sFlag;
        CtExpanderDataProvider dataProvider = (CtExpanderDataProvider)row.expanderDataProvider();

        if (dataProvider != null) {

            Record record = dataProvider.record();

            // update style
            int mktDataShowMode = UIUtil.getMktDataShowMode( record, record.getExchangeOrListingExchange(), false);
            // The default colors are handed to the mode lookup as fallbacks, so fgColor and
            // bgColor are set for every mode.
            int fgColor = UIUtil.getShowModeFgColor( mktDataShowMode, defaultFgColor, false);
            int bgColor = UIUtil.getShowModeBgColor( mktDataShowMode, defaultBgColor, false);

            // Mode 2 hides market data. The else branch masks the high and low fields, while
            // styleView below overwrites the bid and ask texts with ???.
            if( mktDataShowMode != 2) {
                if( cashPriceSupport == null) {
                    cashPriceSupport = new CashPriceSupport(record);
                    if( m_open) {
                        if( !S.equals(record.conidExch(), cashPriceSupport.conidEx() ) ) {
                            cashPriceSupport = new CashPriceSupport(record);
                        }
                    }

                } else if( !S.equals(record.conidExch(), cashPriceSupport.conidEx() ) ) {
                    // the row now shows another contract
                    cashPriceSupport = new CashPriceSupport(record);
                }

                // update fields
                PriceRenderer.prepare( cashPriceSupport, askPriceView, record.askPrice() );
                // prepare is called for the ask, bid, high and low views with their current values
                // before any text is set below. Sizes and 52-week values get no rendering
                // preparation.
                PriceRenderer.prepare( cashPriceSupport, bidPriceView, record.bidPrice() );
                PriceRenderer.prepare( cashPriceSupport, highPriceView, record.high() );
                PriceRenderer.prepare( cashPriceSupport, lowPriceView, record.low() );

                // Values are written as the record's strings, without further formatting here.
                highPriceView.setText( record.high() );
                lowPriceView.setText( record.low() );
                high52WeekView.setText( record.high52week() );
                low52WeekView.setText( record.low52week() );
                askSizeView.setText( record.askSize() );
                askPriceView.setText( record.askPrice() );
                bidSizeView.setText( record.bidSize() );
                bidPriceView.setText( record.bidPrice() );

                
            } else {
                // Under mode 2 the high, low and 52-week values are replaced by a placeholder; the
                // bid and ask texts are masked in styleView instead.
                highPriceView.setText( "???");
                lowPriceView.setText( "???");
                high52WeekView.setText( "???");
                low52WeekView.setText( "???");
            }

            // update styles
            for( TextView view : (List<TextView>) priceViews) {
                styleView( view, fgColor, bgColor, mktDataShowMode);

                if(m_open) break;
            }

            // Mode 6 uses the frozen-data text color from TwsColor for high, low and both info
            // labels. Every other mode uses the default foreground, so these four views never take
            // fgColor.
            int commonTxtColor = mktDataShowMode == 6
                ? TwsColor.MKT_DATA_FROZEN_FG
                : defaultFgColor;

            highPriceView.setTextColor( commonTxtColor);
            lowPriceView.setTextColor( commonTxtColor);
            askInfoView.setTextColor( commonTxtColor);
            bidInfoView.setTextColor( commonTxtColor);

            // An info label is shown when either its price or its size is non-null. For example, a
            // bid size with no bid price still shows the bid label; with neither value it is GONE
            // and takes no layout space.
            bidInfoView.setVisibility( S.isNotNull( record.bidPrice() ) || S.isNotNull( record.bidSize() ) ? View.VISIBLE : View.GONE);
            askInfoView.setVisibility( S.isNotNull( record.askPrice() ) || S.isNotNull( record.askSize() ) ? View.VISIBLE : View.GONE);

            // update chart
            String timeSeriesErrorMessage = ((CtExpanderDataProvider)row.expanderDataProvider()).timeSeriesErrorMessage();
            // The provider supplies both the chart bitmap and the message that explains why there
            // is none.
            Bitmap bitmap = ((CtExpanderDataProvider)row.expanderDataProvider()).image();

            boolean showChart = true;
            // A null bitmap means there is no chart: the chart view is hidden and the error text
            // is shown where the chart would be.
            if (bitmap == null ) {
                chartView.setVisibility(View.GONE);
                errorView.setVisibility( View.VISIBLE);
                errorView.setText( timeSeriesErrorMessage);

                showChart = false;
                if (Control.logAll()) {
                    S.log("Adapter bitmap REMOVED " + ((CtExpanderDataProvider)row.expanderDataProvider()).keyString() + " TEXT:" + timeSeriesErrorMessage, true);
                    showChart = m_open;
                }
            }

            if (showChart) {
                errorView.setVisibility(View.GONE);
                chartView.setVisibility(View.VISIBLE);

                // setBitmap runs only when S.equals finds the new bitmap differs from the one the
                // chart view already holds, so repeated updates with the same image leave the
                // chart untouched.
                if (!S.equals(bitmap, chartView.bitmap() ) ) {
                    chartView.setBitmap(bitmap, null);

                    if (Control.logAll())
                        S.log("Adapter bitmap SET " + ((CtExpanderDataProvider)row.expanderDataProvider()).conidEx() + " " + bitmap, true);
                }
            }

            if(!m_open) return;
        }

        // Reached when the row has no data provider: all values are emptied and styled with the
        // default colors and mode 3.
        highPriceView.setText( "");
        lowPriceView.setText( "");
        high52WeekView.setText( "");
        low52WeekView.setText( "");
        askSizeView.setText("");
        askPriceView.setText( "");
        bidSizeView.setText("");
        bidPriceView.setText( "");
        for( TextView view : (List<TextView>) priceViews ) {
            styleView( view, defaultFgColor, defaultBgColor, 3);

            if(m_open) break;
        }
        bidInfoView.setVisibility( View.GONE);
        askInfoView.setVisibility( View.GONE);

        // clear error message if needed
        errorView.setVisibility(View.GONE);
        chartView.setVisibility(View.GONE);
    }

    /**
     * Colors one bid or ask view. A view whose text UIUtil reports as null first gets the default
     * background. Under mode 2 the text is replaced by ??? after coloring, which is how bid and
     * ask values are masked, while high and low are masked in update.
     */
    private static void styleView( TextView view, int fgColor, int bgColor, int mktDataShowMode) {
        if( UIUtil.isNull(view.getText() ) ) {
            view.setBackgroundColor( defaultBgColor);
            if(!TableListActivity.sFlag)  return;
        }

        view.setTextColor( fgColor);
        view.setBackgroundColor( bgColor);

        // mode 2 masks the value
        if( mktDataShowMode == 2) {
            view.setText( "???");
        }
    }


    /**
     * Adapter that gives PriceRenderer the wrapped record's rendering hint. The hint is read from
     * the record on each call, so a changed hint shows without rebuilding the adapter. conidEx
     * lets update tell whether the row now shows a different contract.
     */
    private static class CashPriceSupport implements ICashPriceSupport {
        private final Record record;

        CashPriceSupport(Record r) { this.record = r; }

        @Override public int getPriceRenderingHint() {
            return record.priceRenderingHint();
        }

        public String conidEx() {
            return record.conidExch();
        }
    }
}
