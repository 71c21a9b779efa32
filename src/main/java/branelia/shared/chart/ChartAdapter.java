/*
 * Shows a chart inside an inflated layout. It is also the IChartPaintCallback that a painter such
 * as ChartBitmapThread asks for bitmap size, look and feel and the destroyed flag, and that
 * receives the finished bitmap or an error text. init adds a ChartView and a ChartStatusView to
 * the layout's chart area, and onBitmapReady, on the handler's thread, makes one of them visible
 * and hides the other. updateSize records the bitmap size and resubscribes, tryStartLoading starts
 * the first subscription, and destroy makes later paint requests stop.
 */
package branelia.shared.chart;

import amc.util.TwsColor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import build.BuildId;

import chart.CapabilityRecords;
import chart.TimeSeriesKey;

import contract.ConidEx;

import control.Record;

import branelia.shared.R;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;

import utils.S;
import utils.StringUtils;

public class ChartAdapter implements IChartPaintCallback { 
    /**
     * Package-visible so ChartBitmapThread can report painting exceptions with it; showProgress
     * also falls back to it when no reason is given.
     */
    static final String CHART_GENERIC_FAILURE_MESSAGE = L.getString(R.string.UNABLE_TO_RETRIEVE_CHART);
    public static final String CHART_EMPTY_MESSAGE = L.getString(R.string.NO_CHART_AVAILABLE);
    /**
     * Tablets get BLACK_BACKGROUND, whose transparentBg stays false, so ChartBitmapThread paints
     * into RGB_565 bitmaps; phones get BLUE_SOLID, which turns transparentBg on and so gets
     * ARGB_8888 bitmaps.
     */
    private static final ChartLookAndFeel LOOK_AND_FEEL = BuildId.IS_TABLET ? ChartLookAndFeel.BLACK_BACKGROUND : ChartLookAndFeel.BLUE_SOLID;
    public static final int BACKGROUND_COLOR = BuildId.IS_TABLET ? TwsColor.BLACK : TwsColor.LIGHT_GRAY;
    
    /**
     * Bound to the looper of the thread that constructs the adapter; onBitmapReady posts every
     * view change here because it may be called from a paint thread.
     */
    private final Handler m_handler = new Handler();
    private ChartSubscription<?> m_chartSubscription;
    private boolean m_destroyed;
    /**
     * These stay zero until the first updateSize; a zero width makes showProgress and
     * onBitmapReady skip their view updates.
     */
    private int m_bitmapWidth;
    private int m_bitmapHeight;
    private int m_totalWidth;
    private int m_totalHeight;
    private final ViewGroup m_contentView;
    private final Button m_chartSettings;
    private ChartStatusView m_statusView;
    private ChartView m_chartView;
    /**
     * Set after the first tryStartLoading call whatever its outcome, so only that first call can
     * ever subscribe.
     */
    private boolean m_defPeriodLoadedOnce;

    public ChartAdapter( final Activity context, boolean fullScreen, ChartSubscription<?> chartSubs) {
        m_chartSubscription = chartSubs;
        LayoutInflater inf = LayoutInflater.from(context);
        // Inflated without a parent, so the caller must attach chart() to a hierarchy before
        // updateSize, which edits the view's layout params.
        m_contentView = (ViewGroup)inf.inflate( R.layout.chart, null);
        m_contentView.setBackgroundColor( BACKGROUND_COLOR);

        m_chartSettings = (Button)m_contentView.findViewById( R.id.chart_settings);
        m_chartSettings.setOnClickListener( new View.OnClickListener() {
            @Override
			public void onClick(View v) {
            	context.showDialog( SharedDialogId.CHART_SETTINGS);
			}
        });

        init( context, fullScreen);
    }

    /**
     * Uses a button owned by the caller; unlike the other constructor, it attaches no click
     * listener to it.
     */
    public ChartAdapter( Activity context, boolean fullScreen, Button chartSettingsBtn, ChartSubscription<?> chartSubs) {
        m_chartSubscription = chartSubs;
        LayoutInflater inf = LayoutInflater.from(context);
        m_contentView = (ViewGroup)inf.inflate( R.layout.chart, null);
        m_contentView.setBackgroundColor( BACKGROUND_COLOR);
        m_chartSettings = chartSettingsBtn;
        init( context, fullScreen);
    }

    int width(){
        return m_bitmapWidth;
    }

    int height(){
        return m_bitmapHeight;
    }

    public boolean destroyed() {
    	return m_destroyed;
    }

    public ChartSubscription<?> chartSubscription() {
        return m_chartSubscription;
    }

    public View chart() {
        return m_contentView;
    }

    public ChartView chartView() {
        return m_chartView;
    }

    private void init( Activity context, boolean fullScreen) {
    	m_chartView = new ChartView( context, fullScreen);
    	m_chartView.supportCrossHair( true);
        ViewGroup chartParent = (ViewGroup)m_contentView.findViewById( R.id.chart_area);
        chartParent.setVisibility( View.VISIBLE);
        chartParent.addView( m_chartView);
        m_statusView = new ChartStatusView( context);
        m_statusView.lookAndFeel( LOOK_AND_FEEL);
        chartParent.addView( m_statusView);
        // With no bottom padding, updateSize gives the bitmap the full height, e.g. 600 px out of
        // 600.
        if( fullScreen) {
            m_contentView.setPadding( 0, 0, 0, 0);
        }
    }

    public void destroy() {
    	// The flag is set first so that painters polling isCallbackDestroyed stop before the view
    	// is torn down.
    	m_destroyed = true;
        m_chartView.destroy();
    }

