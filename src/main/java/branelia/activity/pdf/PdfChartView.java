/*
 * Draws the chart from APdfManager's current chart reply and market update, and turns
 * single-finger touches into bar selection and dragging. init rebuilds PdfChartData from the reply
 * and clears any drag. onDraw recomputes the strike range (narrowed by zoom around the pinch
 * focus), builds both axes and lets PdfBaseChartPainter lay out the chart, keeping its chart area
 * in chartRect. Touch handling and calcHighlightBarData read chartRect and the axes left by the
 * last draw, so they do nothing until bars have been drawn. The ScaleGestureDetector drives
 * scaleListener, which clamps the zoom and redraws.
 */
package branelia.activity.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pdf.PdfChartReply;
import pdf.PdfChartUserChanges;
import pdf.PdfMktUpdate;

import branelia.R;
import branelia.shared.i18n.L;

import utils.S;

/**
 * Probability distribution chart: one bar per strike, the market-implied probability in gray and the
 * user's own forecast in blue. Dragging a bar up or down sets the user's probability at that strike;
 * on release the change goes to the IPdfChartChanged callback and the chart stays frozen until the
 * next chart data (init) or an error (unfreezeIfNeeded). Pinching zooms the strike axis.
 */
public class PdfChartView extends View {
    public static final int WHITE = argbColor( 255, 255, 255);
    public static final int BLACK = argbColor( 0, 0, 0);
    public static final int CHART_BLUE = argbColor( 0, 114, 198);
    private static final int MARKET_GRAY = argbColor( 120, 120, 120);
    private static final int HIGHLIGHT_YELLOW = argbColor( 255, 242, 0);
    private static final int LAST_PRICE_RED = argbColor( 252, 0, 51);
    /** head room above the highest bar, so a bar can be dragged above it */
    private static final double Y_HEADROOM = 1.5;

    /** Receives the user's changes to the chart. */
    public interface IPdfChartChanged {
        void changed(PdfChartUserChanges userChanges);
    }

    /** Zoom of the strike axis: zoom 1..5 around the focus x (pixels from the chart's left edge). */
    public interface ScaleListener {
        void setScaleData(float zoom, float startX, int i);
        void onScaleBegin();
        void onScale();
        void onScaleEnd();
        void reset();
    }

    public static int argbColor(int r, int g, int b) {
        return Color.argb( 255, r, g, b);
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale; for example, 0.1234
     * formats as "12.3%".
     */
    private static final DecimalFormat percentFormat = new DecimalFormat( "0.0%", new DecimalFormatSymbols( Locale.US));

    public ScaleListener scaleListener = new ScaleListener() {
        private float focusX;
        public void setScaleData(float z, float startX, int i) {
            // Zoom is clamped to [1, 5]: a pinch that would give 7.2 stays at 5, and pinching
            // below 1 returns to the full strike range.
            zoom = Math.min( Math.max( z, 1), 5);
            // i == 0 starts a gesture: the focus stays where the fingers went down
            if (i == 0 || focusX < 0) {
                // focusX is -1 right after onScaleBegin, so the first call after it always takes
                // startX, whatever i is.
                focusX = startX;
            }
        }
        public void onScaleBegin() { focusX = -1; }
        public void onScale() {
            // The focus reaches zoomFocus only here, and onDraw uses it to keep the strike under
            // it in place.
            zoomFocus = focusX;
            invalidate();
        }
        public void onScaleEnd() { onScale(); }
        public void reset() {
            zoom = 1;
            invalidate();
        }
    };

    private final ScaleGestureDetector scaleDetector;
    private PdfChartOverlay overlay;
    private IPdfChartChanged callback;
    private String bottomLegend = "";
    private PdfChartData chartData;
    private Double lastPrice;
    private boolean loading;
    private boolean frozen;
    private float zoom = 1;
    private float zoomFocus;
    private Rect chartRect;
    private PdfBaseChartPainter.Axe<PdfChartData.PdfBar> xAxe;
    private PdfBaseChartPainter.Axe<PdfChartData.PdfBar> yAxe;
    private int highlightIndex = -1;
    private int dragIndex = -1;
    private Double dragValue;
    private final Paint paint = new Paint();

    public PdfChartView(Context c, AttributeSet a) {
        super( c, a);
        paint.setAntiAlias( true);
        paint.setTextSize( getResources().getDimensionPixelSize( R.dimen.pdf_font_size));
        scaleDetector = new ScaleGestureDetector( c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            private float startZoom;
            @Override public boolean onScaleBegin(ScaleGestureDetector d) {
                // startZoom holds the zoom before each step, and each onScale multiplies it by the
                // detector's factor since the previous event; for example, zoom 2 and factor 1.1
                // give 2.2.
                startZoom = zoom;
                scaleListener.onScaleBegin();
                // The focus is made relative to the chart's left edge, which matches how onDraw
                // divides it by the chart width.
                scaleListener.setScaleData( zoom, d.getFocusX() - chartLeft(), 0);
                return true;
            }
            @Override public boolean onScale(ScaleGestureDetector d) {
                scaleListener.setScaleData( startZoom * d.getScaleFactor(), d.getFocusX() - chartLeft(), 1);
                scaleListener.onScale();
                // Re-reads zoom after clamping, so pinching past 5 does not pile up a hidden
                // factor that would have to be undone.
                startZoom = zoom;
                return true;
            }
            @Override public void onScaleEnd(ScaleGestureDetector d) {
                scaleListener.onScaleEnd();
            }
        });
    }

