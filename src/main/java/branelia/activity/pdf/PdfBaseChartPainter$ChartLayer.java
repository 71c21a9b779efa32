package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Set;

// chart layer: contains bars and axes, associated with the bars
public class PdfBaseChartPainter$ChartLayer<T> {
    protected PdfBaseChartPainter$Axe<T> xAxe;
    protected PdfBaseChartPainter$Axe<T> yAxe2;
    protected T[] bars;
    /**
     * Half-height of the bar-top marker; the marker spans twice this, 3 pixels.
     */
    protected final static float barTopHeight = 1.5f;

    public PdfBaseChartPainter$Axe xAxe() { return this.xAxe; }

    public PdfBaseChartPainter$Axe yAxe() { return this.yAxe2; }

    public T[] bars() { return this.bars; }

    public PdfBaseChartPainter$ChartLayer(PdfBaseChartPainter$Axe<T> xAxe, PdfBaseChartPainter$Axe<T> yAxe, T[] bars) {
        super();
        this.xAxe = xAxe;
        this.yAxe2 = yAxe;
        this.bars = bars;
    }

    public void paintXAxe(Canvas canvas, Paint paint, Rect chartDimensions, int x) {
        this.xAxe.paintHorizontal( paint, canvas, this.bars, chartDimensions, x);
    }

    public void paintYAxe(Canvas canvas, Paint paint, Rect chartDimensions) {
        this.yAxe2.paintVertical( paint, canvas, this.bars, chartDimensions);
    }

    /**
     * Paints bars in array order, passing the index as x, and reuses one Rect for every bar. Stops
     * after the current bar once APdfManager.cancelFlag is nonzero, so at least one bar is painted
     * if any exist.
     */
    public void paintChartBars(Canvas canvas, Paint paint, Rect chartDimensions, int width, int height) {
        Rect pdfDimension = new Rect();
        int i = 0;
        int len = this.bars.length;
        while (i < len) {
            paintChartBar(canvas, paint, i, this.bars[i], pdfDimension, chartDimensions);
            i = i + 1;
            if (APdfManager.cancelFlag != 0) {
                break;
            }
        }
    }

    /**
     * Paints nothing here; subclasses draw each bar.
     */
    public void paintChartBar(Canvas canvas, Paint paint, int x, T data, Rect barDimension, Rect chartDimensions) {}

    public static void paintBar(Canvas canvas, Paint paint, int left, int top, int right, int bottom, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public static void paintBarTop(Canvas canvas, Paint paint, int left, int top, int right, int bottom, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // Float coordinates let the marker extend 1.5 pixels above and below top.
        canvas.drawRect(left, top - barTopHeight, right, top + barTopHeight, paint);
    }

    /**
     * Shrinks rect in place by the space each axis needs. usedAxis keeps an axis shared by several
     * layers from reserving space twice, so the same set must be passed for every layer.
     */
    public void calcChartArea(Rect rect, Set<PdfBaseChartPainter$Axe> usedAxis, Paint paint) {
        int len;
        int cancelFlag = APdfManager.cancelFlag;
        if (!usedAxis.contains(this.xAxe)) {
            len = this.xAxe.measureHeight(rect, paint);
            if (this.xAxe.type()) {
                // With a nonzero cancelFlag, the same height is also taken from the top.
                rect.bottom -= len;
                if (cancelFlag != 0) {
                    rect.top += len;
                }
            } else {
                rect.top += len;
            }
            usedAxis.add(this.xAxe);
        }
        if (!usedAxis.contains(this.yAxe2)) {
            len = this.yAxe2.measureWidth(rect, paint, this.bars);
            if (this.yAxe2.type()) {
                rect.left += len;
                // With a nonzero cancelFlag, the same width is also taken from the right.
                if (cancelFlag != 0) {
                    rect.right -= len;
                }
            } else {
                rect.right -= len;
            }
            usedAxis.add(this.yAxe2);
        }
    }
}
