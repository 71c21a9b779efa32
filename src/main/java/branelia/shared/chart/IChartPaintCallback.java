package branelia.shared.chart;

import android.graphics.Bitmap;

import chart.TimeSeriesKey;

import contract.ConidEx;

/**
 * Callback through which chart painting delivers bitmaps and progress
 * and queries the target bitmap size and look and feel
 */

public interface IChartPaintCallback {
    ChartLookAndFeel lookAndFeel();
    /**
     * Lets painting skip delivery once the target for this contract is gone.
     */
    boolean isCallbackDestroyed( ConidEx conidExObj );
    void    onBitmapReady( Bitmap bmp, TimeSeriesKey tsKey, String errorText, ChartPainter p );

    void showProgress( String label, TimeSeriesKey tsKey );

    /**
     * Target bitmap size in pixels.
     */
    int chartBitmapWidthPx();
    int chartBitmapHeightPx();
}