    public void callback(IPdfChartChanged cb) { callback = cb; }
    public void chartOverlay(PdfChartOverlay o) { overlay = o; }
    public Rect chartRect() { return chartRect; }
    /**
     * Gives 0 before the first draw, while chartRect is still null.
     */
    public int chartLeft() { return chartRect == null ? 0 : chartRect.left; }
    public int chartTop() { return chartRect == null ? 0 : chartRect.top; }
    /**
     * False both without a reply and with a reply that has no bars; onDraw and touch handling skip
     * the chart in either case.
     */
    public boolean hasChartData() { return chartData != null && chartData.bars().length > 0; }

    public void bottomLegend(String s) {
        bottomLegend = s;
        invalidate();
    }

    /** Takes the manager's current chart reply; a user change in progress is dropped. */
    public void init() {
        // chartData is cleared first, so a null reply, or one without probabilities, leaves the
        // view empty instead of showing old bars.
        PdfChartReply reply = APdfManager.instance().chartData();
        chartData = null;
        if (reply != null && S.isNotNull( reply.probabilities())) {
            chartData = new PdfChartData( reply.probabilities(),
                    reply.multiplier() == null ? 0 : reply.multiplier(),
                    reply.strikeWidth() == null ? 0 : reply.strikeWidth(),
                    reply.volIncrement() == null ? 0 : reply.volIncrement());
            // The user's forward price wins over the market's when choosing which bar to
            // highlight.
            Double forecast = reply.customForwardPrice() != null ? reply.customForwardPrice() : reply.forwardPrice();
            // A highlight is kept across new data while its index still fits. Otherwise the bar
            // nearest the forecast is chosen, or none (-1) when the forecast is null.
            if (highlightIndex < 0 || highlightIndex >= chartData.bars().length) {
                highlightIndex = nearestBar( forecast);
            }
        }
        // Clearing frozen here is what lets the user drag again once their change has been
        // answered with new data.
        loading = false;
        frozen = false;
        dragIndex = -1;
        dragValue = null;
        invalidate();
    }

    public void loading() {
        // Bars are dropped so that onDraw shows the wait text instead of stale data.
        chartData = null;
        loading = true;
        invalidate();
    }

    public void unfreezeIfNeeded() {
        // Drops the pending dragged value, so the bar returns to its stored probability and
        // touches are accepted again.
        if (frozen) {
            frozen = false;
            dragIndex = -1;
            dragValue = null;
            invalidate();
            updateOverlay();
        }
    }

    public void onMktData() {
        PdfMktUpdate update = APdfManager.instance().mktUpdate();
        // lastPrice is reset first, so a missing or unparsable last price hides the red line.
        lastPrice = null;
        if (update != null && S.isNotNull( update.last())) {
            try {
                lastPrice = PdfChartData.numberFormat().parse( update.last()).doubleValue();
            } catch (Exception e) {
                S.err( "unable parse last price '" + update.last() + "'");
            }
        }
        invalidate();
    }

