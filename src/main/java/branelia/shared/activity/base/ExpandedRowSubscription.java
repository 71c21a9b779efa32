/*
 * Keeps one expanded table row supplied with market data and a small line chart for the ConidEx it
 * is subscribed to. On subscribe it builds or reuses a CtExpanderDataProvider, registers
 * RecordListener on the record, and requests a time series; TimeSeriesProcessor turns the series
 * into a bitmap on a ChartBitmapThread. Every change is stored in the one shared provider, and the
 * bound receiver gets a new CtExpanderDataProvider copy of it. Record, series and bitmap callbacks
 * first check that the provider's conid still matches and the subscription is active, so results
 * for an earlier key are dropped. Nothing reaches the UI until bind supplies a receiver.
 */
package branelia.shared.activity.base;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.TimeSeriesKey;

import contract.ConidEx;

import control.Control;
import control.IRecordListener;
import control.MktDataAvailability;
import control.Record;

import history.ITimeSeriesDataProcessor;
import history.TimeSeriesData;

import branelia.shared.R;
import branelia.shared.chart.ChartAdapter;
import branelia.shared.chart.ChartBitmapThread;
import branelia.shared.chart.ChartLookAndFeel;
import branelia.shared.chart.ChartPainter;
import branelia.shared.chart.ChartUtils;
import branelia.shared.chart.IChartPaintCallback;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.CtExpanderDataProvider;
import branelia.shared.util.BaseUIUtil;

import scanner.CodeText;

import ui.table.CtExpanderChartParams;

import utils.ArrayList;
import utils.S;

