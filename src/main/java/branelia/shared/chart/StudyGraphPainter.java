/*
 * Draws one study line as a stroked path over the chart and turns off the base painter's
 * crosshair, area fill and axis drawing. drawBars records the bar center x, and finishDrawBar adds
 * it to each collected point when it builds the path from xPts and yPts. The path uses the color
 * given to the constructor.
 */
package branelia.shared.chart;

import android.graphics.Paint;
import android.graphics.Path;

import chart.ChartPaintSettings;
import chart.ChartPlotMetrics;
import chart.ChartType;
import chart.IGraphData;

public class StudyGraphPainter extends FilledLineGraphPainter {
    private int m_color;
    private int m_barCenterX;

    StudyGraphPainter(IGraphData data, int xShift, int color) {
        super(data, xShift, true);
        // A color of -1 is replaced by the look-and-feel graph line color.
        m_color = color == -1 ? lookAndFeel().graphLineColor() : color;
    }

    @Override
    protected void drawCrosshair(ChartPaintSettings p, ChartType chartType, int barWidth, int effectiveHeight, int xAxisOrientationAt, long timePeriodInMillisec, ChartPlotMetrics yScaler) {
        // empty without crosshair line
    }

    @Override
    protected void fillInPlotArea(int xPts , int leftX, int maxHeight, int maxWidth) {
        //  empty since w don't need to fill data area
    }

    @Override
    protected boolean drawBars(ChartType chartType, int barCenterX, boolean atTimeBoundary, int barWidth, ChartPlotMetrics yScaler) {
        // Kept so finishDrawBar can shift every point by the bar center; the most recent call's
        // value is used.
        m_barCenterX = barCenterX;
        return super.drawBars(chartType, barCenterX, atTimeBoundary, barWidth, yScaler);
    }

    @Override
    protected boolean drawXAxis(ChartPaintSettings p, int mainGraphEffectiveHeight, ChartPlotMetrics yScaler) {
        // empty without x axis line
        return true;
    }

    @Override
    protected boolean drawYAxis(ChartPaintSettings p, int fontHeight, long factor, ChartPlotMetrics yScaler) {
        // empty without y axis line
        return true;
    }

    @Override
    protected void finishDrawBar() {
        m_paint.setAntiAlias(true);

        xPts[m_i] = xPts[m_i - 1];
        yPts[m_i] = yPts[0];
        m_paint.setColor(lookAndFeel().backgroundColor());
        Path linePath = new Path();

        boolean beginLine = false;
        // Integer.MAX_VALUE in yPts marks a gap: the next valid point starts a new subpath with
        // moveTo. Example: y values 10, MAX, 20, 30 at indexes 1 to 4 give moveTo at 10, a break,
        // moveTo at 20, then lineTo at 30. Index 0 is skipped because the loop starts at 1.
        for (int j = 1; j < m_i; j++) {
            if (yPts[j] == Integer.MAX_VALUE) {
                beginLine = false;
            } else {
                int curXPos = xPts[j] + m_barCenterX;
                if (beginLine) {
                    linePath.lineTo(curXPos, yPts[j]);
                } else {
                    linePath.moveTo(curXPos, yPts[j]);
                }
                beginLine = true;
            }
        }
        m_paint.setAntiAlias(false);
        m_paint.setColor(m_color);

        // STROKE style draws the path as a line only, without filling the area under it.
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setAntiAlias(true);
        graphics().drawPath(linePath, m_paint);
    }
}