    /** Strike and probability of the highlighted bar, and the bar's rectangle in this view. */
    public PdfHighlightBarData calcHighlightBarData() {
        // Null until a draw has produced chartRect and the axes, and also while no bar is
        // highlighted.
        if (!hasChartData() || chartRect == null || xAxe == null || highlightIndex < 0) {
            return null;
        }
        PdfChartData.PdfBar bar = chartData.bars()[highlightIndex];
        double value = barValue( highlightIndex);
        return new PdfHighlightBarData( bar.strikeStr(), percentFormat.format( value), barRect( bar, value, chartRect));
    }

    /** probability of the bar as shown: the value being dragged, else the user's, else the market's */
    private double barValue(int index) {
        PdfChartData.PdfBar bar = chartData.bars()[index];
        // Only the bar under the finger shows the dragged value, and only once the finger has
        // moved.
        if (index == dragIndex && dragValue != null) {
            return dragValue;
        }
        // A bar with neither value counts as 0 and draws flat.
        Double value = bar.customPdfAxe() != null ? bar.customPdfAxe() : bar.marketPdfAxe();
        return value == null ? 0 : value;
    }

    private Rect barRect(PdfChartData.PdfBar bar, double value, Rect area) {
        double strike = bar.getStrike() == null ? 0 : bar.getStrike();
        // The bar is centred on its strike and is one reference strike width wide; strike 100 with
        // width 5 spans 97.5 to 102.5.
        double halfWidth = chartData.refStrikeWidth() / 2;
        int width = area.width();
        // y is measured up from the area's bottom, so a higher probability gives a smaller top
        // coordinate.
        return new Rect( area.left + xAxe.translate( strike - halfWidth, width),
                area.bottom - yAxe.translate( value, area.height()),
                area.left + xAxe.translate( strike + halfWidth, width),
                area.bottom);
    }

    /**
     * A linear scan for the smallest distance. Because the comparison is strict, the first bar
     * wins a tie; a null strike or an empty bar list gives -1.
     */
    private int nearestBar(Double strike) {
        int res = -1;
        double best = Double.MAX_VALUE;
        PdfChartData.PdfBar[] bars = chartData.bars();
        for (int i = 0; strike != null && i < bars.length; i++) {
            Double s = bars[i].getStrike();
            if (s != null && Math.abs( s - strike) < best) {
                best = Math.abs( s - strike);
                res = i;
            }
        }
        return res;
    }

    private int barAt(float x) {
        // The pixel is turned back into a strike through the same axis used for drawing, so a
        // touch between two bars picks the nearer strike.
        double strike = xAxe.unTranslate( (int) x - chartRect.left, chartRect.width());
        return nearestBar( strike);
    }

    @Override public boolean onTouchEvent(MotionEvent evt) {
        // The detector sees every event first, so a pinch can start even while dragging is
        // blocked.
        scaleDetector.onTouchEvent( evt);
        // Touches are consumed but ignored when there is no chart, while frozen, during a pinch,
        // or with more than one finger down.
        if (!hasChartData() || chartRect == null || xAxe == null || frozen || evt.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            // A second finger cancels any drag in progress, so a pinch never ends as a bar change.
            if (evt.getPointerCount() > 1) {
                dragIndex = -1;
                dragValue = null;
            }
            return true;
        }
        int act = evt.getActionMasked();
        if (act == MotionEvent.ACTION_DOWN) {
            // A touch picks the nearest bar and highlights it; dragValue stays null, so a tap
            // without movement sends nothing on release.
            dragIndex = barAt( evt.getX());
            dragValue = null;
            highlightIndex = dragIndex;
        } else if (act == MotionEvent.ACTION_MOVE && dragIndex >= 0) {
            // The finger's height is clamped to the chart, so dragging above or below it gives the
            // axis maximum or 0.
            int fromBottom = Math.min( Math.max( chartRect.bottom - (int) evt.getY(), 0), chartRect.height());
            dragValue = yAxe.unTranslate( fromBottom, chartRect.height());
        } else if (act == MotionEvent.ACTION_UP && dragIndex >= 0 && dragValue != null) {
            PdfChartData.PdfBar bar = chartData.bars()[dragIndex];
            // the change carries the strike and the new probability density (probability per strike unit)
            double density = chartData.refStrikeWidth() > 0 ? dragValue / chartData.refStrikeWidth() : dragValue;
            // dragIndex and dragValue are kept, so the dragged value stays on screen while further
            // touches are blocked.
            frozen = true;
            if (callback != null) {
                callback.changed( new PdfChartUserChanges( bar.getStrike(), density, PdfChartUserChanges.PdfModType.BAR));
            }
        } else if (act == MotionEvent.ACTION_CANCEL) {
            dragIndex = -1;
            dragValue = null;
        }
        // Every handled event redraws the chart and asks the overlay to update.
        invalidate();
        updateOverlay();
        return true;
    }

