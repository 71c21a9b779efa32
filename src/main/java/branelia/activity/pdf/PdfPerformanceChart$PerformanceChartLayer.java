package branelia.activity.pdf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Set;

import branelia.R;
import branelia.shared.i18n.L;

/**
 * Layer that draws the performance segments, the zero level and a level mark at the first turning
 * point.
 */
class PdfPerformanceChart$PerformanceChartLayer extends PdfBaseChartPainter$ChartLayer<PdfPerformanceChart$PerformanceLine> {
	protected PdfPerformanceChart$PerformanceChartLayer( PdfBaseChartPainter$Axe xAxe, PdfBaseChartPainter$Axe yAxe, PdfPerformanceChart$PerformanceLine[] lns) {
		super( xAxe, yAxe, lns);
	}
	
	@Override 
	public void calcChartArea(Rect chartBounds, Set<PdfBaseChartPainter$Axe> visibleSet, Paint paint) {
		// Shifts the chart area right by a fixed offset before the base layout is computed.
		chartBounds.left += L.getDimensionPixels( R.dimen.pdf_perf_chart_offset);
		super.calcChartArea( chartBounds, visibleSet, paint);
	}
	
	@Override
	public void paintChartBars( Canvas canvas, Paint paint, Rect chartBounds, int chartWidth, int chartHeight) {
		// save/restore covers only the canvas state, so the stroke width is put back to 1 by hand
		// for the lines drawn after the segments.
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
		// The axis gives a distance from the bottom, so it is subtracted from bottom.
		y -= yAxe2.translate(0.0, area);
		canvas.drawLine( x, y, chartBounds.right, y, paint);
		
		PdfPerformanceChart$PerformanceLine zeroCrossedLine = PdfPerformanceChart.findZeroCrossingLine( bars);
		if( zeroCrossedLine != null) {
			// yZero holds the strike of the turning point. A horizontal line runs from there to
			// the right edge at that point's performance level.
			double yZero = zeroCrossedLine.getEndX();
			double yTop = zeroCrossedLine.getEndY();
			
			int width = chartBounds.width();
			int height = chartBounds.height();
			x = chartBounds.left + xAxe.translate( yZero, width);
			y = chartBounds.bottom - yAxe2.translate( yTop, height);
			
			canvas.drawLine( x, y, chartBounds.right, y, paint);
		}
	}

	@Override
	public void paintChartBar( Canvas canvas, Paint paint, int index, PdfPerformanceChart$PerformanceLine line, Rect chartBounds, Rect barBounds) {
		int x = barBounds.left;
		int y = barBounds.bottom;
		int width = barBounds.width();
		int height = barBounds.height();

		double x1 = line.getStartX();
		double x2 = line.getEndX();
		double y1 = line.getStartY();
		double y2 = line.getEndY();
	
		// Both ends lie strictly on one side of zero, or both are exactly 0, so the segment is drawn
		// in a single colour. A single end exactly at 0 goes to the split branch.
		if( y1 > 0 && y2 > 0 || y1 < 0 && y2 < 0 || y1 == 0 && y2 == 0) {
			paintLine( canvas, paint, barBounds, x1, x2, y1, y2);
		}
		else {
			// the line crosses zero: split it at the zero point and mark that point
			double y1Abs = Math.abs( y1);
			// Linear interpolation: y1 = 2, y2 = -6, x1 = 100 and x2 = 104 give xZero = 100 + 2/8
			// * 4 = 101.
			double xZero = x1 + (y1Abs) / (y1Abs + Math.abs(y2)) * (x2 - x1);

			paintLine( canvas, paint, barBounds, x1, xZero, y1, 0);
			paintLine( canvas, paint, barBounds, xZero, x2, 0, y2);

			paint.setColor( PdfPerformanceChart.GRAY);
			x += xAxe.translate( xZero, width);
			y -= yAxe2.translate( 0.0, height);
			// Gray tick from the zero level down to the bottom of the bar.
			canvas.drawLine( Math.round(x), y, Math.round(x), barBounds.bottom, paint);
		}
	}

	public void paintLine(Canvas canvas, Paint paint, Rect barBounds, double x1, double x2, double y1, double y2) {
		int width = barBounds.width();
		int x = barBounds.left + xAxe.translate( x1, width);
		int xEnd = barBounds.left + xAxe.translate( x2, width);

		int height = barBounds.height();
		int y = barBounds.bottom;
		int yStart = y - yAxe2.translate( y1, height);
		int yEnd = y - yAxe2.translate( y2, height);

		// The colour follows the sign of the midpoint. Each split half touches 0, so its midpoint
		// takes the sign of its other end.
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
