/*
 * Paints one chart into an off-screen bitmap on its own thread and hands the result to an
 * IChartPaintCallback. run asks the callback for size, destroyed state and look and feel, builds a
 * ChartPainter, paints, and then delivers the bitmap with onBitmapReady or an error text with
 * showProgress. stopPaint may be called from another thread to destroy the current painter, which
 * suppresses delivery.
 */
package branelia.shared.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import chart.ChartPaintSettings;
import chart.ChartType;

import contract.ConidEx;

import history.TimeSeriesData;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;

public class ChartBitmapThread extends Thread {
    private IChartPaintCallback m_callback;
    private TimeSeriesData m_data;
    /**
     * Volatile because stopPaint reads it from another thread while run creates and later clears
     * it.
     */
    private volatile ChartPainter m_painter;
    private final ConidEx m_conidEx;
    private final boolean m_showVol;
    private final boolean m_fullScreen;
    private int m_fontSize;
    private boolean m_drawAnnotations;
    private final ChartType m_chartType;
    private boolean m_inlineChart;

    public ConidEx conidEx() {
        return m_conidEx;
    }

    public void stopPaint() {
        // Copied to a local so that run resetting it to null cannot slip in between the check and
        // the call.
        final ChartPainter painter = m_painter;
        if (painter != null) {
            painter.destroy();
        }
    }

    public ChartBitmapThread( IChartPaintCallback callback, TimeSeriesData data, ConidEx conid, boolean showVol, boolean fullScreen, int fontSize, boolean drawAnnotations, ChartType chartType, boolean inlineChart) {
    	this( callback, data, conid, showVol, fullScreen, fontSize, drawAnnotations, false, chartType, inlineChart);
    }

    public ChartBitmapThread( IChartPaintCallback callback, TimeSeriesData data, ConidEx conid, boolean showVol, boolean fullScreen, int fontSize, boolean drawAnnotations, boolean transparentBg, ChartType chartType, boolean inlineChart) {
        m_callback = callback;
        m_data = data;
        m_conidEx = conid;
        m_showVol = showVol;
        m_fullScreen = fullScreen;
        m_fontSize = fontSize;
        m_drawAnnotations = drawAnnotations;
        m_chartType = chartType;
        m_inlineChart = inlineChart;
        setName( "ChartBitmapThread " + conid);
    }

    @SuppressWarnings("boxing")
	@Override
    public void run() {
        try {
            final int width = m_callback.chartBitmapWidthPx();
            final int height = m_callback.chartBitmapHeightPx();
            // A zero-sized or destroyed target ends the thread without painting or calling back.
            if( width <= 0 || height <= 0 || m_callback.isCallbackDestroyed( m_conidEx) ) {
                return;
            }
            m_painter = new ChartPainter( m_data, m_showVol, m_chartType, m_inlineChart);
            // ARGB_8888 keeps alpha at 4 bytes per pixel, while RGB_565 drops it at 2: an 800 x
            // 580 bitmap needs 1,856,000 or 928,000 bytes.
            final Bitmap result = Bitmap.createBitmap( width, height, m_callback.lookAndFeel().transparentBg() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            final Canvas c = new Canvas( result);
            final ChartPaintSettings s = new ChartPaintSettings( 0, 0, result.getWidth(), result.getHeight(), true, m_drawAnnotations, m_chartType);
            m_painter.paint( c, s, m_fontSize, m_callback.lookAndFeel(), m_showVol, m_fullScreen);
            // A stopPaint during painting destroys the painter, and the bitmap is then dropped.
            if( !m_painter.destroyed() ) {
                m_callback.onBitmapReady( result, m_data.key(), null, m_painter);
            }
        } catch( Exception e) {
            S.err( "Failed to show chart data", e); 

            m_callback.showProgress( ChartAdapter.CHART_GENERIC_FAILURE_MESSAGE, m_data.key() );
        } catch (OutOfMemoryError oe) {
            S.err("Failed to show chart data OutOfMemoryError", oe);
            BaseUIUtil.dumpApplicationInfo();

            m_callback.showProgress( L.getString( R.string.CHART_LOW_MEMORY), m_data.key() );
        }
        // Dropping these lets the callback, data and painter be collected while the Thread object
        // itself is still referenced.
        m_callback = null;
        m_data = null;
        m_painter = null;
    }

}