    private void updateOverlay() {
        if (overlay != null) {
            overlay.update();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor( WHITE);
        paint.setStyle( Paint.Style.FILL);
        // A band 1.5 text heights tall is reserved below the chart for the bottom legend.
        int legendHeight = (int) (paint.getTextSize() * 1.5f);
        if (!hasChartData()) {
            // chartRect is cleared so touches and calcHighlightBarData stay off until bars are
            // drawn again.
            chartRect = null;
            String text = loading ? L.getString( R.string.PDF_WAIT) : "";
            canvas.drawText( text, (w - paint.measureText( text)) / 2, h / 2, paint);
            return;
        }
        // Half a strike width is added on each side so the outer bars show in full.
        double min = chartData.strikeMin() - chartData.refStrikeWidth() / 2;
        double max = chartData.strikeMax() + chartData.refStrikeWidth() / 2;
        if (zoom > 1 && chartRect != null && chartRect.width() > 0) {
            // keep the strike under the focus in place
            double focus = min + (max - min) * Math.min( Math.max( zoomFocus / chartRect.width(), 0), 1);
            // Example: range 90 to 110, focus at the chart's middle (strike 100) and zoom 2 give
            // 95 to 105. The focus fraction uses the width from the previous draw.
            min = focus - (focus - min) / zoom;
            max = focus + (max - focus) / zoom;
        }
        // Falls back to 1 when no bar has a positive value, so the axis never has a zero span.
        double yMax = chartData.getPdfAxeMax() * Y_HEADROOM;
        xAxe = new StrikeAxe( min, max);
        yAxe = new ProbabilityAxe( yMax > 0 ? yMax : 1);
        PdfBaseChartPainter painter = new PdfBaseChartPainter( false, getResources(),
                new PdfBaseChartPainter.ChartLayer[] { new BarsLayer( xAxe, yAxe, chartData.bars()) });
        painter.draw( canvas, w, h - legendHeight);
        // Kept for touch mapping and the overlay, which both work in this view's pixels.
        chartRect = painter.chartArea;

        // The last-price line is drawn only when the price lies within the visible, possibly
        // zoomed, strike range.
        if (lastPrice != null && lastPrice >= min && lastPrice <= max) {
            paint.setColor( LAST_PRICE_RED);
            int x = chartRect.left + xAxe.translate( lastPrice, chartRect.width());
            canvas.drawLine( x, chartRect.top, x, chartRect.bottom, paint);
        }
        paint.setColor( WHITE);
        paint.setStyle( Paint.Style.FILL);
        canvas.drawText( bottomLegend, (w - paint.measureText( bottomLegend)) / 2, h - paint.getTextSize() / 3, paint);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged( w, h, oldw, oldh);
        // Posted so the overlay update runs after the current layout pass instead of inside
        // onSizeChanged.
        post( new Runnable() { public void run() { updateOverlay(); } });
    }

    /** market bar in gray, the user's probability in blue, the highlighted bar outlined in yellow */
    private class BarsLayer extends PdfBaseChartPainter.ChartLayer<PdfChartData.PdfBar> {
        BarsLayer(PdfBaseChartPainter.Axe<PdfChartData.PdfBar> x, PdfBaseChartPainter.Axe<PdfChartData.PdfBar> y, PdfChartData.PdfBar[] bars) {
            super( x, y, bars);
        }

        @Override public void paintChartBar(Canvas canvas, Paint paint, int index, PdfChartData.PdfBar bar, Rect barDimension, Rect chartDimensions) {
            // A bar without a strike has no x position and is skipped.
            if (bar.getStrike() == null) {
                return;
            }
            // The gray market bar is always drawn first. The blue bar is painted over it up to the
            // user's value, so a lower user value leaves gray showing above the blue.
            Rect market = barRect( bar, bar.marketPdfAxe() == null ? 0 : bar.marketPdfAxe(), chartDimensions);
            // The one-pixel inset on each side leaves a gap between neighbouring bars.
            paintBar( canvas, paint, market.left + 1, market.top, market.right - 1, market.bottom, MARKET_GRAY);
            boolean custom = bar.customPdfAxe() != null || index == dragIndex && dragValue != null;
            Rect shown = barRect( bar, barValue( index), chartDimensions);
            if (custom) {
                paintBar( canvas, paint, shown.left + 1, shown.top, shown.right - 1, shown.bottom, CHART_BLUE);
            }
            if (index == highlightIndex) {
                // The yellow highlight uses the shown rectangle, so it follows a value while it is
                // being dragged.
                paintBarTop( canvas, paint, shown.left, shown.top, shown.right, shown.bottom, HIGHLIGHT_YELLOW);
            }
        }
    }

    /** strikes along the bottom, labels spaced so they don't overlap */
    private static class StrikeAxe extends PdfBaseChartPainter.Axe<PdfChartData.PdfBar> {
        StrikeAxe(double min, double max) { super( min, max, min, "0.##"); }

        @Override public int measureHeight(Rect chartDimension, Paint paint) {
            return (int) (paint.getTextSize() * 1.4f) + 4;
        }

        @Override public void paintHorizontal(Paint paint, Canvas canvas, PdfChartData.PdfBar[] bars, Rect chart, int x) {
            paint.setColor( WHITE);
            // Labels sit 4 px below the chart, under 4 px tick marks.
            float y = chart.bottom + 4 + paint.getTextSize();
            float nextFree = -Float.MAX_VALUE;
            for (PdfChartData.PdfBar bar : bars) {
                Double strike = bar.getStrike();
                // Strikes outside the visible, possibly zoomed, range get no label.
                if (strike == null || strike < min || strike > max) {
                    continue;
                }
                int pos = chart.left + translate( strike, chart.width());
                String text = formatValue( strike);
                float textW = paint.measureText( text);
                // A label is drawn only if it starts after nextFree and ends before x. nextFree
                // then becomes pos plus the full text width, which leaves a gap. Example: a 40 px
                // label at 100 reserves up to 140, so one at 150 (starting at 130) is skipped,
                // while one at 165 (starting at 145) is drawn.
                if (pos - textW / 2 > nextFree && pos + textW / 2 < x) {
                    canvas.drawText( text, pos - textW / 2, y, paint);
                    canvas.drawLine( pos, chart.bottom, pos, chart.bottom + 4, paint);
                    nextFree = pos + textW;
                }
            }
        }
    }

    /** probability on the left: 0, half and the top of the scale */
    private static class ProbabilityAxe extends PdfBaseChartPainter.Axe<PdfChartData.PdfBar> {
        ProbabilityAxe(double max) { super( 0, max, 0, "0.0%"); }

        @Override public int measureWidth(Rect chartDimension, Paint paint, PdfChartData.PdfBar[] bars) {
            // The axis is the width of the top label plus 25%, as a margin.
            return (int) (paint.measureText( formatValue( max)) * 1.25f);
        }

        @Override public void paintVertical(Paint paint, Canvas canvas, PdfChartData.PdfBar[] bars, Rect chart) {
            paint.setColor( WHITE);
            float half = paint.getTextSize() / 2;
            for (double value : new double[] { 0, max / 2, max }) {
                int pos = chart.bottom - translate( value, chart.height());
                String text = formatValue( value);
                // Labels are right-aligned 4 px left of the chart, and their baseline stays at
                // least one text height below its top so the top label is not clipped.
                canvas.drawText( text, chart.left - paint.measureText( text) - 4, Math.max( pos + half, chart.top + 2 * half), paint);
                canvas.drawLine( chart.left - 3, pos, chart.left, pos, paint);
            }
        }
    }
}
