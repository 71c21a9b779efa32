package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PdfBaseChartPainter$Axe<T> {
    protected static final int DEFAULT_DECIMALS = 4;
    protected final double min;
    protected final double max;
    protected double current;
    protected DecimalFormat format;
    private DecimalFormat plusFormat;

    /**
     * In calcChartArea, true puts the x axis at the bottom and the y axis at the left. False puts
     * them at the top and right.
     */
    public boolean type() {
        return true;
    }

    public int measureHeight(Rect chartDimension, Paint paint) {
        return 0;
    }

    public int measureWidth(Rect chartDimension, Paint paint, T[] bars) {
        return 0;
    }

    public void paintHorizontal(Paint paint, Canvas canvas, T[] bars, Rect chartDimensions, int x) {}

    public void paintVertical(Paint paint, Canvas canvas, T[] bars, Rect chartDimensions) {}

    public PdfBaseChartPainter$Axe(double min, double max, double current, String format) {
        super();
        this.min = min;
        this.max = max;
        this.current = current;
        setFormat(format);
    }

    public void setFormat(String f) {
        // Locale.US symbols keep '.' as the decimal separator whatever the device locale is.
        this.format = new DecimalFormat( f, new DecimalFormatSymbols(Locale.US) );
        this.plusFormat = (DecimalFormat) this.format.clone();
        // Allows one fraction digit more than the minimum of the base format. For example, "0.00"
        // allows up to 3 digits.
        this.plusFormat.setMaximumFractionDigits(this.plusFormat.getMinimumFractionDigits() + 1);
    }

    /**
     * Inverse of translate: maps pixel offset c in [0, range] linearly onto [min, max]. Example:
     * min 0, max 200, range 100, c 25 gives 50.0.
     */
    public double unTranslate(int c, int range) {
        double v = this.min + (double)c/(double)range*(this.max-this.min);
        return v;
    }

    public int translate(Double x, int range) {
        // A null x yields min truncated to int, not a scaled offset.
        if (x == null) {
            return (int)this.min;
        }
        // Truncates toward zero. Example: min 100, max 200, range 400, x 150 gives 200.
        int i = (int)((double)range/(this.max - this.min)*(x - this.min));
        return i;
    }

    protected String formatValue(double val) { return this.format.format(val); }

    public String formatPlus(double val) { return this.plusFormat.format(val); }
}
