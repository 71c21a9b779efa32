package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * X axis of strikes. A label is drawn only where it does not overlap a label already placed.
 */
class PdfPerformanceChart$PerformanceXAxe extends PdfBaseChartPainter$Axe<PdfPerformanceChart$PerformanceLine> {
	private DecimalFormat decimalFormat;

	protected PdfPerformanceChart$PerformanceXAxe( double startValue, double endValue) {
		super( startValue, endValue, 5, "0");
	}

	@Override
	public void setFormat( String pattern) {
		super.setFormat( pattern);

		// Cloning keeps the base format unchanged. With pattern "0", labels may show up to two
		// decimals, such as 101.25.
		decimalFormat = (DecimalFormat) format.clone();
		decimalFormat.setMaximumFractionDigits( decimalFormat.getMinimumFractionDigits() + 2);
	}
	
	@Override
	public int measureHeight( Rect bounds, Paint paint) {
		float gap = 4;
		// Room for a 4 px gap plus one text line with 10% to spare.
		return (int) (gap + 1.1f * PdfPerformanceChart.getTextSize());
	}
	
	// labels go to the zero crossings first, then to the chart ends, then to each line start
	@Override
	public void paintHorizontal( Paint paint, Canvas canvas, PdfPerformanceChart$PerformanceLine[] lines, Rect chartBounds, int width) {
		int cancel = APdfManager.cancelFlag;

		// Label baseline, 4 px below the chart plus one text size.
		float height = chartBounds.bottom + 4 + paint.getTextSize();

		int lnCount = lines.length;
		ArrayList<RectF> bounds = new ArrayList<>();
		for( int i = 0; i < lnCount; i++) {
			PdfPerformanceChart$PerformanceLine line = lines[i];
			double perfStart = line.getStartY();
			double perfEnd = line.getEndY();
			// Only strict sign changes count here, so a segment that ends exactly at 0 gets no
			// zero-crossing label.
			if( perfStart > 0 && perfEnd < 0 || perfStart < 0 && perfEnd > 0) {
				double scanPoint = calcZeroStrike( line); 
				paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, scanPoint, false);
			}
			if( cancel != 0) {
				break;
			}
		}

		if( lnCount > 1) {
			PdfPerformanceChart$PerformanceLine leftLine = lines[0];
			PdfPerformanceChart$PerformanceLine rightLine = lines[lnCount - 1];
			double left = leftLine.getStartX();
			double right = rightLine.getEndX();

			if( left > right) {
				left = rightLine.getEndX();
				right = leftLine.getStartX();
			}

			paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, left, true);
			paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, right, true);
		}

		for( int i = 0; i < lnCount; i++) {
			PdfPerformanceChart$PerformanceLine line = lines[i];
			paintLabelIfFit( paint, canvas, height, bounds, chartBounds, width, line.getStartX(), false);
			if( cancel != 0) {
				break;
			}
		}
	}

	/**
	 * Centres a label on the strike. It is skipped if it would leave the canvas or overlap an
	 * earlier label. With rollVal, a label near an edge is pushed inside by a quarter of the font
	 * size instead of being dropped. Earlier calls win, since placed boxes are kept in bounds.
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
		
		if( startX < border && rollVal) {
			startX = border;
		}
		if( startX <= 0) {
			return;
		}
		
		float endX = startX + txWidth;
		if( endX > (width - border) && rollVal) {
			endX = width - border;
			startX = endX - txWidth;
		}
		if( endX >= width) {
			return;
		}
		
		float label = fontSize / 3;

		// The box is widened by a third of the font size on each side, which keeps a gap between
		// neighbouring labels.
		RectF myRect = new RectF(startX - label, y, endX + label, height);
		boolean intersects = false;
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
			// A 4 px tick below the chart at the labelled strike.
			canvas.drawLine( xPos, y, xPos, y + 4, paint);
		}
	}
	
	/**
	 * Strike where the segment crosses zero, found by linear interpolation. Strikes 100 to 110
	 * with performance -1 to 3 give 100 + 1/4 * 10 = 102.5. This only makes sense when the ends
	 * have opposite signs.
	 */
	public static double calcZeroStrike(PdfPerformanceChart$PerformanceLine line) {
		double strikeStart = line.getStartX();
		double strikeEnd = line.getEndX();
		double perfStart = line.getStartY();
		double perfEnd = line.getEndY();

		double perfStartAbs = Math.abs( perfStart);
		double perfEndAbs = Math.abs( perfEnd);
		double strikeZero = strikeStart + (perfStartAbs / (perfStartAbs + perfEndAbs)) * (strikeEnd - strikeStart);
		return strikeZero;
	}
}
