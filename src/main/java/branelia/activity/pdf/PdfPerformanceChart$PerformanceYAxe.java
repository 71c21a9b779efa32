package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Y axis of performance, labelled at zero, at min, at max and at the level of the first turning
 * point.
 */
class PdfPerformanceChart$PerformanceYAxe extends PdfBaseChartPainter$Axe<PdfPerformanceChart$PerformanceLine> {
	private static float paddingRatio = 0.25f;

	private List<Double> values;
	private int extraWidth;
	private int verticalInset;

	public PdfPerformanceChart$PerformanceYAxe( double minValue, double maxValue) {
		super( minValue, maxValue, 1, "0");
	}
	
	@Override
	public boolean type() { return false; }

	@Override
	public int measureWidth( Rect bounds, Paint paint, PdfPerformanceChart$PerformanceLine[] lines) {
		// The values are built here and reused by paintVertical, so measureWidth has to run first.
		values = buildValues( lines);

		int maxWidth = 0;
		paint.setTextSize( PdfPerformanceChart.getTextSize());
		verticalInset = (int) paint.getTextSize() / 2;
		for( double value : values) {
			String strVal = formatValue( value);
			int width = (int) paint.measureText( strVal);
			
			maxWidth = Math.max( maxWidth, width);
			if( APdfManager.cancelFlag != 0) {
				break;
			}
		}
		// Adds a quarter of the widest label as a gap. A widest label of 40 px gives 10 px, for a
		// width of 50.
		extraWidth = (int) (maxWidth * paddingRatio);
		
		return maxWidth + extraWidth;
	}
	
	public List<Double> buildValues( PdfPerformanceChart$PerformanceLine[] lines) {
		List<Double> result = new ArrayList<>();
		PdfPerformanceChart$PerformanceLine zeroLine = PdfPerformanceChart.findZeroCrossingLine( lines);
		if( zeroLine != null) {
			result.add( zeroLine.getEndY());
		}
		result.add( 0.0);
		// contains uses Double.equals, so an exact repeat of 0.0 or of the turning level is not
		// added twice. Under equals, -0.0 and 0.0 count as different values.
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
		// Example: with range 200 and inset 10, the base scale gets 180 px, shifted up by 10.
		return verticalInset + super.translate( value, range - 2 * verticalInset);
	}
	
	@Override
	public double unTranslate( int range, int value_) {
		return super.unTranslate( range - verticalInset, value_ - 2 * verticalInset);
	}
	
	@Override
	public void paintVertical( Paint paint, Canvas canvas, PdfPerformanceChart$PerformanceLine[] lines, Rect chartBounds) {
		int cancel = APdfManager.cancelFlag;

		float lineHeight = paint.getTextSize();
		float halfHeight = lineHeight / 2;
		int x0 = chartBounds.right;
		int y = chartBounds.bottom;

		int canvasH = chartBounds.height();
		
		int x = x0 + extraWidth;
		List<Rect> bounds = new ArrayList<>();
		paint.setColor( PdfChartView.WHITE);
		
		for(double value : values) {
			String text = formatValue( value);

			int yPos = y - translate( value, canvasH);

			// The label box has a fixed width of 100 px. A label that overlaps an earlier one is
			// skipped together with its tick.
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

				// The baseline moves down half a line and back up 0.2 of a line, so the digits sit
				// centred on the tick.
				canvas.drawText( text, x, yPos + halfHeight - lineHeight * 0.2f, paint);

				canvas.drawLine( x0, yPos, x0 + 4, yPos, paint);
			}
			
			if( cancel != 0) {
				break;
			}
		}
	}
	
}
