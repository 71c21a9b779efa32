/*
 * Renders a performance chart into an ARGB bitmap. paintChart parses each point's two numeric
 * strings, tracks their ranges and joins consecutive parsed points into line segments. The
 * segments, an x axis built from the strike range and a y axis built from the performance range go
 * into one chart layer, which a painter draws under a caption. Segments are green above zero and
 * red below it, and a segment that crosses zero is split at the crossing. Axis labels are drawn
 * only where they do not overlap earlier ones, and findZeroCrossingLine marks the turning segment
 * for both the y axis and the layer.
 */
package branelia.activity.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import pdf.PdfPerformanceReply;

import branelia.R;
import branelia.shared.i18n.L;

import utils.S;

public class PdfPerformanceChart {
	public static final float LINE_WEIGHT = 2;
	
	public static final int LINE_GREEN = PdfChartView.argbColor( 0, 216, 7);
	public static final int GRAY = PdfChartView.argbColor( 64, 64, 64);
	public static final int LINE_RED = PdfChartView.argbColor( 252, 0, 51);
	public static final int CAPTION_GRAY = PdfChartView.argbColor( 155, 155, 155);
	public static final int ORANGE = PdfChartView.argbColor(255, 127, 39);
	
	/**
	 * Read once when the class initializes and shared by axis labels, the caption and paintString.
	 */
	private static int textSize = L.getDimensionPixels( R.dimen.pdf_perf_text_size );
	static int getTextSize() { return textSize; }