    public void setOnClickListener( View.OnClickListener onClickListener) {
        m_statusView.setOnClickListener( onClickListener);
        m_chartView.setOnClickListener( onClickListener);
    }

    public void tryStartLoading( Record rec) {
        CapabilityRecords records = rec.getChartCapabilities();
        String secType = rec.secType();
        if( !m_defPeriodLoadedOnce && records != null && secType != null) {
            // Hands the subscription its current key again, now with this record, before
            // subscribing.
            m_chartSubscription.key( m_chartSubscription.key(), rec);
            m_chartSubscription.subscribeToChart();
        }
        m_defPeriodLoadedOnce = true;
    }

    @SuppressWarnings("boxing")
    public void updateSize( final int w, final int h) {
    	// Repeated calls with the same size do nothing, so layout passes don't trigger extra
    	// subscriptions.
    	if( w != m_totalWidth || h != m_totalHeight) {
    		// A destroyed adapter returns before storing the size, so the old size stays recorded.
    		if( isCallbackDestroyed( null) ) return;

    		m_totalHeight = h;
    		m_totalWidth = w;
    		final ViewGroup.LayoutParams layoutParams = m_contentView.getLayoutParams();
    		layoutParams.height = h;
    		m_contentView.setLayoutParams( layoutParams);

    		m_bitmapWidth = w;
    		// Only the height loses the bottom padding: for 800 x 600 with 20 px padding, the
    		// bitmap is 800 x 580.
    		m_bitmapHeight = m_totalHeight - m_contentView.getPaddingBottom(); 

    		m_chartSubscription.subscribeToChart(); 
    	}
    }

    @Override
    public int chartBitmapHeightPx() {
        return m_bitmapHeight;
    }

    @Override
    public int chartBitmapWidthPx() {
        return m_bitmapWidth;
    }

    @Override
    public boolean isCallbackDestroyed( ConidEx conid) {
        // The conid is ignored; one flag covers every instrument painted through this adapter.
        return m_destroyed;
    }

    @Override
    public ChartLookAndFeel lookAndFeel() {
        return LOOK_AND_FEEL;
    }

    @Override
    @SuppressWarnings("boxing")
    public void showProgress(final String reason, final TimeSeriesKey key) {
    	try {
    		// When S.isNotNull rejects the reason, the generic failure text is shown instead.
    		final String s = S.isNotNull(reason) ? reason : CHART_GENERIC_FAILURE_MESSAGE;
    		if( m_bitmapWidth > 0) {
    			// A null bitmap and painter send onBitmapReady down its error path, which shows
    			// the text in the status view and, on phones, hides the settings button.
    			onBitmapReady( null, key, s, null);
    		}
    	} catch( Exception e) {
    		S.err( "Failed to show progress!", e);
    	}
    }

    /** Posts the view updates to the UI thread; a null bitmap shows the error text instead. */
    @SuppressWarnings("boxing")
    @Override
    public void onBitmapReady(final Bitmap bitmap, final TimeSeriesKey key, final String errorText, final ChartPainter chartPainter) {
    	if( BuildId.IS_TABLET) {    	
    		if( m_chartSettings != null) { 
    			m_handler.post( new Runnable() {
    				@Override
    				public void run() {
    					// The button caption comes from a resource for the period label if one
    					// exists. Otherwise it is the bar-size caption followed by the localized
    					// bar word, and failing that, the raw label.
    					Integer resId = ChartUtils.getResIdForChartPeriod( key.getLabelForChart() );
                        if( resId != null) {
    						m_chartSettings.setText( resId);
    					} else {
                            String barSize = key.barSize();
                            if( barSize != null){
                                m_chartSettings.setText( StringUtils.concatAll( ChartSettingsDialog.BarSize.lookup( barSize).caption() , " ", L.getString( R.string.BAR)));
                            } else {
    						    m_chartSettings.setText( key.getLabelForChart());
                            }
    					}
    				}
    			});
    		}
    	}    	

    	if( m_bitmapWidth != 0) {
    		m_handler.post( new Runnable() {
    			@Override
    			public void run() {
    				if( bitmap == null) {
    					m_chartView.setVisibility( View.GONE);
    					m_statusView.setVisibility( View.VISIBLE);
    					m_statusView.setMessage( errorText, m_bitmapWidth, m_bitmapHeight);
    				} else {
    					m_statusView.setVisibility( View.GONE);
    					m_chartView.setVisibility( View.VISIBLE);
    					m_chartView.setBitmap( bitmap, chartPainter);
    				}
    				
    				// On phones the settings button sits over the rectangle the painter reserved
    				// for it, and is hidden when there is no painter or no rectangle.
    				if( !BuildId.IS_TABLET) {
    					final Rect settingsButtonRect = chartPainter == null ? null : chartPainter.settingsButtonRect();
    					if( settingsButtonRect != null) {
    						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( settingsButtonRect.width(), settingsButtonRect.height() );
    						// The margins place the button's top-left corner at the rectangle's
    						// corner within the RelativeLayout parent.
    						params.topMargin = settingsButtonRect.top;
    						params.leftMargin = settingsButtonRect.left;
    						params.width = settingsButtonRect.width();
    						params.height = settingsButtonRect.height();
    						m_chartSettings.setLayoutParams( params );
    						m_chartSettings.setVisibility( View.VISIBLE );
    						m_contentView.requestLayout();
    					} else {
    						m_chartSettings.setVisibility( View.GONE);
    					}
    				}
    			} 
    		} );
    	}
    }

    public void updateSubscription( ChartSubscription<?> chartSubscription) {
        m_chartSubscription = chartSubscription;
    }
}