public class ExpandedRowSubscription<T extends Activity>
      extends ChildSubscription<T, ConidEx, CtExpanderChartParams>
      implements IExpandedRowSubscription<ConidEx, CtExpanderChartParams> {
    /**
     * Shared state for the row. It is replaced only when the subscribed conid differs from its
     * own, and receivers only ever get copies of it.
     */
    private CtExpanderDataProvider m_expanderDataProvider;
    /**
     * Set by bind and cleared by unbind. Each method reads it once into a local, so a single call
     * works with one value throughout.
     */
    private IExpandedRowDataReceiver m_receiver;
    private final RecordListener m_recordListener;
    /**
     * Most recently started bitmap thread. processHistoryData uses it to skip repeat paints for
     * the same conid and to stop a paint for another conid.
     */
    private ChartBitmapThread m_bitmapThread;

    public static final ChartLookAndFeel LOOK_AND_FEEL         = ChartLookAndFeel.BLUE_TRANSPARENT;
    public static final int CHART_WIDTH            = L.getDimensionPixels(R.dimen.embedded_chart_width);
    public static final int CHART_HEIGHT           = L.getDimensionPixels(R.dimen.embedded_chart_height);
    /**
     * Worked out once, when the class loads, from the screen density at that moment.
     */
    private static final int CHART_ROW_FONT = getRowFontSize();

    private static int getRowFontSize() {
        DisplayMetrics displayMetrics = BaseUIUtil.getDisplayDimension();
        // Low-density screens use the ldpi dimension; every other density uses the default row
        // font size.
        return displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW ? (int) L.getDimension(
              R.dimen.chart_row_font_size_ldpi) : (int) L.getDimension(R.dimen.chart_row_font_size);
    }

    private static Control control() {
        return Control.instance();
    }

    public interface IExpandedRowDataReceiver extends IExpandedRowBaseDataReceiver<CtExpanderDataProvider>{
        boolean needMarketDataAvailabilityUpdates();
        void showDataAvailabilityDialog(String symbol, CodeText exchange);
    }

    public ExpandedRowSubscription() {
        // Created once and reused across subscriptions; its receiver and chart key are set later
        // by bind and doSubscribe.
        m_recordListener = new RecordListener();
    }

    @Override
    public void bind(T activity) {
        // Only activities that implement IExpandedRowDataReceiver can bind; any other activity is
        // logged and ignored.
        if (!(activity instanceof IExpandedRowDataReceiver)) {
            S.err("Unable to bind to non " + IExpandedRowDataReceiver.class.getSimpleName() + "activity");
            return;
        }
        IExpandedRowDataReceiver r = (IExpandedRowDataReceiver) activity;
        m_recordListener.receiver(r);
        m_receiver = r;
        // When already subscribed, the current provider is pushed at once, so a newly bound screen
        // shows data that arrived while nothing was bound.
        if (subscribed()) {
            forceUpdate(key());
        }
    }

    @Override
    public void unbind(T activity) {
        if (!(activity instanceof IExpandedRowDataReceiver)) {
            S.err("Unable to unbind from non " + IExpandedRowDataReceiver.class.getSimpleName() + "activity");
            return;
        }
        // The subscription stays active, so updates keep arriving and are stored in the provider
        // but are not delivered until the next bind.
        m_receiver = null;
        m_recordListener.receiver(null);
    }

    @Override
    protected void doSubscribe() {
        ConidEx conid = key();
        if (conid == null)
            return;
        Record rec = control().getRecord(conid);
        // Re-subscribing the same conid keeps the existing provider, and with it any bitmap
        // already painted.
        if (m_expanderDataProvider == null || !S.equals(m_expanderDataProvider.conidEx(), conid)) {
            m_expanderDataProvider = new CtExpanderDataProvider(rec, conid);
        }
        CtExpanderChartParams params = params();
        // A chart is requested here only when the params carry a secType and capabilities.
        // Otherwise the chart key is left as it was, and the first record change requests the
        // chart using the record's own capabilities.
        if (params != null && S.isNotNull(params.secType())) {
            CapabilityRecords capabilities = params.chartCapabilities();
            if (capabilities != null) {
                // The chart key is recorded before the request so that the first record update
                // does not request the same chart again.
                m_recordListener.chartKey(conid);
                subscribeToChart(conid, capabilities, params.secType());
            }
        }
        // Registered after the provider exists, because the listener's isValidUpdate rejects
        // updates while the provider is null.
        rec.subscribe(m_recordListener, true);
        if (Control.logAll()) {
            S.log("Expander subscribed conid " + rec.conidExch(), true);
        }
        control().requestAdditiveMktData(rec.serverId());
    }

    @Override
    protected void doUnubscribe(ConidEx conid) {
        if (conid == null)
            return;
        Record rec = control().getRecord(conid);
        // The provider and any running bitmap thread are left as they are. Clearing the chart key
        // makes the next subscription's first record change request a chart when its params lack
        // capabilities.
        rec.unsubscribe(m_recordListener, true);
        m_recordListener.chartKey(null);
        if (Control.logAll()) {
            S.log("Expander Unsubscribed conid" + rec.conidExch(), true);
        }
        control().requestAdditiveMktData(rec.serverId());
    }

    private void subscribeToChart(Record rec) {
        // Record-driven variant, used by RecordListener when the record's conid no longer matches
        // the chart key.
        subscribeToChart(rec.conidExchObj(), rec.getChartCapabilities(), rec.secType());
    }

    private void subscribeToChart(ConidEx conid, CapabilityRecords capabilities, String secType) {
        ArrayList chartPeriods = capabilities.getChartPeriods(secType);
        // The period is picked by ChartUtils from the periods that the capabilities allow for this
        // secType.
        String scanPeriod = ChartUtils.scanDefaultPeriod(chartPeriods);
        final CtExpanderDataProvider provider = m_expanderDataProvider;
        final IExpandedRowDataReceiver r = m_receiver;
        if (provider != null) {
            // Clears the bitmap and shows the loading text, then pushes a copy so the row shows
            // the placeholder while the request is pending.
            provider.timeSeriesData(null, L.getString(R.string.PLEASE_WAIT_WHILE_LOADING_CHART));
            if (r != null) {
                r.onExpandedRowDataUpdate(new CtExpanderDataProvider(provider));
            }
        }
        if (Control.logAll()) {
            S.log("Expander requesting chart " + conid + " " + scanPeriod, true);
        }
        // Each request gets its own processor that captures the conid, so a late response can be
        // compared against the current provider.
        control().requestTimeSeries(conid, scanPeriod, ChartUtils.fxPrecision(secType), new TimeSeriesProcessor(conid));
    }

    @Override
    public void forceUpdate(ConidEx requestedConid) {
        IExpandedRowDataReceiver receiver = m_receiver;
        CtExpanderDataProvider provider = m_expanderDataProvider;
        if (isValidUpdate(requestedConid, receiver, provider)) {
            receiver.onExpandedRowDataUpdate(new CtExpanderDataProvider(provider));
            if (Control.logAll()) {
                S.log("Row force update called :" + requestedConid, true);
            }
        }
    }

    private boolean isValidUpdate(ConidEx requestedConid, IExpandedRowDataReceiver receiver, CtExpanderDataProvider provider) {
        // Requires a receiver and a provider, and requires the provider's conid, the current key
        // and the requested conid to be equal. Example: key A with a provider for A and a request
        // for B returns false.
        return receiver != null && provider != null
                && S.equals(provider.conidEx(), key())
                && S.equals(key(), requestedConid);
    }

    @Override
    public String keyToStr(ConidEx key) {
        // Stored form of the key; strToKey rebuilds a ConidEx from this string.
        return key.conIdExchange();
    }

    @Override
    public ConidEx strToKey(String str) {
        return new ConidEx(str);
    }

    @Override
    public void subscribe(ConidEx key, CtExpanderChartParams params) {
        super.subscribe(key, params);
    }

    @Override
    public CtExpanderChartParams rowToParam(BaseTableRow<?, CtExpanderChartParams> tableRow) {
        return tableRow.chartParams();
    }

    /**
     * Receives the time-series result for one conid and then serves as the paint callback for the
     * bitmap thread it starts.
     */
    private class TimeSeriesProcessor implements ITimeSeriesDataProcessor, IChartPaintCallback {
        private final ConidEx m_conidEx;

        public TimeSeriesProcessor(ConidEx conidEx) {
            this.m_conidEx = conidEx;
        }

        @Override
        public void fail(String reason) {
            // Stores the reason with a null bitmap, so a failure replaces any chart that was
            // shown. It is also reached through showProgress, for example with the empty-chart
            // message.
            if (Control.logAll()) {
                S.log("Expander chart fail " + reason, true);
            }
            final IExpandedRowDataReceiver receiver = m_receiver;
            final CtExpanderDataProvider provider = m_expanderDataProvider;
            if (provider != null) {
                if (S.equals(m_conidEx, provider.conidEx()) && subscribed()) {
                    provider.timeSeriesData(null, reason);
                    if (receiver != null) {
                        receiver.onExpandedRowDataUpdate(new CtExpanderDataProvider(provider));
                    } else {
                        if (Control.logAll()) {
                            S.warning("Chart fail ignored due to null receiver!");
                        }
                    }
                } else {
                    S.err("Chart failure ignored not subscribed or wrong conid");
                }
            }
        }

        @Override
        public void onTimeSeriesDataReceived(TimeSeriesData data) {
            CtExpanderDataProvider provider = m_expanderDataProvider;
            if (provider != null) {
                // Data for a conid that is no longer the provider's, or that arrives after
                // unsubscribing, is logged and dropped.
                if (S.equals(m_conidEx, provider.conidEx()) && subscribed()) {
                    processHistoryData(data);
                } else {
                    S.err("Chart data ignored not subscribed or wrong conid");
                }
            }
        }

        private void processHistoryData(TimeSeriesData data) {
            ChartBitmapThread thread = m_bitmapThread;
            // While a live thread is painting the same conid, the new series is ignored and the
            // paint already in progress wins.
            if (thread != null && thread.isAlive() && S.equals(thread.conidEx(), m_conidEx)) {
                if (Control.logAll()) {
                    S.log("Expander ignoring series data thread is busy with same bitmap:" + m_conidEx, true);
                }
            } else {
                // A live thread painting another conid is stopped before a new one is started.
                if (thread != null && thread.isAlive() && !S.equals(thread.conidEx(), m_conidEx)) {
                    stopBitmapThread(thread);
                }
                // An empty series starts no thread and is shown as the empty-chart message through
                // showProgress and then fail.
                if (data.size() > 0) {
                    // The thread is keyed by the current key(), not by m_conidEx;
                    // isCallbackDestroyed compares against that key.
                    ChartBitmapThread newThread = new ChartBitmapThread(
                            this, data, key(), false, false, ExpandedRowSubscription.CHART_ROW_FONT, false, ChartType.LINE,
                            true);
                    newThread.start();
                    m_bitmapThread = newThread;
                    if (Control.logAll()) {
                        S.log("Bitmap thread started:" + m_conidEx + " " + data.timePeriod(), true);
                    }
                } else {
                    showProgress(ChartAdapter.CHART_EMPTY_MESSAGE, data.key());
                }
            }
        }

        private void stopBitmapThread(ChartBitmapThread thread) {
            // Asks the painter to stop, then interrupts the thread. An exception from interrupt is
            // logged and not rethrown.
            thread.stopPaint();
            try {
                thread.interrupt();
            } catch (Exception e) {
                S.err(e);
            }
        }

        @Override
        public int chartBitmapHeightPx() {
            return CHART_HEIGHT;
        }

        @Override
        public int chartBitmapWidthPx() {
            return CHART_WIDTH;
        }

        @Override
        public boolean isCallbackDestroyed(ConidEx objectKey) {
            // Reports true once the subscription has ended or the key has moved to another conid.
            return !subscribed() || !S.equals(objectKey, key());
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, TimeSeriesKey key, String reason, ChartPainter chartPainter) {
            final IExpandedRowDataReceiver receiver = m_receiver;
            CtExpanderDataProvider provider = m_expanderDataProvider;
            if (provider != null) {
                if (S.equals(m_conidEx, provider.conidEx()) && subscribed()) {
                    if (Control.logAll()) {
                        S.log("Expander Bitmap ready " + m_conidEx + " " + key.timePeriod() + " "
                                + bitmap, true);
                    }
                    // The bitmap and reason are stored even when no receiver is bound; a later
                    // bind delivers them through forceUpdate.
                    provider.timeSeriesData(bitmap, reason);
                    if (receiver != null) {
                        if (Control.logAll()) {
                            S.log("Expander Bitmap pushed to receiver " + m_conidEx + " " + key.timePeriod() + " "
                                    + bitmap, true);
                        }
                        receiver.onExpandedRowDataUpdate(new CtExpanderDataProvider(provider));
                    }
                } else {
                    S.warning("Chart paint result ignored!");
                }
            }
        }

        @Override
        public void showProgress(String message, TimeSeriesKey key) {
            // Progress messages go through fail, so they also clear the bitmap and are shown as
            // text.
            fail(message);
        }

        @Override
        public ChartLookAndFeel lookAndFeel() {
            return LOOK_AND_FEEL;
        }
    }

    private class RecordListener implements IRecordListener {
        /**
         * Value returned by flags() to the record subscription.
         */
        private final static long MKT_FLAGS = 76965823234936L;

        /**
         * Copy of the receiver kept in step with the outer field by bind and unbind.
         */
        private IExpandedRowDataReceiver m_receiver;
        /**
         * Conid for which a chart was last requested; a record whose conid differs from it
         * triggers a new chart request.
         */
        private ConidEx m_chartSubscriptionKey;
        /**
         * Key for which the data-availability check has already run, so the dialog is not offered
         * again on every update for that key.
         */
        private ConidEx m_avilabilityKeyCheckDone;

        @Override
        public long flags() {
            return MKT_FLAGS;
        }

        public void chartKey(ConidEx conidEx) {
            m_chartSubscriptionKey = conidEx;
        }

        void receiver(IExpandedRowDataReceiver receiver) {
            this.m_receiver = receiver;
        }

        @Override
        public void onRecordChanged(Record record) {
            IExpandedRowDataReceiver receiver = m_receiver;
            CtExpanderDataProvider provider = m_expanderDataProvider;
            ConidEx chartKey = m_chartSubscriptionKey;
            if (Control.logAll()) {
                S.log("Expander rec update " + record.conidExch(), true);
            }
            if (isValidUpdate(record.conidExchObj(), receiver, provider)) {
                receiver.onExpandedRowDataUpdate(new CtExpanderDataProvider(provider));
                CtExpanderChartParams p = params();
                String exchange = record.getExchangeOrListingExchange();
                String secType = record.secType();
                String mktDataAvailability = record.mktDataAvailability();
                // Falls back to the availability value in the row params when the record has none.
                if (S.isNull(mktDataAvailability) && p != null) {
                    mktDataAvailability = p.mktDataAvailability();
                }
                boolean exchangeSet = S.isNotNull(exchange) && S.isNotNull(secType);
                // The check runs only when all of these hold: the receiver wants availability
                // updates, the check has not yet run for this key, the data is delayed, the user
                // is paid, and both exchange and secType are known.
                if (receiver.needMarketDataAvailabilityUpdates() && !S.equals(m_avilabilityKeyCheckDone, key())
                        && MktDataAvailability.isDelayed(mktDataAvailability) &&
                        SharedFactory.getClient().isPaidUser() && exchangeSet) {
                    // check if instrument has data availability and alert user if no
                    if (SharedFactory.getPersistentStorage().findDataAvailability(secType, exchange) == null) { // no real time md available
                        receiver.showDataAvailabilityDialog(QuotePersistentItem.getSymbolString(record), new CodeText(exchange, secType));
                    }
                    // The listing exchange from the params gets its own lookup, so one update can
                    // open two dialogs, one for each exchange.
                    String listingExchange = p != null ? p.listeningExchange() : null;
                    if (S.isNotNull(listingExchange)) {
                        if (SharedFactory.getPersistentStorage().findDataAvailability(secType, listingExchange) == null) { // no real time md available
                            receiver.showDataAvailabilityDialog(QuotePersistentItem.getSymbolString(record), new CodeText(listingExchange, secType));
                        }
                    }
                }
                // The key is marked done only once exchange and secType are both present, so early
                // updates that lack them do not use up the check.
                if (exchangeSet) {
                    // do not negligate invalid updates.
                    m_avilabilityKeyCheckDone = key();
                }
                // Covers a conid change and the case where the chart key is null, for example
                // after a subscription whose params had no capabilities.
                if (!S.equals(chartKey, record.conidExchObj())) {
                    // conidEx was changed
                    subscribeToChart(record);
                    m_chartSubscriptionKey = record.conidExchObj();
                }
            }
        }
    }
}
