/*
 * Builds one StudyGraphPainter for each line of every study in the studies graph data and handles
 * them as a group. The y-range covers the lowest and highest values of all lines. Y-scaler
 * adjustment, painting and destroy run over the painters in the order they were built.
 * getPainterByConfig returns null when chart studies are turned off in Config, so callers must
 * check for null.
 */
package branelia.shared.chart;

import android.graphics.Canvas;

import chart.ChartData;
import chart.ChartPaintSettings;
import chart.ChartPlotMetrics;
import chart.ChartType;
import chart.IGraphData;

import java.util.ArrayList;
import java.util.List;

import branelia.shared.persistent.Config;

public class StudiesPainter {
    private List<FilledLineGraphPainter> m_painters = new ArrayList<FilledLineGraphPainter>();
    /**
     * Starts at the opposite extremes so the first line's values replace them. With no lines at
     * all, min stays Long.MAX_VALUE and max stays Long.MIN_VALUE, leaving min greater than max.
     */
    private long m_min = Long.MAX_VALUE;
    private long m_max = Long.MIN_VALUE;

    public StudiesPainter(ChartData.StudiesGraphData studiesData, int dataSize) {
        int studiesNum = studiesData.studiesNum();
        for (int studyIndex = 0; studyIndex < studiesNum; studyIndex++) {
            int linesNum = studiesData.linesNum(studyIndex);
            String defColor = studiesData.color(studyIndex);

            for (int lineIndex = 0; lineIndex < linesNum; lineIndex++) {
                IGraphData studyData = studiesData.studyData(studyIndex, lineIndex);

                // line or study color specified or use default color
                String color = studiesData.color(studyIndex, lineIndex);
                // A line without its own color uses the study's color. If both are null,
                // parseColor receives null.
                if (color == null) {
                    color = defColor;
                }
                int colorInt = ChartData.ChartLineHint.parseColor(color);

                // dataSize is passed as the painter's xShift argument.
                FilledLineGraphPainter painter = new StudyGraphPainter(studyData, dataSize, colorInt);
                m_painters.add(painter);
                m_min = Math.min(m_min, studyData.minValue());
                m_max = Math.max(m_max, studyData.maxValue());
            }
        }
    }

    public long maxValue() {
        return m_max;
    }

    public long minValue() {
        return m_min;
    }

    public boolean adjustYScaler(ChartPlotMetrics metrics, ChartType chartType, String yLabel) {
        for (FilledLineGraphPainter painter : m_painters) {
            // Stops at the first painter for which the metrics report an adjustment and returns
            // true; later painters are not checked in that call.
            if (metrics.adjustYScaler(painter, chartType, yLabel)) {
                return true;
            }
        }
        return false;
    }

    public void paint(Canvas g, int yAxisOrientation, ChartLookAndFeel l, ChartPaintSettings pref, ChartPlotMetrics yScaler) {
        for (FilledLineGraphPainter painter : m_painters) {
            painter.paint(g, yAxisOrientation, l, pref, yScaler);
        }
    }

    public static StudiesPainter getPainterByConfig(ChartData.StudiesGraphData studiesData, int dataSize) {
        boolean enabled = Config.INSTANCE.chartStudies();
        if (enabled) {
            return new StudiesPainter(studiesData, dataSize);
        }
        return null;
    }

    public void destroy() {
        for (FilledLineGraphPainter painter : m_painters) {
            painter.destroy();
        }
    }
}