	public static Bitmap paintChart( int nWidth, int nHeight, PdfPerformanceReply reply) {
		// The cancel flag is sampled once here, so a cancel raised later does not stop these
		// loops. If it is already set, each loop stops after its first pass.
		int cancel = APdfManager.cancelFlag;

		String title = reply.scannerType().caption();
		List<PdfPerformanceReply.PerformancePoint> pts = reply.points();
		int count = pts.size();
		List<Double> listStrike = new ArrayList<>(count);
		List<Double> listPerf = new ArrayList<>(count);
		double minStrike = Double.MAX_VALUE, maxStrike = Double.MIN_VALUE;
		double minPerf = Double.MAX_VALUE, maxPerf = -Double.MAX_VALUE / 4;
		NumberFormat numFormat = NumberFormat.getInstance(Locale.US);
		for( int i = 0; i < count; i++) {
			PdfPerformanceReply.PerformancePoint pt = pts.get(i);
			// Strike is read from the point's y text and performance from its x text. Points with
			// a missing string are skipped and unparseable ones are logged and skipped, so both
			// lists stay the same length and aligned by index.
			String strikeStr = pt.y();
			String perfStr = pt.x();

			if (S.isNotNull(strikeStr) && S.isNotNull(perfStr)) {
				try {
					// US locale parsing treats ',' as grouping and '.' as the decimal point, so
					// "1,234.5" gives 1234.5.
					double strike = numFormat.parse(strikeStr).doubleValue();
					double perf = numFormat.parse(perfStr).doubleValue();
					listStrike.add(strike);
					minStrike = Math.min(minStrike, strike);
					maxStrike = Math.max(maxStrike, strike);

					listPerf.add(perf);
					minPerf = Math.min(minPerf, perf);
					maxPerf = Math.max(maxPerf, perf);
				} catch (ParseException e) {
					S.err("unable parse strike='" + strikeStr + "'" + " or perf='" + perfStr + "'");
				}
			}
			if( cancel != 0) {
				break;
			}
		}
		// n parsed points give n-1 segments, each joining neighbours. For example, 4 points give
		// segments 0-1, 1-2 and 2-3.
		int lnCount = listStrike.size();
		PerformanceXAxe xAxe = new PerformanceXAxe( minStrike, maxStrike);
		PerformanceYAxe yAxe = new PerformanceYAxe( minPerf, maxPerf);
		// Math.max keeps the size at 0 rather than -1 when nothing parsed.
		PerformanceLine[] lns = new PerformanceLine[ Math.max( lnCount - 1, 0)];
		for( int i = 0; i < lnCount - 1; i++) {
			lns[i] = new PerformanceLine( listStrike.get(i), listPerf.get(i), listStrike.get(i + 1), listPerf.get(i + 1));
			if( cancel != 0) {
				break;
			}
		}
		PerformanceChartLayer layer = new PerformanceChartLayer( xAxe, yAxe, lns);
		PdfBaseChartPainter painter = new PerformanceChartPainter( title, new PdfBaseChartPainter.ChartLayer[] {layer});

		// ARGB_8888 has an alpha channel, which the painter's clearArea relies on to start from a
		// fully transparent image.
		Bitmap res = Bitmap.createBitmap( nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( res);
		painter.draw( canvas, nWidth, nHeight);

		return res;
	}
	
	/**
	 * Draws white text, centred horizontally, on a transparent bitmap of the given size, splitting
	 * it through paintStr when it is too wide.
	 */
	public static Bitmap paintString(int nWidth, int nHeight, String text) {
		Bitmap res = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas( res);
		Paint textPaint = new Paint();
		textPaint.setAntiAlias( true);
		textPaint.setColor( PdfChartView.WHITE);
		textPaint.setStyle( Paint.Style.FILL);
		textPaint.setTextSize( textSize);

		// This is the text baseline. For example, a height of 100 and a text size of 20 put it at
		// 40.
		int y =  ( nHeight - textSize) / 2;
		paintStr( nWidth, text, canvas, textPaint, y);

		return res;
	}
	
	// splits too wide text at a space near the middle and paints the halves one above the other
	public static void paintStr( int nWidth, String str, Canvas canvas, Paint textPaint, int y) {
		int cancel = APdfManager.cancelFlag;

		// The width is truncated to whole pixels. Text that fits falls straight through to the
		// single centred draw at the end.
		int textWidth = (int) textPaint.measureText( str);
		if( textWidth > nWidth) {
			// Searches for the first space at or after the middle, then for the last space before
			// it. For example, "Long call spread" (length 16) splits at index 9 into "Long call"
			// and "spread".
			int spPos = str.indexOf( ' ', str.length() / 2);
			if( spPos == -1) {
				spPos = str.lastIndexOf( ' ', str.length() / 2);
			}
			// With no space at all, the text is drawn once, centred, so its start lies left of 0
			// when it is wider than nWidth.
			if( spPos == -1) {
				canvas.drawText( str, ( nWidth - textWidth) / 2, y, textPaint);
				if( cancel != 0) {
					paintStr( nWidth, str.substring( 0, spPos), canvas, textPaint, y - textSize / 2);
					spPos++;
					paintStr( nWidth, str.substring( spPos), canvas, textPaint, y + textSize / 2);
				}
			}
			else {
				// Each half recurses, so it can split again. Halves are placed half a text size
				// above and below y.
				paintStr( nWidth, str.substring( 0, spPos), canvas, textPaint, y - textSize / 2);
				// Skips the space itself so the second half does not start with it.
				spPos++;
				paintStr( nWidth, str.substring( spPos), canvas, textPaint, y + textSize / 2);
				return;
			}
			if( cancel != 0) {
				return;
			}
		}
		canvas.drawText( str, ( nWidth - textWidth) / 2, y, textPaint);
	}
	
	// returns the first non-flat line after which the slope direction changes
	static PerformanceLine findZeroCrossingLine( PerformanceLine[] line) {
		int cancel = APdfManager.cancelFlag;

		int lnCount = line.length;
		List<PerformanceLine> lines = new ArrayList<>( lnCount);
		// Flat segments are dropped first, so a plateau between a rise and a fall does not hide
		// the turn.
		for( int j = 0; j < lnCount; j++) {
			PerformanceLine perfLine = line[j];
			if( perfLine.getStartY() != perfLine.getEndY()) {
				lines.add( perfLine);
			}
			if( cancel != 0) {
				break;
			}
		}

		lnCount = lines.size();
		// Compares the rising or falling direction of neighbouring segments. For example, with up,
		// up, down the second segment is returned, and its end is the peak.
		for( int i = 0; i < lnCount - 1; i++) {
			PerformanceLine p1 = lines.get(i);
			boolean firstSign = p1.getEndY() > p1.getStartY();
			PerformanceLine p2 = lines.get( i + 1);
			boolean secondSign = p2.getEndY() > p2.getStartY();
			if( firstSign != secondSign) {
				return p1;
			}
			if( cancel != 0) {
				break;
			}
		}
		// Null when fewer than two non-flat segments remain or when all of them go the same way.
		return null;
	}

	/**
	 * One chart segment in data units, with x as strike and y as performance. Pixel conversion
	 * happens only in the axes.
	 */
	static class PerformanceLine {
		private double startX;
		private double startY;
		private double endX;
		private double endY;

		double getStartY() { return startY; }
		double getEndY() { return endY; }
		double getEndX() { return endX; }
		double getStartX() { return startX; }

		protected PerformanceLine( double strike1, double perf1, double strike2, double perf2) {
			startX = strike1;
			startY = perf1;
			endX = strike2;
			endY = perf2;
		}
	}

	static class PerformanceXAxe extends PdfBaseChartPainter.Axe<PerformanceLine> {
		private DecimalFormat decimalFormat;

		protected PerformanceXAxe( double startValue, double endValue) {
			super( startValue, endValue, 5, "0");
		}

		@Override
		public void setFormat( String pattern) {
			super.setFormat( pattern);

			// Labels use this clone, which allows two more fraction digits than the pattern's
			// minimum. With pattern "0" the minimum is 0, so 12.5 prints as "12.5".
			decimalFormat = (DecimalFormat) format.clone();
			decimalFormat.setMaximumFractionDigits( decimalFormat.getMinimumFractionDigits() + 2);
		}

		@Override
		public int measureHeight( Rect bounds, Paint paint) {
			float gap = 4;
			// Height of the label strip: 4 px of gap plus 1.1 text heights. A text size of 20
			// gives 26.
			return (int) (gap + 1.1f * PdfPerformanceChart.getTextSize());
		}

		// labels go to the zero crossings first, then to the chart ends, then to each line start
		@Override
		public void paintHorizontal( Paint paint, Canvas canvas, PerformanceLine[] lines, Rect chartBounds, int width) {
			int cancel = APdfManager.cancelFlag;

			// Label baseline, one text height below a 4 px gap under the chart.
			float height = chartBounds.bottom + 4 + paint.getTextSize();

			int lnCount = lines.length;
			// Rectangles of labels already drawn. Earlier calls win any overlap, so the call order
			// sets label priority.
			ArrayList<RectF> bounds = new ArrayList<>();
			for( int i = 0; i < lnCount; i++) {
				PerformanceLine line = lines[i];
				double perfStart = line.getStartY();
				double perfEnd = line.getEndY();
				// Only strict sign changes count here. A segment that merely touches zero at one
				// end gets no crossing label.
				if( perfStart > 0 && perfEnd < 0 || perfStart < 0 && perfEnd > 0) {
					double scanPoint = calcZeroStrike( line); 
					paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, scanPoint, false);
				}
				if( cancel != 0) {
					break;
				}
			}

			// The chart ends are passed with rollVal set, so they are shifted inward instead of
			// dropped at the edges.
			if( lnCount > 1) {
				PerformanceLine leftLine = lines[0];
				PerformanceLine rightLine = lines[lnCount - 1];
				double left = leftLine.getStartX();
				double right = rightLine.getEndX();

				// Swaps the ends when strikes run in descending order, so left is always the
				// smaller value.
				if( left > right) {
					left = rightLine.getEndX();
					right = leftLine.getStartX();
				}

				paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, left, true);
				paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, right, true);
			}

