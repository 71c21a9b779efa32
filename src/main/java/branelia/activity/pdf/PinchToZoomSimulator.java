/*
 * Turns a one-finger vertical drag on the chart into zoom gestures for the chart view's
 * ScaleListener. Down starts a scale, move updates it, and up ends it, with touch points taken
 * relative to the chart rectangle. The zoom equals the zoom committed at the last up times a
 * factor from the vertical drag distance, clamped to between 1 and 5. Up commits that zoom as the
 * new base, while cancel drops it back to 1 and resets the listener. paint draws lines and values
 * that show the gesture state on the canvas.
 */
package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import utils.S;

class PinchToZoomSimulator {
    private final PdfChartView chartView;
    private final PdfChartView.ScaleListener scaleListener;

    /**
     * Coordinates are relative to the chart rectangle; both x fields are package-visible, unlike
     * the y fields.
     */
    float zoomStartX;
    private float zoomStartY;
    float zoomX;
    private float zoomY;

    /**
     * baseZoom holds the zoom committed at the last ACTION_UP; singleZoom is the factor of the
     * drag in progress and is 1 between gestures.
     */
    private float baseZoom;
    private float singleZoom = 1;

    public PinchToZoomSimulator(PdfChartView view, float baseZoom) {
        this.chartView = view;
        this.scaleListener = chartView.scaleListener;
        this.baseZoom =  baseZoom;
    }

    public void onTouchEvent(MotionEvent evt) {


        final float x = evt.getX();
        final float y = evt.getY();
        final Rect rect = chartView.chartRect();
        // Without a chart rectangle there is no origin for the touch point, so the event is
        // ignored.
        if( rect == null)  {
            return;
        }

        // Converts view coordinates to chart-relative ones, e.g. x 150 on a rectangle starting at
        // 50 gives 100.
        final float px = x - rect.left;
        final float py = y - rect.top;

        final int act = evt.getAction();
        if( act == MotionEvent.ACTION_DOWN ) {
            zoomStartX = zoomX = px;
            zoomStartY = zoomY = py;
            singleZoom = 1;
            S.debug("ACTION_DOWN zoomStartX="+zoomStartX+"; zoomStartY="+zoomStartY+"; zoom="+currentZoom());

            // The scale begins at the current zoom with the touch x as focus.
            scaleListener.setScaleData(currentZoom(), zoomStartX, 0);
            scaleListener.onScaleBegin();
            if(APdfManager.cancelFlag==0){
                return;
            }
        }

        if( act == MotionEvent.ACTION_MOVE) {
            // update centers
            zoomX = px;
            zoomY = py;
            // Only the vertical distance from the start changes the zoom; x just moves the focus
            // passed to the listener.
            singleZoom = getSingleZoom(); // update single zoom
            S.debug("ACTION_MOVE zoomX="+zoomX+"; zoomY="+zoomY+"; singleZoom="+singleZoom+";  zoom="+currentZoom());

            scaleListener.setScaleData(currentZoom(), zoomX, 1);
            scaleListener.onScale();
            if(APdfManager.cancelFlag==0){
                return;
            }
        }

        if( act == MotionEvent.ACTION_UP) {
            zoomX = px;
            zoomY = py;
            singleZoom = getSingleZoom();
            // Computed before the fields are reset, so the value sent to the listener is the same
            // one stored as baseZoom.
            float newZoom = currentZoom();
            S.debug("ACTION_UP zoomX="+zoomX+"; zoomY="+zoomY+"; singleZoom="+singleZoom+";  zoom="+currentZoom());

            scaleListener.setScaleData(newZoom, zoomX, 1);
            scaleListener.onScaleEnd();

            // reset values and set basal zoom
            zoomStartX = 0;
            zoomX = 0;
            zoomStartY = 0;
            zoomY = 0;

            // Committing the clamped zoom lets the next drag build on it, while singleZoom goes
            // back to 1.
            baseZoom = newZoom;
            singleZoom = 1;
            if(APdfManager.cancelFlag==0){
                return;
            }
        }

        if( act == MotionEvent.ACTION_CANCEL) {
            // reset values and zoom of the scale listener
            zoomStartX = 0;
            zoomX = 0;
            zoomStartY = 0;
            zoomY = 0;

            // Cancelling throws away any committed zoom as well as the current drag.
            baseZoom = 1;
            singleZoom = 1;
            S.debug("ACTION_CANCEL zoom="+currentZoom());
            scaleListener.reset();
            scaleListener.onScaleEnd();
        }
    }

    /**
     * Dragging down 100 px on a 400 px tall view gives 1.25; dragging up 200 px gives 0.5.
     */
    public float getSingleZoom() {
        return 1 + (zoomY - zoomStartY) / chartView.getHeight();
    }

    float currentZoom() {
        // Clamped to between 1 and 5, e.g. base 4 times 1.5 gives 5, and base 1 times 0.5 gives 1.
        return Math.min(Math.max(baseZoom * singleZoom, 1), 5);
    }

    public void paint(Canvas g, Paint paint, Rect rect) {
        final float hOffset = rect.left;
        paint.setColor( PdfChartView.CHART_BLUE);

        final float hPx = zoomStartX;
        final float zoom = currentZoom();
        if (hPx != -1) {
            paint.setStyle( Paint.Style.STROKE);
            g.drawLine( hOffset + hPx,0,  hOffset + hPx, rect.bottom, paint);

            if (zoomX != -1) {
                g.drawLine( hOffset + hPx, rect.bottom / 2, hOffset + zoomX, rect.bottom / 2, paint);
                // Offset for a chart scaled around the start x, e.g. zoom 2 at start x 100 gives
                // -100.
                final double offset = (1 - zoom) * hPx;
                g.drawText( "chartOffset=" + offset, hOffset + 32f, 2 * paint.getTextSize(), paint);
            }
        }
        g.drawText( "zoom=" + zoom, hOffset + 32f, paint.getTextSize(), paint);

    }

    /**
     * Clears only the x positions; the y positions and both zoom factors are kept.
     */
    public void reset() {
        zoomStartX = 0;
        zoomX = 0;
    }
}
