/*
 * Runs a full-screen chart screen for a provider activity. init reads the selected contract from
 * the launch intent and looks up its market-data Record. It adds a ChartAdapter to the
 * full_screen_chart container and wires the time-period/bar-size button, then waits for the first
 * layout pass to subscribe and size the chart. The button caption, the selection dialog's list and
 * its highlighted row all come from the chart subscription's current TimeSeriesKey. Picking a list
 * item copies that key with the new value and resubscribes. HeaderAdapter paints last price and
 * change from the Record. init must run before the other methods, and onDestroyGuarded releases
 * the chart.
 */
package branelia.shared.chart;

import amc.util.TwsColor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import build.BuildId;

import chart.CapabilityRecords;
import chart.ChartType;
import chart.TimeSeriesKey;

import contract.ContractInfo;

import control.Control;
import control.MktDataAvailability;
import control.Record;

import java.util.Vector;

import branelia.shared.R;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.md.RecordListener;
import branelia.shared.util.BaseUIUtil;

import utils.ArString;
import utils.S;

/** Processes main logic of Full Screen Chart Activity */

public class FullScreenChartActLogic {
    /**
     * Flags handed to the RecordListener that init creates.
     */
    private final static long MKT_FLAGS  = 3L;

    /** Std inset used to place dialog from the left side of the screen */
    private static final int STANDART_INSET = L.getDimensionPixels(R.dimen.standart_inset);
    /**
     * Upper bound on row width when rows are measured in calculateDialogMinHeight.
     */
    private static final int TIME_PERIOD_WIDTH = L.getDimensionPixels( R.dimen.chart_setting_label_max_width );
    
    
    /**
     * Set to null by onDestroyGuarded; the layout listener and selectedTimePeriodOrBarSize check
     * for that.
     */
    private ChartAdapter                   m_chartAdapter;
    private Button                         m_timePeriodBarSizeBtn;
    private ContractSelectedParcelable     m_data;
    private HeaderAdapter                  m_windowHeaderAdapter;
    private Record                         m_record;
    private IFullScreenChartProvider       m_provider;
    /**
     * Cached by getSubscription and refreshed from the provider on each call.
     */
    private IFullScreenChartSubscription   m_subscription;
    private View m_contentView;

    public Record record() { return m_record; }

    protected View contentView() { return m_contentView; }

    protected Button timePeriodBarSizeBtn() { return m_timePeriodBarSizeBtn;}