			// Only segment starts are labelled here. The last segment's end is labelled only
			// through the right-end pass.
			for( int i = 0; i < lnCount; i++) {
				PerformanceLine line = lines[i];
				paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, line.getStartX(), false);
				if( cancel != 0) {
					break;
				}
			}
		}

		/**
		 * Draws one x label centred under point_ with a 4 px tick. The label is skipped if it
		 * would leave the canvas or overlap a recorded label.
		 */
		public void paintLabelIfFit( Paint paint, Canvas canvas, float height, List<RectF> bounds, Rect chartBounds, int width, double point_, boolean rollVal) {
			int cancel = APdfManager.cancelFlag;

			int canvasW = chartBounds.width();
			int x0 = chartBounds.left;
			int y = chartBounds.bottom;
			int x = x0 + translate( point_, canvasW);

			String text = decimalFormat.format( point_);
			float txWidth = paint.measureText( text);
			float startX = x - txWidth / 2;
			float fontSize = paint.getTextSize();
			float border = fontSize / 4;

			// With rollVal, a label starting inside the border (a quarter of the text size) is
			// pushed right to it. Otherwise a label starting at or left of 0 is dropped.
			if( startX < border && rollVal) {
				startX = border;
			}
			if( startX <= 0) {
				return;
			}

			float endX = startX + txWidth;
			// The right edge is checked against the full width passed in, not the chart width.
			// With rollVal the label is pulled left to end at width minus the border.
			if( endX > (width - border) && rollVal) {
				endX = width - border;
				startX = endX - txWidth;
			}
			if( endX >= width) {
				return;
			}

			float label = fontSize / 3;

			// Padded by a third of the text size on each side and spanning from the chart bottom
			// to the baseline, so neighbouring labels keep a gap.
			RectF myRect = new RectF(startX - label, y, endX + label, height);
			boolean intersects = false;
			// The scan stops at the first overlap found.
			for( RectF rect : bounds) {
				if( RectF.intersects( rect, myRect)) {
					intersects = true;
					if( cancel == 0) {
						break;
					}
				}
				if( cancel != 0) {
					break;
				}
			}
			if( !intersects) {
				bounds.add( myRect);

				paint.setColor( PdfChartView.WHITE);
				canvas.drawText(  text, startX, height, paint); 

				int xPos = Math.round( x);
				canvas.drawLine( xPos, y, xPos, y + 4, paint);
			}
		}

		public static double calcZeroStrike(PerformanceLine line) {
			double strikeStart = line.getStartX();
			double strikeEnd = line.getEndX();
			double perfStart = line.getStartY();
			double perfEnd = line.getEndY();

			double perfStartAbs = Math.abs( perfStart);
			double perfEndAbs = Math.abs( perfEnd);
			// Linear interpolation puts zero at the fraction |start|/(|start|+|end|) of the strike
			// span. Strikes 100 to 110 with performance -2 to 3 give 100 + 0.4*10 = 104. Callers
			// pass only segments that change sign, so the sum is non-zero.
			return strikeStart + (perfStartAbs / (perfStartAbs + perfEndAbs)) * (strikeEnd - strikeStart);
		}
	}

	static class PerformanceYAxe extends PdfBaseChartPainter.Axe<PerformanceLine> {
		/**
		 * Extra label-column width, as a share of the widest label.
		 */
		private static float paddingRatio = 0.25f;

		private List<Double> values;
		private int extraWidth;
		private int verticalInset;

		public PerformanceYAxe( double minValue, double maxValue) {
			super( minValue, maxValue, 1, "0");
		}

		@Override
		public boolean type() { return false; }

		@Override
		public int measureWidth( Rect bounds, Paint paint, PerformanceLine[] lines) {
			// values is rebuilt here, so measureWidth must run before paintVertical reads it. The
			// same call sets verticalInset, which translate depends on.
			values = buildValues( lines);

			int maxWidth = 0;
			paint.setTextSize( PdfPerformanceChart.getTextSize());
			// Half the text size. A size of 20 gives an inset of 10 px at the top and bottom.
			verticalInset = (int) paint.getTextSize() / 2;
			for( double value : values) {
				String strVal = formatValue( value);
				int width = (int) paint.measureText( strVal);

				maxWidth = Math.max( maxWidth, width);
				if( APdfManager.cancelFlag != 0) {
					break;
				}
			}
			// A widest label of 40 px adds 10 px, so the method returns 50.
			extraWidth = (int) (maxWidth * paddingRatio);

			return maxWidth + extraWidth;
		}

		/**
		 * The order sets label priority: the turning level first, then 0, min and max. Exact
		 * Double equality skips repeats of 0, min and max.
		 */
		public List<Double> buildValues( PerformanceLine[] lines) {
			List<Double> result = new ArrayList<>();
			PerformanceLine zeroLine = PdfPerformanceChart.findZeroCrossingLine( lines);
			if( zeroLine != null) {
				result.add( zeroLine.getEndY());
			}
			result.add( 0.0);
			if( !result.contains( min)) {
				result.add( min);
			}
			if( !result.contains( max)) {
				result.add( max);
			}
			return result;
		}

		// keeps half a text line free at the top and bottom of the axis
		@Override
		public int translate( Double value, int range) {
			return verticalInset + super.translate( value, range - 2 * verticalInset);
		}

		@Override
		public double unTranslate( int c, int range) {
			// Reverses translate by removing the inset before handing the reduced range to the
			// base axis. With a range of 200 and an inset of 10, the base axis sees 180.
			return super.unTranslate( c - verticalInset, range - 2 * verticalInset);
		}

		@Override
		public void paintVertical( Paint paint, Canvas canvas, PerformanceLine[] lines, Rect chartBounds) {
			int cancel = APdfManager.cancelFlag;

			float lineHeight = paint.getTextSize();
			float halfHeight = lineHeight / 2;
			int x0 = chartBounds.right;
			int y = chartBounds.bottom;

			int canvasH = chartBounds.height();

			// Labels start right of the chart, after the padding column computed in measureWidth.
			int x = x0 + extraWidth;
			List<Rect> bounds = new ArrayList<>();
			paint.setColor( PdfChartView.WHITE);

			for(double value : values) {
				String text = formatValue( value);

				// Pixel y grows downward, so the axis offset is subtracted from the chart bottom.
				int yPos = y - translate( value, canvasH);

				// The collision box is 100 px wide and one text height tall, centred on the value.
				// A later value that overlaps an earlier one is skipped.
				Rect myRect = new Rect( x, (int) (yPos - halfHeight), x + 100, (int) (yPos + halfHeight));
				boolean intersects = false;
				for( Rect rect : bounds) {
					if( Rect.intersects( rect, myRect)) {
						intersects = true;
						if( cancel == 0) {
							break;
						}
					}
					if( cancel != 0) {
						break;
					}
				}
				if( !intersects) {
					bounds.add( myRect);

					// Shifts the baseline so the glyphs sit roughly centred on the tick.
					canvas.drawText( text, x, yPos + halfHeight - lineHeight * 0.2f, paint);

					// A 4 px tick running right from the chart's right edge.
					canvas.drawLine( x0, yPos, x0 + 4, yPos, paint);
				}

				if( cancel != 0) {
					break;
				}
			}
		}

	}

	static class PerformanceChartLayer extends PdfBaseChartPainter.ChartLayer<PerformanceLine> {
		protected PerformanceChartLayer( PdfBaseChartPainter.Axe xAxe, PdfBaseChartPainter.Axe yAxe, PerformanceLine[] lines) {
			super( xAxe, yAxe, lines);
		}

		@Override 
		public void calcChartArea(Rect chartBounds, Set<PdfBaseChartPainter.Axe> visibleSet, Paint paint) {
			// Widens the left margin by a dimension resource before the base class computes the
			// chart area.
			chartBounds.left += L.getDimensionPixels( R.dimen.pdf_perf_chart_offset);
			super.calcChartArea( chartBounds, visibleSet, paint);
		}

		@Override
		public void paintChartBars( Canvas canvas, Paint paint, Rect chartBounds, int chartWidth, int chartHeight) {
			// save and restore cover the canvas state only, not the Paint. That is why the stroke
			// width is reset to 1 by hand after the segments are drawn.
			canvas.save();
			paint.setStrokeWidth( PdfPerformanceChart.LINE_WEIGHT);
			paint.setStyle( Paint.Style.STROKE);
			super.paintChartBars( canvas, paint, chartBounds, chartWidth, chartHeight);
			paint.setStrokeWidth( 1);
			canvas.restore();

			int area = chartBounds.height();
			int x = chartBounds.left;
			int y = chartBounds.bottom;

			// zero level line
			paint.setColor( PdfPerformanceChart.GRAY);
			// Gray horizontal line across the chart at performance 0.
			y -= yAxe.translate(0.0, area);
			canvas.drawLine( x, y, chartBounds.right, y, paint);

			// A second gray line runs from the turning segment's end point to the right edge,
			// marking the level reached at the turn.
			PerformanceLine zeroCrossedLine = PdfPerformanceChart.findZeroCrossingLine( bars);
			if( zeroCrossedLine != null) {
				double yZero = zeroCrossedLine.getEndX();
				double yTop = zeroCrossedLine.getEndY();

				int width = chartBounds.width();
				int height = chartBounds.height();
				x = chartBounds.left + xAxe.translate( yZero, width);
				y = chartBounds.bottom - yAxe.translate( yTop, height);

				canvas.drawLine( x, y, chartBounds.right, y, paint);
			}
		}

		@Override
		public void paintChartBar( Canvas canvas, Paint paint, int index, PerformanceLine line, Rect barBounds, Rect chartBounds) {
			int x = chartBounds.left;
			int y = chartBounds.bottom;
			int width = chartBounds.width();
			int height = chartBounds.height();

			double x1 = line.getStartX();
			double x2 = line.getEndX();
			double y1 = line.getStartY();
			double y2 = line.getEndY();

			// Both ends lie strictly on one side of zero, or both are exactly 0, so the segment is drawn
			// in a single colour. A single end exactly at 0 goes to the split branch.
			if( y1 > 0 && y2 > 0 || y1 < 0 && y2 < 0 || y1 == 0 && y2 == 0) {
				paintLine( canvas, paint, chartBounds, x1, x2, y1, y2);
			}
			else {
				// the line crosses zero: split it at the zero point and mark that point
				double y1Abs = Math.abs( y1);
				// The same interpolation as calcZeroStrike. The division is reached only when one
				// end is non-zero, so it is never 0/0.
				double xZero = x1 + (y1Abs) / (y1Abs + Math.abs(y2)) * (x2 - x1);

				// Each half gets its own colour from paintLine's average. With -2 to 3, the first
				// half averages -1 (red) and the second 1.5 (green).
				paintLine( canvas, paint, chartBounds, x1, xZero, y1, 0);
				paintLine( canvas, paint, chartBounds, xZero, x2, 0, y2);

				paint.setColor( PdfPerformanceChart.GRAY);
				x += xAxe.translate( xZero, width);
				y -= yAxe.translate( 0.0, height);
				// Gray tick from the zero level down to the bottom of the chart.
				canvas.drawLine( Math.round(x), y, Math.round(x), chartBounds.bottom, paint);
			}
		}

		/**
		 * Maps one segment to pixels and draws it. The colour comes from the mean of the two y
		 * values, with exactly 0 counting as green.
		 */
		public void paintLine(Canvas canvas, Paint paint, Rect chartBounds, double x1, double x2, double y1, double y2) {
			int width = chartBounds.width();
			int x = chartBounds.left + xAxe.translate( x1, width);
			int xEnd = chartBounds.left + xAxe.translate( x2, width);

			int height = chartBounds.height();
			int y = chartBounds.bottom;
			int yStart = y - yAxe.translate( y1, height);
			int yEnd = y - yAxe.translate( y2, height);

			double avgY = (y1 + y2) / 2;
			if( avgY < 0) {
				paint.setColor( PdfPerformanceChart.LINE_RED);
			}
			else {
				paint.setColor( PdfPerformanceChart.LINE_GREEN);
			}

			canvas.drawLine( x, yStart, xEnd, yEnd, paint);
		}

	}

	static class PerformanceChartPainter extends PdfBaseChartPainter {
		private final Paint clearPaint;

		private final String caption;

		protected PerformanceChartPainter( String title, PdfBaseChartPainter.ChartLayer[] layers) {
			super( false, null, layers);

			clearPaint = new Paint();
			clearPaint.setAntiAlias( true);
			// Under CLEAR mode the drawn rectangle leaves every pixel fully transparent, whatever
			// colour is set.
			clearPaint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR));
			clearPaint.setColor( 0x80FF6464);
			clearPaint.setStyle( Paint.Style.FILL);

			caption = title;
		}

		@Override
		public int chartFontSizeResId() {
			return R.dimen.pdf_perf_text_size;
		}

		@Override
		protected void clearArea(Canvas canvas, int nWidth, int nHeight) {
			canvas.drawRect( 0, 0, nWidth, nHeight, clearPaint);
		}

		@Override
		protected void drawBorder( Canvas canvas) {
			// Draws a black stroked outline around the computed chart area.
			paint.setStyle( Paint.Style.STROKE);
			paint.setColor( PdfChartView.BLACK);
			canvas.drawRect( chartArea, paint);
		}

		@Override
		public void drawChart(Canvas canvas, int nWidth, int nHeight) {
			// The caption is drawn after the base chart so it sits on top, inside the top-left
			// corner. It is indented 0.3 text sizes with its baseline one text height down.
			super.drawChart( canvas, nWidth, nHeight);
			if( S.isNotNull( caption)) {
				paint.setTextSize( PdfPerformanceChart.getTextSize());
				paint.setStyle( Paint.Style.FILL);
				paint.setColor( PdfPerformanceChart.CAPTION_GRAY);

				int y = chartArea.top;
				int x = chartArea.left;

				int textHeight = (int) paint.getTextSize();
				canvas.drawText( caption, x + PdfPerformanceChart.getTextSize() * 0.3f, y + textHeight, paint);
			}
		}

		@Override
		protected void paintLayer(Canvas canvas, PdfBaseChartPainter.ChartLayer layer, Set paintedAxes, int nWidth, int nHeight) {
			// Resets the text size before each layer so axis measurement and labels use the chart
			// text size.
			paint.setTextSize( textSize);
			super.paintLayer( canvas, layer, paintedAxes, nWidth, nHeight);
		}
	}
}
