/*
 * Turns the bar callbacks of BarGraphPainter into a filled line graph. drawBar collects points
 * into the arrays, and finishDrawBar fills the graph area with a vertical gradient, paints the
 * area between the y0 edge and the line with the background color, and then strokes the line over
 * it.
 */
package branelia.shared.chart;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;

import chart.IGraphData;

public class FilledLineGraphPainter extends BarGraphPainter {
	protected final Paint m_paint = new Paint();

	private boolean m_start = true;
	private int m_maxY;
	private int m_minY;
	protected int[] xPts;
	protected int[] yPts;
	protected int m_i;

	public FilledLineGraphPainter( IGraphData data, int candidates, boolean canPaintSecRowXLabel) {
		super(data,canPaintSecRowXLabel,null);
		// Two slots beyond the candidates: one for the starting point and one for the closing
		// point added in finishDrawBar.
		xPts = new int[candidates+2];
		yPts = new int[candidates+2];
	}

	protected void startDrawBar(int y0, int y1) {
		m_minY = y0;
		m_maxY = y1;
		super.startDrawBar(y0, y1);
		m_i = 0;
	}
	
	protected void drawBar(int x0, int y0, int y1) {
		// The first call also records (x0, y0) at index 0, as the left corner of the fill; each
		// call records (x0, y1) as a point on the line.
		if (m_start) {
			xPts[m_i] = x0;
			yPts[m_i] = y0;
			m_i++;
			m_start = false;
		}
		xPts[m_i] = x0;
		yPts[m_i] = y1;
		m_i++;
	}

	protected void finishDrawBar() {
		super.finishDrawBar();

		// fill the whole graph area with the gradient first
		m_paint.setAntiAlias( true);
		// The closing point takes the last x and the first y. With two bars, indexes 0 to 2 hold
		// points and index 3 holds the closing point.
		xPts[m_i] = xPts[m_i-1];
		yPts[m_i] = yPts[0];

		int width = xPts[m_i] - xPts[0];
		int height = m_maxY - m_minY;
		if (width > 0 && height > 0) {
			GradientDrawable dr = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
					lookAndFeel().graphFillBottomColor(), 
					lookAndFeel().graphFillTopColor()
			});
			dr.setBounds( xPts[0], m_minY, xPts[0] + width, m_minY + height);
			dr.draw( graphics());
		}
		
		// then paint the area above the line with the background color
		int x = xPts[0];
		m_paint.setColor(lookAndFeel().backgroundColor());
		Path upperBlackPath = new Path();
		Path linePath = new Path();
		upperBlackPath.moveTo(xPts[0], m_minY);
		// The line uses only indexes 1 to m_i - 1, which skips the starting corner and the closing
		// point.
		for (int i = 1; i < m_i; i++) {
			x = xPts[i];
			int y = yPts[i];
			upperBlackPath.lineTo(x, y);
			if (i == 1) {
				linePath.moveTo(x, y);
			} else {
				linePath.lineTo(x, y);
			}
		}
		upperBlackPath.lineTo(x, m_minY);
		upperBlackPath.lineTo(xPts[0], m_minY);
		m_paint.setStyle(Paint.Style.FILL);
		graphics().drawPath(upperBlackPath, m_paint);
		m_paint.setAntiAlias( false);
		
		// now draw the line
		m_paint.setColor(lookAndFeel().graphLineColor());
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setAntiAlias( true);
		graphics().drawPath(linePath, m_paint);
	}
}
