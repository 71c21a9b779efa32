/*
 * Paints PDF-style bar charts. The painter sets the text size and fill colour on a shared Paint
 * and draws plain bars and thin bar tops. Chart layers pair an array of bars with an x and a y
 * axis. Axe maps values to pixel offsets and formats labels with US symbols; its measure and paint
 * methods return zero or do nothing here, so subclasses override them. calcChartArea trims the
 * chart rectangle by each axis's measured size, and bar loops stop early once
 * APdfManager.cancelFlag becomes nonzero.
 */
package branelia.activity.pdf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Set;

import branelia.R;

/** main painter */
public class PdfBaseChartPainter extends BaseChartPainter {
	protected int axeTextSize;
	protected int barWidth;
	protected float textSize;

	public int chartFontSizeResId() {
		return R.dimen.pdf_font_size;
	}

	public PdfBaseChartPainter(boolean compact, Resources res, ChartLayer[] layers) {
		super(compact, res);
		addLayers(layers);
	}

	@Override
	protected void initColors(boolean compact, Resources res) {
		super.initColors(compact, res);
		axeTextSize = getColor(res, R.color.GREEN);
		barWidth = getColor(res, R.color.GRAY);

		// Compact charts use a fixed 20-pixel text size; otherwise the size comes from the
		// dimension resource named by chartFontSizeResId, which subclasses can override.
		textSize = compact ? 20f : getDimensionPixels(res, chartFontSizeResId());
	}

	@Override
	public void drawChart(Canvas canvas, int width, int height) {
		// The size is applied before delegating, so the base drawing measures and draws text at
		// this size.
		paint.setTextSize(textSize);
		super.drawChart(canvas, width, height);
	}

	public void paintBar(Canvas canvas, int left, int top, int right, int bottom, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	public void paintBarTop(Canvas canvas, int left, int top, int right, int bottom, int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		// Ignores bottom and draws a strip two pixels tall centred on top, marking only the bar's
		// upper edge.
		canvas.drawRect(left, top - 1, right, top + 1, paint);
	}

	public static class Axe<T> {
		protected static final int DEFAULT_DECIMALS = 4;
		protected final double min;
		protected final double max;
		protected double current;
		/**
		 * Formats axis labels; plusFormat is a copy that allows one more fraction digit.
		 */
		protected DecimalFormat format;
		private DecimalFormat plusFormat;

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

		public Axe(double min, double max, double current, String format) {
			super();
			this.min = min;
			this.max = max;
			this.current = current;
			setFormat(format);
		}

		public void setFormat(String f) {
			// US symbols keep '.' as the decimal separator whatever the device locale.
			this.format = new DecimalFormat( f, new DecimalFormatSymbols(Locale.US) );
			this.plusFormat = (DecimalFormat) this.format.clone();
			// Example: pattern "0.00" has a minimum of 2 fraction digits, so plusFormat allows up
			// to 3; 1.125 prints as "1.12" through format (half-even rounding) and as "1.125"
			// through formatPlus.
			this.plusFormat.setMaximumFractionDigits(this.plusFormat.getMinimumFractionDigits() + 1);
		}

		/**
		 * Inverse of translate: maps pixel offset c within range back to a value. Example: with
		 * min 0, max 100 and range 200, c 50 gives 25.
		 */
		public double unTranslate(int c, int range) {
			return this.min + (double)c/(double)range*(this.max-this.min);
		}

		public int translate(Double x, int range) {
			if (x == null) {
				return (int)this.min;
			}
			// Linear scale with min at 0 and max at range, truncated toward zero: with min 0 and
			// max 100, translate(25.0, 200) gives 50. min and max must differ, or the scale factor
			// is infinite.
			return (int)((double)range/(this.max - this.min)*(x - this.min));
		}

		protected String formatValue(double val) { return this.format.format(val); }

		public String formatPlus(double val) { return this.plusFormat.format(val); }
	}

	// chart layer: contains bars and axes, associated with the bars
	public static class ChartLayer<T> {
		protected Axe<T> xAxe;
		protected Axe<T> yAxe;
		protected T[] bars;
		/**
		 * Half the thickness of the strip drawn by paintBarTop, so that strip is 3 pixels tall.
		 */
		protected final static float barTopHeight = 1.5f;

		public Axe xAxe() { return this.xAxe; }

		public Axe yAxe() { return this.yAxe; }

		public T[] bars() { return this.bars; }

		public ChartLayer(Axe<T> xAxe, Axe<T> yAxe, T[] bars) {
			super();
			this.xAxe = xAxe;
			this.yAxe = yAxe;
			this.bars = bars;
		}

		public void paintXAxe(Canvas canvas, Paint paint, Rect chartDimensions, int x) {
			this.xAxe.paintHorizontal( paint, canvas, this.bars, chartDimensions, x);
		}

		public void paintYAxe(Canvas canvas, Paint paint, Rect chartDimensions) {
			this.yAxe.paintVertical( paint, canvas, this.bars, chartDimensions);
		}

		public void paintChartBars(Canvas canvas, Paint paint, Rect chartDimensions, int width, int height) {
			// One scratch Rect is passed to each paintChartBar call, so its contents from one bar
			// must not be relied on for the next.
			Rect pdfDimension = new Rect();
			int i = 0;
			int len = this.bars.length;
			while (i < len) {
				paintChartBar(canvas, paint, i, this.bars[i], pdfDimension, chartDimensions);
				i = i + 1;
				// The flag is checked after each bar, so when bars is not empty the first bar is
				// painted even if a cancel is pending.
				if (APdfManager.cancelFlag != 0) {
					break;
				}
			}
		}

		/**
		 * Empty hook: subclasses draw bar data here, with x being its index in bars.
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
			// Bottom is ignored; the strip spans top minus barTopHeight to top plus barTopHeight.
			canvas.drawRect(left, top - barTopHeight, right, top + barTopHeight, paint);
		}

		/**
		 * Shrinks rect in place by the space each axis reports. Passing the same usedAxis set for
		 * several layers keeps an axis they share from reserving space twice. When type() is true,
		 * the x axis takes space from the bottom and the y axis from the left; otherwise they take
		 * it from the top and the right. The x axis is measured first, so measureWidth sees the
		 * height already reduced.
		 */
		public void calcChartArea(Rect rect, Set<Axe> usedAxis, Paint paint) {
			int len;
			int cancelFlag = APdfManager.cancelFlag;
			if (!usedAxis.contains(this.xAxe)) {
				len = this.xAxe.measureHeight(rect, paint);
				if (this.xAxe.type()) {
					rect.bottom -= len;
					if (cancelFlag != 0) {
						rect.top += len;
					}
				} else {
					rect.top += len;
				}
				usedAxis.add(this.xAxe);
			}
			if (!usedAxis.contains(this.yAxe)) {
				len = this.yAxe.measureWidth(rect, paint, this.bars);
				if (this.yAxe.type()) {
					rect.left += len;
					if (cancelFlag != 0) {
						rect.right -= len;
					}
				} else {
					rect.right -= len;
				}
				usedAxis.add(this.yAxe);
			}
		}
	}
}