    public void init( IFullScreenChartProvider provider,  View contentView ){
        m_provider = provider;
        m_contentView = contentView;
        Intent intent = m_provider.getIntent();
        // The launch intent must carry a ContractSelectedParcelable under this key, since the
        // extras and the parcelable are used without a null check.
        m_data = intent.getExtras().getParcelable( "branelia.contractdetails.data" );
        ContractInfo ci = m_data.contractInfo();

        m_record = Control.instance().getRecord( m_data.conidExchObj(), ci.secType() );

        // Every view lookup in this class searches the content view passed in, not the activity
        // window.
        final ViewGroup root = (ViewGroup) findViewById( R.id.full_screen_chart );
        // createChart calls getSubscription, so m_subscription is already set when the record
        // listener is checked further down.
        m_chartAdapter = createChart();
        View chartView = m_chartAdapter.chart();
        root.addView( chartView );

        m_timePeriodBarSizeBtn = ( Button ) findViewById( R.id.btn_time_period_or_bar_size );
        m_timePeriodBarSizeBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_provider.showDialog( SharedDialogId.CHART_TIME_PERIOD_BAR_SIZE );
            }
        } );

        // On phones the container and button bar take the chart background color. Each view is
        // null-checked because a layout may not have it.
        if( !BuildId.IS_TABLET ) {
            View view = findViewById(R.id.full_screen_chart_container);
            if( view != null ) { view.setBackgroundColor( ChartAdapter.BACKGROUND_COLOR ); }
            view = findViewById(R.id.full_screen_chart_buttons);
            if( view != null ) { view.setBackgroundColor( ChartAdapter.BACKGROUND_COLOR ); }
        }

        // The chart has not subscribed yet, so this may find no label and leave the text
        // unchanged. It runs again after layout.
        updateTimePeriodBarSizeButton();
        m_windowHeaderAdapter = createHeaderAdapter( m_provider.getActivity(), ci );
        // Subscribing and sizing wait for the first layout so root has real bounds. The listener
        // removes itself after its first pass with a live adapter. If the adapter is destroyed
        // first, the listener stays registered and does nothing.
        root.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if( m_chartAdapter != null ) {
                    getSubscription()
                            .chartSubscription()
                            .subscribeToChart();
                    updateChartSize();

                    // Update Time Period/Bar Size Button again
                    updateTimePeriodBarSizeButton();
                    root.getViewTreeObserver().removeGlobalOnLayoutListener( this );
                }
            }
        } );

        // Creates a listener only when the subscription has none, so an existing listener is kept.
        RecordListener recordListener = m_subscription.recordListener();
        if( recordListener == null ) {
            m_subscription.recordListener( new RecordListener( m_provider, MKT_FLAGS ) );
        }
    }

    /**
     * Overridable factory. The adapter binds to views in the provider activity's window.
     */
    protected HeaderAdapter createHeaderAdapter( Activity act, ContractInfo ci ) {
        return this.new HeaderAdapter( m_provider.getActivity(), ci );
    }

    protected IFullScreenChartSubscription getSubscription() {
        m_subscription = m_provider.getISubscription();
        return m_subscription;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if( hasFocus ) { updateTimePeriodBarSizeButton(); }
    }

    public void onShowChartSettings(View v) { m_provider.showDialog( SharedDialogId.CHART_SETTINGS ); }

    /**
     * The label gets the chart type caption on a second line only when the key has a bar size. For
     * bar size "1 hour" the text becomes "1 hour", a newline, then the caption. When no label is
     * found, the old text stays.
     */
    protected void updateTimePeriodBarSizeButton() {
        String str = selectedTimePeriodOrBarSize();
        if( !S.isNull( str ) ) {
            StringBuilder sb = new StringBuilder( str );
            TimeSeriesKey key = m_chartAdapter.chartSubscription().getTimeSeriesKey();
            if( key.barSize() != null ) {
                sb.append( "\n" ).append( key.chartType().caption() );
            }
            m_timePeriodBarSizeBtn.setText( sb.toString() );
        }
    }

    /**
     * A bar size is preferred over a time period. The result is null when the adapter is gone,
     * there is no key, or S.isNull holds for both values.
     */
    protected String selectedTimePeriodOrBarSize() {
        String result = null;
        TimeSeriesKey key = ( m_chartAdapter != null )
                ? m_chartAdapter.chartSubscription().getTimeSeriesKey()
                : null;
        if( key != null ) {
            String barSize = key.barSize();
            if( !S.isNull(barSize) ) { result = barSize; }
            else {
                String timePeriod = key.timePeriod();
                if( !S.isNull(timePeriod) ) { result = timePeriod; }
            }
        }
        return result;
    }

    /**
     * The settings dialog refreshes the button after it resubscribes. Ids other than these two
     * yield null.
     */
    public Dialog onCreateDialog( int id ){
        return
            id == SharedDialogId.CHART_SETTINGS
            ? new ChartSettingsDialog( m_provider.getActivity(), m_chartAdapter, m_record, m_subscription.getBaseSubscription() ){
                  @Override public void subscribeToChart() {
                      super.subscribeToChart();
                      updateTimePeriodBarSizeButton();
                  }
              }

            : id == SharedDialogId.CHART_TIME_PERIOD_BAR_SIZE
              ? createTimePeriodBarSizeDialog()
              : null
        ;
    }

    /**
     * Runs before each showing. The settings dialog resyncs its selection, and the period dialog
     * rebuilds its list and moves its window.
     */
    public void onPrepareDialog( int id, Dialog dialog ) {
        if (dialog instanceof ChartSettingsDialog) {
            ( (ChartSettingsDialog) dialog ).updateSelection();
        } else if (id == SharedDialogId.CHART_TIME_PERIOD_BAR_SIZE && (dialog instanceof TimePeriodDialog)) {
            TimePeriodDialog periodDialog = (TimePeriodDialog) dialog;
            periodDialog.updateWindow();
        }
    }

    /**
     * Each row re-reads the current selection when drawn, so the highlight follows the live key.
     * getPosition matches by label, and a missing label gives -1, which matches no row.
     */
    private ArrayAdapter<String> createTimePeriodOrBarSizeAdapter() {
        return new ArrayAdapter<String>(
                m_provider.getActivity(), R.layout.chart_time_period_bar_size_dlg_list_item, createDataList() ) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                String selected = selectedTimePeriodOrBarSize();
                int selectedPos = !S.isNull( selected )
                                  ? getPosition( selected )
                                  : -1
                ;

                if (selectedPos == position) {
                    view.setBackgroundColor( TwsColor.ORANGE );
                    view.invalidate();
                } else {
                    // Rows that are not selected get the tablet selector or plain gray, so
                    // recycled rows lose the orange.
                    if( BuildId.IS_TABLET ) { view.setBackgroundResource( R.drawable.selector_listview_item_tab ); }
                    else {view.setBackgroundColor( m_provider.getActivity().getResources().getColor( R.color.GRAY ) ); }
                }
                return view;
            };
        };
    }


    /**
     * For non-bar chart types the list holds every supported period. For bar types with a bar size
     * it holds the bar sizes. For bar types without one, it holds only periods for which
     * isBarSizeSupported is true. If there is no key, the list is empty.
     */
    protected Vector<String> createDataList() {
        TimeSeriesKey key = m_chartAdapter.chartSubscription().getTimeSeriesKey();
        Vector<String> dataList = new Vector<String>();
        if( key != null ) {
            CapabilityRecords chartCap = m_record.getChartCapabilities();
            String secType = m_record.secType();

            if( !ChartType.isBarType( key.chartType().key() ) ) { dataList.addAll( chartCap.getChartPeriods( secType ) ); }
            else {
                String barSize = key.barSize();
                if( !S.isNull( barSize ) ) { dataList.addAll( chartCap.getBarSizes( secType ) ); }
                else {
                    ArString supportedPeriods = chartCap.getChartPeriods( secType );
                    for( int ii = 0; ii < supportedPeriods.size(); ii++ ) {
                        String period = supportedPeriods.getString(ii);
                        if( chartCap.isBarSizeSupported( secType, supportedPeriods.getString(ii) ) ) { dataList.add( period ); }
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * The size comes from root's bounds within its parent. For example, left 0 and right 1080 give
     * width 1080.
     */
    private void updateChartSize(){
        ViewGroup root = (ViewGroup) findViewById( R.id.full_screen_chart );
        int cB = root.getBottom(), cL = root.getLeft(), cR = root.getRight(), cT = root.getTop();
        int width = cR - cL, height = cB - cT;
        m_chartAdapter.updateSize(width, height);
    }

    /**
     * Nulling the adapter makes a second call a no-op and stops the layout listener from acting.
     */
    public void onDestroyGuarded(){
        if( m_chartAdapter != null ) {
            m_chartAdapter.destroy();
            m_chartAdapter = null;
        }
    }

    private Dialog createTimePeriodBarSizeDialog() {
        return new TimePeriodDialog( m_provider.getActivity(), createTimePeriodOrBarSizeAdapter(), selectedTimePeriodOrBarSize() );
    }

    /**
     * Whether the key currently has a bar size decides if the label replaces the bar size or the
     * time period. The other value goes to createCopy as null. If the label is empty, only an
     * error is logged and the subscription is unchanged.
     */
    protected void applySelection( Object newSelectedLabel, int position ) {
        TimeSeriesKey tsKey = m_chartAdapter.chartSubscription().getTimeSeriesKey();
        String timePeriod = null,  barSize = null;
        if( tsKey.barSize() != null ) { barSize = (String)newSelectedLabel; }
        else                          { timePeriod = (String)newSelectedLabel; }

        if( S.isNull( timePeriod ) && S.isNull( barSize ) ) {
            S.err("Full Screen Chart TimeSeries & Bar Size selector failed to select proper value:" + newSelectedLabel);
        }
        else {
            TimeSeriesKey updatedTsKey = tsKey.createCopy(timePeriod, barSize);
            // Resubscribes before refreshing, so the button reads the new key.
            m_chartAdapter.chartSubscription().subscribeToChart( updatedTsKey );
            updateTimePeriodBarSizeButton();
        }
    }

    /**
     * Needs init to have created the header adapter.
     */
    public void updateFromRecord() { m_windowHeaderAdapter.update( m_record ); }
    /**
     * The chart adapter doubles as the paint callback. After onDestroyGuarded this returns null.
     */
    public IChartPaintCallback getChartPaintCallback(){ return m_chartAdapter; }

    // --- Controller Logic ---

    protected ChartAdapter createChart(){
        ChartAdapter chartComponent = new ChartAdapter( m_provider.getActivity(), true, getSubscription().chartSubscription() ){
            @Override
            public void onBitmapReady(Bitmap image, TimeSeriesKey tsKey, String errText, ChartPainter painter) {
                super.onBitmapReady(image, tsKey, errText, painter);
                // The provider is notified when an image arrives, or when error text without
                // "loading" arrives, so progress-style messages don't trigger it.
                if( (image != null) || ( (errText != null) && !errText.contains("loading") ) ) {
                    m_provider.baseNotifyOnData();
                }
            }
        };
        // Tapping the chart closes the activity.
        chartComponent.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );
        return chartComponent;
    }

    public final class HeaderAdapter extends WindowHeaderAdapter {
        private final TextView m_last;
        private final TextView m_change;
        private final View     m_container;
        private final int      m_defLastColor;

        @Override
        protected int layoutResId() { return -1; }

        private HeaderAdapter( Activity me, ContractInfo ci ) {
            super(me);

            Window w = me.getWindow();
            m_last = (TextView)w.findViewById( R.id.last_price );
            // Keeps the layout's original color so it can be restored when data is no longer
            // frozen.
            m_defLastColor = m_last.getCurrentTextColor();

            m_change = (TextView)w.findViewById( R.id.change_price );
            m_container = w.findViewById( R.id.header_left );

            // Phones in portrait use BaseUIUtil.getDescription. Other cases use the contract
            // description.
            setCaption( !BuildId.IS_TABLET && m_provider.inPortraitNow() ? BaseUIUtil.getDescription(ci) : ci.description() );
            TextView exchangeLabel = (TextView)w.findViewById( R.id.exchange_label );
            exchangeLabel.setText( ci.listingExchange() );
        }

        /**
         * Work is posted through runOnUiThread, so callers need not be on the UI thread.
         */
        public void update( final Record record ){
            runOnUiThread( new Runnable() {
                @Override
                public void run(){
                    final String mktDataAvailability = record.mktDataAvailability();
                    final boolean isFrozen = MktDataAvailability.isFrozen(mktDataAvailability);

                    final int lastColor = isFrozen
                            ? TwsColor.LIGHT_GRAY
                            : m_defLastColor;

                    m_last.setTextColor(lastColor);
                    m_last.setText( BaseUIUtil.formatLastPriceIfNeeded(mktDataAvailability, record.lastPrice() ) );

                    final String changePriceStr = record.changePrice();
                    // There are four colors: down or not down, each with a frozen variant.
                    final int changePriceColor = BaseUIUtil.isMarketValueDown( changePriceStr )
                        ? ( isFrozen? TwsColor.FROZEN_CHANGE_DOWN_FOR_BLACK_BG   : TwsColor.CHERRY )
                        : ( isFrozen? TwsColor.FROZEN_CHANGE_UP_FOR_BLACK_BG     : TwsColor.MKT_DATA_GREEN );

                    BaseUIUtil.setChangePriceAndTextColor( changePriceStr, HeaderAdapter.this.m_change, changePriceColor );
                    // Re-layout lets the container fit the new text widths.
                    m_container.requestLayout();
                }
            } );
        }
    }

    private View findViewById( int id ){ return m_contentView.findViewById( id ); }

    protected void finish(){ m_provider.getActivity().finish(); }

    private void runOnUiThread( Runnable r ){ m_provider.getActivity().runOnUiThread( r ); }

    /**
     * A list dialog of periods or bar sizes, placed beside the time-period button.
     */
    private class TimePeriodDialog extends Dialog {
        private final ListView m_timePeriodList;

        public TimePeriodDialog( Context context, ArrayAdapter<String> adapter, String selectedItem ) {
            super( context );
            this.setCanceledOnTouchOutside(true);
            requestWindowFeature( Window.FEATURE_NO_TITLE );
            View inflatedRoot = LayoutInflater.from( m_provider.getActivity() ).inflate( R.layout.chart_time_period_bar_size_dlg, null );
            m_timePeriodList = (ListView)inflatedRoot.findViewById( R.id.time_period_bar_size_list_view );

            m_timePeriodList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // On tablets the list and window are rebuilt right away to show the new
                    // choice.
                    applySelection( parent.getItemAtPosition(position), position );
                    if( BuildId.IS_TABLET ) { updateWindow(); }
                }
            });
            setContentView( inflatedRoot );
            updateDataModel( adapter, selectedItem );
        }

        private void updateDataModel( ArrayAdapter<String> adapter, String selectedItem ) {
            m_timePeriodList.setAdapter( adapter );
            // Uses -1 when nothing is selected.
            int selectedPos = S.isNotNull( selectedItem )
                              ? adapter.getPosition(selectedItem)
                              : -1
            ;
            m_timePeriodList.setSelection( selectedPos );
        }

        /**
         * Adds up the heights of all rows, each measured at up to TIME_PERIOD_WIDTH with unbounded
         * height. Every row view is built, so the cost grows with the item count.
         */
        public int calculateDialogMinHeight() {
            ListAdapter adapter = m_timePeriodList.getAdapter();
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec( TIME_PERIOD_WIDTH, View.MeasureSpec.AT_MOST);
            for ( int ii = 0; ii < adapter.getCount(); ii++ ) {
                View listItem = adapter.getView( ii, null, m_timePeriodList );
                listItem.measure( desiredWidth, View.MeasureSpec.UNSPECIFIED );
                totalHeight += listItem.getMeasuredHeight();
            }
            return totalHeight;
        }

        /**
         * In portrait the dialog sits at the bottom-left, raised by the button height plus the
         * inset. In landscape it hangs at the top-left just under the button. For example, with
         * the root top at 100 and a button at 300 that is 80 tall, y is 280.
         */
        private void updateWindow() {
            int selectedButtonHeight = m_timePeriodBarSizeBtn.getHeight();
            int selectedButtonPosY = 0;
            int[] locOffsets = new int[ 2 ];

            View mainRoot = FullScreenChartActLogic.this.findViewById( R.id.full_screen_chart_root );
            mainRoot.getLocationOnScreen( locOffsets );
            int headerHeight = locOffsets[ 1 ];

            m_timePeriodBarSizeBtn.getLocationOnScreen( locOffsets );
            selectedButtonPosY = locOffsets[ 1 ];

            // Builds a fresh adapter so the list matches the current key before the height is
            // measured.
            updateDataModel( createTimePeriodOrBarSizeAdapter(), selectedTimePeriodOrBarSize() );
            int dlgHeight = calculateDialogMinHeight() + STANDART_INSET;

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            Window win = getWindow();
            params.copyFrom( win.getAttributes() );
            // Assignment replaces every flag copied from the window, leaving only FLAG_DITHER.
            params.flags = WindowManager.LayoutParams.FLAG_DITHER;
            params.gravity = m_provider.inPortraitNow() ? Gravity.LEFT | Gravity.BOTTOM : Gravity.LEFT | Gravity.TOP;

            if( !m_provider.inPortraitNow() ) {
                // In landscape, more than 8 items shrink the height by 0.8, truncated to an int.
                // For example, 616 becomes 492.
                if( m_timePeriodList.getCount() > 8 ) { dlgHeight *= 0.8; }
            }
            params.height = dlgHeight;
            params.y = m_provider.inPortraitNow()
                       ? m_timePeriodBarSizeBtn.getHeight() + STANDART_INSET
                       : selectedButtonPosY + selectedButtonHeight - headerHeight
            ;
            params.x = STANDART_INSET;

            win.setAttributes( params );
            // The transparent window background leaves only the inflated layout visible.
            win.setBackgroundDrawable( new PaintDrawable( Color.TRANSPARENT ) );
        }
    }
}
