package chart;

import control.PriceRule;

import java.util.Date;

import utils.NumberUtils;

/**
 * Base class which lays out and paints a chart: bars, axes, labels, annotations
 * and the crosshair. Subclasses do the actual drawing.
 */
public abstract class AdvancedAbstractGraphPainter {
	///
	// Constants
	
	/** Annotation label drawn to the left of the anchor point. */
	public final static int LEFT = -1;
	/** Annotation label centered at the anchor point. */
	public final static int CENTER = 0;
	/** Annotation label drawn to the right of the anchor point. */
	public final static int RIGHT = 1;
	
	/**
     * Maximum number of annotation levels, so that they will not interfere.
     */
	public static final int MAX_LEVELS = 5;
	
	/** Preferred bar width in pixels. This value can be changed if needed. */
	public static int BAR_WIDTH_PX_PREFFERED = 7;

	/** Minimum bar width in pixels. */
	private final static int MIN_BAR_WIDTH = 1;
	
	// The period of time of the interval is expressed in minutes.
	public final static long HOUR_INTERVAL = 60;
	public final static long DAY_INTERVAL = 24 * HOUR_INTERVAL;
	public final static long WEEK_INTERVAL = 7 * DAY_INTERVAL;
	/**
	 * Months are taken as 30 days (43200 minutes) and years as 365 days (525600 minutes).
	 */
	public final static long MONTH_INTERVAL = 30 * DAY_INTERVAL;
	public final static long YEAR_INTERVAL = 365 * DAY_INTERVAL;
	
	@SuppressWarnings("HardCodedStringLiteral")
	private static final String X_GRID_DEFAULT_GAP_STRING = "20:00";
	
	@SuppressWarnings("HardCodedStringLiteral")
	public static final String LEFT_GAP_DEFAULT_STRING = "8.8888";
	public static final int LEFT_GAP_DEFAULT_STRING_PX = 3;   // Value is in pixels
	
	private Point m_settingsButtonLeftUpperPoint;
	/** Gap in pixels between text labels on the X axis. */
	protected static final int LABEL_GAP = 1;
	
	/** Minimum gap in pixels before the first label on the X axis. */
	private static final int X_GRID_FIRST_GAP_PX = 0;
	
	///
	// Members
	
	/** Data object, which is used by the graph painter. */
    final IGraphData m_data;
    
    /** Time labels and their positions as well as additional data needed for finding bar positions. */
    private final TimeLabelParams m_timeLabels;
    /** 
     * Time labels for the second row on the X axis (date changes), or <code>null</code>
     * if they are not needed.
     */
    private final TimeLabelParams m_dateChangeTimeLabels;
    
    /**
     * Indexes of the bars at which the annotations are anchored.
     */
    private final int m_annotationIndexes[];
    
    /** If <code>true</code>, then the algorithm tries to allocate second row for X labels. */
    private final boolean m_allowSecondRowOfXLabels;
    
	///
	// methods
	
	public Point settingsButtonLeftUpperPoint() {
		return m_settingsButtonLeftUpperPoint;
	}

	/**
     * Number of pixels in one dp unit. Subclasses override it for their platform.
     */
    protected float uiDensity()    {
    	// Default of one pixel per dp.
    	return 1;
    }
    
    /** Getter of the time series source object. */
	public IGraphData data() {
		return m_data;
	}
	
	public AdvancedAbstractGraphPainter(final IGraphData data, final boolean allowSecondRowOfXLabels,
			final AdvancedAbstractGraphPainter donor) {
		// A donor lends its time labels and annotation indexes so they are not recalculated. The
		// date-change labels are always built anew.
		this(data, allowSecondRowOfXLabels, (donor == null ? null : donor.m_timeLabels), (donor != null ? donor.m_annotationIndexes : null));
    }
	
	public AdvancedAbstractGraphPainter(final IGraphData data, final boolean allowSecondRowOfXLabels,
			final TimeLabelParams inParams, final int[] inAnnotationIndexes) {
		m_data = data;
		m_timeLabels = (inParams == null ? new TimeLabelParams(m_data) : inParams);
		// The second row of X labels exists only when the time labels report that date changes
		// need marking.
		m_dateChangeTimeLabels = (m_timeLabels.needAdditionalDateChangeLabels() ? new TimeLabelParams(data, true) : null);
		
		// Calculate indexes of annotations
		if (inAnnotationIndexes == null) {
			m_annotationIndexes = new int[m_data.annotationSize()];
			int idx = 0;
			for (int i = 0; i < m_data.annotationSize(); i++) {
				idx = m_timeLabels.findIndex(m_data.annotation(i).time(), idx);
				m_annotationIndexes[i] = idx;
			}
		} else {
			m_annotationIndexes = inAnnotationIndexes;
		}

		m_allowSecondRowOfXLabels = allowSecondRowOfXLabels;
	}
	
	/**
	 * Lays out the Y ruler the same way as painting and passes the first grid value and the step
	 * to the data, which finds its widest value label from them.
	 */
	public void findWidestYLabel(final ChartPaintSettings s, final int height) {
		final int fontHeight = fontHeight();
		// calculate upper gap for Y ruler
		final int upGap;
		if (s.chartUpperGap() > -1) {
			upGap = s.chartUpperGap();
		} else {
			upGap = fontHeight / 2;
		}
		
		// calculate bottom gap for Y ruler
		int bottomGap = 0;
		if (s.showXLabels()) {
			final boolean xLabelsSecondRow = (m_allowSecondRowOfXLabels && 
					(m_dateChangeTimeLabels != null && m_dateChangeTimeLabels.getLabelsCount() > 0));
			bottomGap = (xLabelsSecondRow ? fontHeight * 2 : fontHeight) + 2;
			if (s.settingsButtonHeight() > 0) {
				bottomGap = Math.max(bottomGap, s.settingsButtonHeight() + 2); 
			}
		}
		
		// calculate chart area height and Y ruler segment
		int plotHeight = height - bottomGap - upGap;
		if (plotHeight <= 0) return;
		final long ySegment = defineYSegment(plotHeight);
		long ySegmentStart = 0;
		// This finds the first step multiple at or above the minimum (min 130, step 50 gives 150;
		// min -130 gives -100). The loop runs once per step, so a minimum far from zero costs many
		// passes.
		if (m_data.minValue() > 0) {
			while (ySegmentStart < m_data.minValue()) ySegmentStart += ySegment;
		} else {
			while (ySegmentStart - ySegment >= m_data.minValue()) ySegmentStart -= ySegment;
		}
		m_data.findWidestValue(ySegmentStart, ySegment);
	}
	
	/**
     * Paints the bars on the graphics object.
     * 
     * @param s
     * 		the settings object for chart painting
     * 
     * @return true if the paint of chart has been performed to the end and has not
     * been interrupted
     */
    protected boolean paint(final ChartPaintSettings s) {
    	boolean painted = false;
    	
    	// Calculate common metrics used by the painting algorithm
    	final ChartPlotMetrics metrics = getChartMetrics(s);
    	if (metrics != null) {
    		final ChartType chartType = s.chartType();
	    	final String label = m_data.label();
	    	
	    	// Adjust the Y scaler; painting goes on only if it returns false
	    	if (!metrics.adjustYScaler(this, chartType, label)) {
		    	// Do painting of all chart elements.
	    		painted = paint(s, metrics);
	    	}
    	}
    	
    	return painted;
    }
    
    protected boolean paint(final ChartPaintSettings s, final ChartPlotMetrics metrics) {
    	final int plotLeftX = metrics.plotLeftX();
    	final int plotRightX = metrics.plotRightX();
    	final int plotTopY = metrics.plotTopY();
    	final int plotBottomY = metrics.plotBottomY();
    	final int barGapLeft = metrics.barGapLeft();
    	final int barGapRight = metrics.barGapRight();
    	
    	// Settings button
    	if (s.settingsButtonHeight() > 0 && s.showXLabels()) {
    		// The settings button is anchored one pixel right of and below the plot's lower-right
    		// corner.
    		m_settingsButtonLeftUpperPoint = new Point(plotRightX + 1, plotBottomY + 1);
    	}

    	// Settings
    	final ChartType chartType = s.chartType();
    	final String label = m_data.label();
    	
    	// Fill the plot area with background color
    	fillInPlotArea(plotLeftX, plotBottomY, plotRightX, plotTopY);
    		
    	// Horizontal offset of the bar's middle from its left edge, measured inside the gaps.
    	final int barCenterX = ((metrics.barWidth() - barGapLeft - barGapRight) / 2) + barGapLeft;
    	// Zero-bar borders need a body at least 4 pixels wide and no gaps.
    	final boolean drawZeroBarBorder = (metrics.barDataWidth() >= 4 && barGapLeft == 0 && barGapRight == 0);
    	
    	// Label height
    	final int fontHeight = fontHeight();
    	
    	final int dataSize = m_data.size();
    	final long factor = m_data.factor();
    
    	// Crosshair-only mode draws just the bar under the cross and the cross itself. Plot fill
    	// has already run by then.
    	if (s.onlyXCross()) {
    		// Draw only the crosshair
        	if (!drawAllowed()) return false;
    		drawCrosshair(s, chartType, barCenterX, fontHeight, dataSize, factor, metrics);
    	} else {
    		// Draw bars of the chart (main draw stage)
    		if (!drawBars(chartType, barCenterX, drawZeroBarBorder, dataSize, metrics)) return false;
    	
    		// Draw anchor labels on the Y axis
        	if (!drawAllowed()) return false;
    		// Each stage returns false once drawAllowed() refuses, and painting stops there. The
    		// overall result reports whether drawing was still allowed at the end.
    		if (!drawYAxis(s, fontHeight, factor, metrics)) return false;
    		
    		// Draw anchor labels on the X axis
    		if (!drawXAxis(s, fontHeight, metrics)) return false;
    		
			if (s.showAnnotations()) {
    			// Draw annotations markers (flags)
    			if (!drawAnnotations(fontHeight, metrics)) return false;
    		}
    
			// Draw chart name
			drawChartName(plotLeftX + 1, plotTopY + 1 + fontHeight, label);
			
    		// Draw internal border lines
    		if (!drawAllowed()) return false;
			drawBorderLine(plotLeftX - 1, plotTopY, plotLeftX - 1, plotBottomY);
		    drawBorderLine(plotRightX, plotTopY, plotRightX, plotBottomY);
		    drawBorderLine(plotLeftX, plotBottomY, plotRightX, plotBottomY);
    	}
    	
    	return drawAllowed();
    }
    
    protected void drawCrosshair(final ChartPaintSettings s, final ChartType chartType,
    		final int barCenterX, final int fontHeight, final int dataSize,
			final long factor, final ChartPlotMetrics metrics) {
    	final int plotLeftX = metrics.plotLeftX();
    	final int plotWidth = metrics.plotWidth();
    	final int plotTopY = metrics.plotTopY();
    	final int plotBottomY = metrics.plotBottomY();
    	final int barWidth = metrics.barWidth();
    	final int barGapLeft = metrics.barGapLeft();
    	final int barGapRight = metrics.barGapRight();
    	final int barDataWidth = metrics.barDataWidth();
    	
    	final Scaler xScaler = metrics.xScaler();
    	final Scaler yScaler = metrics.yScaler();
    	
    	final int xCross = calcXCrossAccelerated(plotLeftX, plotWidth, s.xCross());
    	final int yCross = s.yCross();
    	
		// Skips every bar whose right edge is at or left of the cross, except the last one. Only
		// the first bar reaching past the cross is drawn, then the loop breaks. With no data,
		// neither the cross nor its balloon is drawn.
		for (int i = 0; i < dataSize; i++) {
			final int leftX = xScaler.scale(i);
			final int rightX = leftX + barWidth - barGapRight;
			if ((xCross >= rightX) && (i != (dataSize - 1))) {
				continue;
	    	}
			
			final TickData tick = m_data.tickData(i);
			
			// Draw normal bar
			if (ChartType.LINE != chartType && ChartType.ZERO_BAR != chartType) {
				final int centerX = leftX + barCenterX;
				final int leftX2 = leftX + barGapLeft;
				final int highScaled = yScaler.scale(tick.high());
				final int lowScaled = yScaler.scale(tick.low());
				final int openScaled = yScaler.scale(tick.open());
				final int closeScaled = yScaler.scale(tick.close());
				drawBar(centerX, highScaled, lowScaled, leftX2, rightX, openScaled, closeScaled, barDataWidth, chartType, tick);
			}
			
			// Draw the cross mark
			drawXCross(xCross, yCross, plotLeftX, metrics.plotRightX(), plotTopY, plotBottomY, fontHeight);
			
			// Draw the data with values of the bar under cross intersection point
			final int xCrossBalloon = s.xCrossBalloon();
			final float opacity = s.xCrossBalloonOpacity();
			final Date date = m_timeLabels.getDate(i);
			final int newCrossBalloon = drawXCrossData(i, xCross, xCrossBalloon, tick, date.getTime(), plotWidth, plotLeftX, factor, opacity, chartType, m_data.priceRule());
			// The subclass returns the balloon value to keep; settings are written only when it
			// changes.
			if (newCrossBalloon != xCrossBalloon) {
				s.xCrossBalloon(newCrossBalloon);
			}
			break;
    	}
    }

	protected boolean drawAnnotations(final int fontHeight, final ChartPlotMetrics metrics) {
		final int plotLeftX = metrics.plotLeftX();
		final int plotRightX = metrics.plotRightX();
		final int plotBottomY = metrics.plotBottomY();
		final Scaler xScaler = metrics.xScaler();
		final Scaler yScaler = metrics.yScaler();
		
		// Calculate annotation markers (flags) and draw them
		final int [] prevAnnotPosition = new int[MAX_LEVELS]; 
		for (int i = 0; i < prevAnnotPosition.length; i++) prevAnnotPosition[i] = 0;
		
		final int num = m_data.annotationSize();
		for (int i = 0; i < num; i++) {
			final AnnotationData annotation = m_data.annotation(i);
			// index of the bar the annotation is anchored at
			final int idx = m_annotationIndexes[i];
			
			// check x coordinate of the index
			final int xpos = xScaler.scale(idx);
			final String text = annotation.text();
			final int labelWidth = fontWidth(text);
			int labelStart = xpos - labelWidth / 2;
			int labelEnd = xpos + labelWidth / 2;
			
			// Labels are centered on the anchor unless that would cross a plot edge. They are then
			// drawn fully to the right of it at the left edge, or fully to the left of it at the
			// right edge.
			int style = CENTER;
			if (xpos - labelWidth / 2 < plotLeftX) {
				// draw label near the left side of the graph
				style = RIGHT;
				labelStart = xpos;
				labelEnd = xpos + labelWidth;
			} else if (labelWidth / 2 + xpos > plotRightX) {
				// draw label near the right side of the graph
				style = LEFT;
				labelStart = xpos - labelWidth;
				labelEnd = xpos;
			}
			
			final String flag = annotation.flag();
			if (AnnotationData.X_AXIS_FLAG.equals(flag)) {
				// "x" flags are stacked near the bottom in up to MAX_LEVELS rows, each row one
				// font height higher. A flag takes the lowest row that is empty (0) or whose last
				// label ends before this label starts. If every row is occupied, the flag is not
				// drawn.
				for (int j = 0; j < MAX_LEVELS; j++) {
					if (prevAnnotPosition[j] == 0 || prevAnnotPosition[j] < labelStart) {
						if (!drawAllowed()) return false;
						drawXAnnotation(xpos, plotBottomY - fontHeight * j - annotationMarkerHeight(), plotBottomY, style, text);
						prevAnnotPosition[j] = labelEnd;
						break;
					}
				}
				continue;
			} else if (AnnotationData.CHART_FLAG.equals(flag)) {
				// check y coordinate of the index
				final int ypos = yScaler.scale(m_data.value(idx));
				if (!drawAllowed()) return false;
				drawXAnnotation(xpos, ypos - annotationMarkerHeight() / 2, ypos, style, text);
				continue;
			}
		}

		return true;
	}
	
    protected boolean drawBars(final ChartType chartType, final int barCenterX, final boolean drawZeroBarBorder,
    		final int dataSize, final ChartPlotMetrics metrics) {
    	final int plotTopY = metrics.plotTopY();
    	final int plotBottomY = metrics.plotBottomY();
    	final boolean onePixelBar = metrics.isOnePixelBar();
    	final int barWidth = metrics.barWidth();
    	final int barGapLeft = metrics.barGapLeft();
    	final int barGapRight = metrics.barGapRight();
    	final int barDataWidth = metrics.barDataWidth();
    	
    	final Scaler xScaler = metrics.xScaler();
    	final Scaler yScaler = metrics.yScaler();
    	
		startDrawBar(plotTopY, plotBottomY);
		for (int i = 0; i < dataSize; i++) {
			if (!drawAllowed()) return false;
			final int leftX = xScaler.scale(i);
			final TickData tick = m_data.tickData(i);
			
			// Draw line chart or zero-baseline bar chart
			if (ChartType.LINE == chartType) {
				drawBar(leftX, plotBottomY, yScaler.scale(m_data.value(i)));
				continue;
			} else if (ChartType.ZERO_BAR == chartType) {
				if (onePixelBar) {
					drawZeroBar(leftX, leftX, plotBottomY, yScaler.scale(m_data.value(i)), false, m_data.tickData(i));
				} else {
					drawZeroBar(leftX + barGapLeft, leftX + barWidth - barGapRight, plotBottomY, yScaler.scale(m_data.value(i)), drawZeroBarBorder, m_data.tickData(i));
				}
				continue;
			}
			
			// Draw normal bar
			{
				final int centerX = leftX + barCenterX;
				final int rightX = leftX + barWidth - barGapRight;
				final int leftX2 = leftX + barGapLeft;
				final int highScaled = yScaler.scale(tick.high());
				final int lowScaled = yScaler.scale(tick.low());
				final int openScaled = yScaler.scale(tick.open());
				final int closeScaled = yScaler.scale(tick.close());
				drawBar(centerX, highScaled, lowScaled, leftX2, rightX, openScaled, closeScaled, barDataWidth, chartType, tick);
			}
		}
    	finishDrawBar();
    	return true;
    }

	protected boolean drawXAxis(final ChartPaintSettings s, final int fontHeight, final ChartPlotMetrics metrics) {
		final CoordinateHolder cHolder;

		final int plotLeftX = metrics.plotLeftX();
    	final int plotWidth = metrics.plotWidth();
    	final int plotTopY = metrics.plotTopY();
    	final int plotBottomY = metrics.plotBottomY();
    	
    	final Scaler xScaler = metrics.xScaler();

    	// Draw X labels
    	cHolder = new CoordinateHolder(plotLeftX, plotLeftX - s.xGapForLabel());
    	final int minXLabelsGap = fontWidth(" ");
    	final int minXGridGap = fontWidth(X_GRID_DEFAULT_GAP_STRING) / 2;
    	int count = m_timeLabels.getLabelsCount();
		for (int i = 0; i < count; i++) {
			if (!drawAllowed()) return false;
			// The first label and grid line are held to the smaller first-label gap and no grid
			// gap. Later ones need a space width between labels and half the width of
			// X_GRID_DEFAULT_GAP_STRING between grid lines.
			drawXLabelAndGridLine(false, m_timeLabels, i, s.showXLabels(), cHolder, plotBottomY, plotTopY, plotBottomY, plotWidth, xScaler, (i == 0 ? X_GRID_FIRST_GAP_PX : minXLabelsGap), (i == 0 ? 0 : minXGridGap));
		}
    	
    	// Draw X labels in the second row
    	if (m_dateChangeTimeLabels != null) {
    		final CoordinateHolder cHolder1 = new CoordinateHolder(plotLeftX, plotLeftX - s.xGapForLabel());
    		final int labelY = plotBottomY + fontHeight;
    		for (int num = m_dateChangeTimeLabels.getLabelsCount(), i = 0; i < num; i++) {
    			if (!drawAllowed()) return false;
				// Date-change grid lines are drawn even when the second label row is not shown;
				// only their labels depend on it.
				final boolean xLabelsSecondRow = xLabelsSecondRow(s);
				drawXLabelAndGridLine(true, m_dateChangeTimeLabels, i, xLabelsSecondRow, cHolder1, labelY, plotTopY, plotBottomY, plotWidth, xScaler, (i == 0 ? X_GRID_FIRST_GAP_PX : minXLabelsGap), (i == 0 ? 0 : minXGridGap));
    		}
    	}
		return true;
	}

	protected boolean drawYAxis(final ChartPaintSettings s, final int fontHeight, final long factor, final ChartPlotMetrics metrics) {
		final int plotLeftX = metrics.plotLeftX();
    	final int plotRightX = metrics.plotRightX();
    	final int plotTopY = metrics.plotTopY();
    	final int plotBottomY = metrics.plotBottomY();
    	final int yLabelsGap = metrics.yLabelsGap();
    	final long ySegment = metrics.ySegment(); 
    	final Scaler yScaler = metrics.yScaler();
    	// calculate segmentStart
    	long ySegmentStart = 0;
		{
			final long minValue = yScaler.srcMin();
			if (minValue > 0) {
				while (ySegmentStart < minValue) ySegmentStart += ySegment;
			} else {
				while (ySegmentStart - ySegment >= minValue) ySegmentStart -= ySegment;
			}
		}
		
		final IPriceFormat priceFormat = PriceFormatFactory.createPriceFormat(ySegment, factor, m_data.priceRule());
    	
    	// Distance kept between a label and the top or bottom border, e.g. 8 pixels for a 20-pixel
    	// font.
    	final int lowerLabelUpShift = (int)NumberUtils.round(fontHeight / 2.5);
    	final int yLabelsX;
    	if (s.yLabelsOnRight()) {
    		yLabelsX = plotRightX;
    	} else {
    		yLabelsX = s.x();
    	}
		final long maxValue = yScaler.srcMax();
		for (long i = ySegmentStart; i <= maxValue; i += ySegment) {
			int ygrid = yScaler.scale(i);
			if (!drawAllowed()) return false;
			drawGridLine(plotLeftX, ygrid, plotRightX, ygrid, false);

			if (s.showYLabels()) {
				if (s.useAllHeightForYLabels()) {
					drawYLabel(yLabelsX, ygrid, yLabelsGap - 2, priceFormat.format(i, factor), s.yLabelsOnRight());
				} else if ((plotBottomY - ygrid) < lowerLabelUpShift) {
					// Up-shift a label in the case if it intersects the bottom border
					ygrid = plotBottomY - lowerLabelUpShift;
					if (ygrid - yScaler.scale(i + ySegment) >= fontHeight) {
						drawYLabel(yLabelsX, ygrid, yLabelsGap - 2, priceFormat.format(i, factor), s.yLabelsOnRight());
					}
				} else if ((ygrid - plotTopY) < lowerLabelUpShift) {
					// Down-shift a label in the case if it intersects the top border
					ygrid = plotTopY + lowerLabelUpShift;
					if (yScaler.scale(i - ySegment) - ygrid >= fontHeight) {
						drawYLabel(yLabelsX, ygrid, yLabelsGap - 2, priceFormat.format(i, factor), s.yLabelsOnRight());
					}
				} else {
					drawYLabel(yLabelsX, ygrid, yLabelsGap - 2, priceFormat.format(i, factor), s.yLabelsOnRight());
				}
			}
		}
		return true;
	}

	public ChartPlotMetrics getChartMetrics(final ChartPaintSettings s) {
		final long minValue = m_data.minValue();
    	final long maxValue = m_data.maxValue();
		return getChartMetrics(s, minValue, maxValue);
	}

	/**
	 * Returns null when the settings leave no plot height or width. paint() then draws nothing and
	 * reports false.
	 */
	public ChartPlotMetrics getChartMetrics(final ChartPaintSettings s, final long minValue, final long maxValue) {
		// Labels heights
    	final int fontHeight = fontHeight();
    	// calculate upGap for Y ruler
    	final int upGap;
    	if (s.chartUpperGap() > -1) {
    		upGap = s.chartUpperGap();
    	} else {
    		upGap = fontHeight / 2;
    	}
    	
    	// calculate bottomGap for Y ruler
    	int bottomGap = 0;
    	if (s.showXLabels()) {
	    	final boolean xLabelsSecondRow = xLabelsSecondRow(s);
	    	bottomGap = (xLabelsSecondRow ? fontHeight * 2 : fontHeight) + 2;
			if (s.settingsButtonHeight() > 0) {
				// The bottom gap is at least as tall as the settings button plus 2 pixels.
				bottomGap = Math.max(bottomGap, s.settingsButtonHeight() + 2); 
			}
    	}
    	
    	final int plotTopY = s.y() + upGap;
    	final int plotHeight = s.height() - bottomGap - upGap;
    	
    	// Check object parameters
    	if (plotHeight <= 0) return null;
    	final int plotBottomY = plotTopY + plotHeight;
    	
    	final long ySegment = defineYSegment(plotHeight, maxValue, minValue, fontHeight);
    	
    	// Calculate left label width
    	int yLabelsGap = 0;
    	if (s.showYLabels()) {
	    	if (s.exactLeftGap()) {
	    		yLabelsGap = calcExactLeftGap(ySegment);
	    	} else if (s.incomingLeftGap() > 0) {
	    		yLabelsGap = s.incomingLeftGap();
	    	} else {
	    		yLabelsGap = defaultLeftGap();
	    	}
	    	if (s.settingsButtonWidth() > 0) {
	    		yLabelsGap = Math.max(yLabelsGap, s.settingsButtonWidth());
	    	}
    	}
    	final int plotLeftX;
    	if (s.yLabelsOnRight()) {
	    	plotLeftX = s.x() + s.chartPlotGap();
    	} else {
    		plotLeftX = s.x() + yLabelsGap;
    	}
    	final int plotWidth = s.width() - yLabelsGap - s.chartPlotGap();
    	final int plotRightX = plotLeftX + plotWidth;
    	// Only the X scaler uses the width scaled by chartWidthFactor; plotRightX keeps the full
    	// plot width for borders and grid lines.
    	int plotRightXScaled = (int)(plotLeftX + plotWidth * m_data.chartWidthFactor());
    	if (plotRightXScaled <= plotLeftX) {
    		// Keep the scaled plot area at least one pixel wide
    		plotRightXScaled = plotLeftX + 1;
    	}
    	
    	// Check object parameters
    	if (plotWidth <= 0) return null;
    	
    	int dataSize = m_data.size();
    	
    	final ChartType chartType = s.chartType();
    	// Line charts always use one-pixel bars, as does a requested width of exactly
    	// MIN_BAR_WIDTH. A requested width above it is used as given. Otherwise the width is
    	// derived from the scaled plot width.
    	final boolean onePixelBar = chartType == ChartType.LINE || s.incomingBarWidth() == MIN_BAR_WIDTH;
        final int barWidth;
    	if (onePixelBar) {
    		barWidth = MIN_BAR_WIDTH;
    	} else if (s.incomingBarWidth() > MIN_BAR_WIDTH) {
    		barWidth = s.incomingBarWidth();
        } else {
    		barWidth = barWidth(dataSize, (int)(plotWidth * m_data.chartWidthFactor()));
        }
    	
    	int barGapLeft = 0;
    	int barGapRight = 0;
    	
    	// 1 for an even bar width and 0 for an odd one, so oddBarWidth is always odd.
    	final int oddPixCorrection = Math.abs((barWidth % 2) - 1);
    	final int oddBarWidth = barWidth - oddPixCorrection;
    	int barDataWidth = barWidth;
    	final boolean needGaps = ChartType.LINE != chartType;
    	// Gaps are about 0.14 of the odd width each (rounded by NumberUtils.round), and are
    	// dropped if less than 5 pixels of body would remain. For width 7 this gives a gap of 1
    	// and a body of 5.
    	if (!onePixelBar && needGaps && oddBarWidth >= 7) {
    		barGapLeft = (int)NumberUtils.round(oddBarWidth * 0.14);
    		if (oddBarWidth - (barGapLeft * 2) < 5) {
    			barGapLeft = 0;
    		}
    		barDataWidth = barWidth - (barGapLeft * 2);
    		barGapRight = barGapLeft;
    	}

    	// Add corrections if necessary
    	if (!onePixelBar && needGaps && oddPixCorrection > 0 && barWidth > MIN_BAR_WIDTH) {
    		barGapLeft++;
    		barDataWidth--;
    	}
    	
    	// With one-pixel bars, index dataSize - 1 maps onto plotRightXScaled.
    	if (onePixelBar || barWidth < 2) {
    		// Map the last bar onto the right edge of the plot area
    		dataSize--;
    	}
    	
    	final Scaler xScaler = new Scaler(0, dataSize, plotLeftX, plotRightXScaled);
    	final Scaler yScaler = new Scaler(minValue, maxValue, plotTopY, plotBottomY, true);
    	return new ChartPlotMetrics(plotLeftX, plotRightX, plotWidth, plotBottomY, plotTopY, plotHeight, ySegment, yLabelsGap,
    			onePixelBar, barWidth, barGapLeft, barGapRight, barDataWidth, xScaler, yScaler);
	}

	public boolean xLabelsSecondRow(final ChartPaintSettings s) {
		return (s.showXLabels() && (m_allowSecondRowOfXLabels && (m_dateChangeTimeLabels != null && m_dateChangeTimeLabels.getLabelsCount() > 0)));
	}
	
	/**  The default value for the left gap, when values of the graph should be counted for calculation.
	 * 
	 * @return the default value for the left gap in pixels
	 */
	public int defaultLeftGap() {
		// Width of LEFT_GAP_DEFAULT_STRING plus LEFT_GAP_DEFAULT_STRING_PX.
		return fontWidth(LEFT_GAP_DEFAULT_STRING) + LEFT_GAP_DEFAULT_STRING_PX;
	}
	
	///
	// Helper methods
	
	private int calcXCrossAccelerated(final int plotLeftX, final int plotWidth, final int xCrossIn) {
		// Moves the cross faster than the pointer near the plot edges, so the first and last bars
		// can be reached without touching the edge. With plotWidth 400 and density 1 the side
		// width is 100. Pointer offset 60 maps to 20, and 0 maps to -100. On the right, 350 maps
		// to 450. The result can lie outside the plot.
		final int xCross = xCrossIn - plotLeftX;
		final int leftQuarter = acceleratedSideWidth(plotWidth);
		final int x;
		if (xCross < leftQuarter) {
			// On the left side of the graph
			final int left = leftQuarter - xCross;
			x = leftQuarter - (left << 1);
		} else {
			final int rightQuarter = plotWidth - leftQuarter;
			if (xCross > rightQuarter) {
				// On the right side of the graph
				final int right = xCross - rightQuarter;
				x = xCross + (right << 1);
			} else {
				x = xCross;
			}
		}
		return plotLeftX + x;
	}

	/**
	 * The side zone is a quarter of the plot width, but never less than 50 dp. For plotWidth 120
	 * the quarter is 30, so 50 dp is used.
	 */
	protected int acceleratedSideWidth(final int plotWidth) {
		final int leftQuarter = plotWidth >> 2;
		final int maxQuarter = (int)(50 * uiDensity());
		return Math.max(leftQuarter, maxQuarter);
	}
	
	private void drawXLabelAndGridLine(final boolean dateChange, final TimeLabelParams xLabels, final int labelIndex, final boolean showXLabels, final CoordinateHolder cHolder, final int lablesY, final int gridLineTopY, final int gridLineBottomY, final int rightEdjeX, final Scaler xScaler, final int minGapBetweenLabels, final int minGapBetweenGrids) {
		final int dataIndex = xLabels.getLabelIndex(labelIndex);
		final int xgrid = xScaler.scale(dataIndex);
		// Returns without drawing anything when the grid line is too close to the previous one.
		// The only exception is a data index of 0 or less, which may still get its label.
		if (!((xgrid >= (cHolder.coord1() + minGapBetweenGrids)) || dataIndex <= 0)) return;
		// Don't show too closed grid lines
		if (xgrid >= (cHolder.coord1() + minGapBetweenGrids)) {
			drawGridLine(xgrid, gridLineTopY, xgrid, gridLineBottomY, dateChange);
			cHolder.coord1(xgrid);
		}
		
		if (showXLabels) {
			final String label = xLabels.getLabel(labelIndex);
			final int labelWidth = fontWidth(label);
			
			// A label is drawn only if it starts at least minGapBetweenLabels after the end of the
			// previous label and does not pass rightEdjeX by more than one pixel.
			if ((cHolder.coord2() + minGapBetweenLabels <= (xgrid - (labelWidth / 2))) && (((labelWidth / 2) + xgrid) <= rightEdjeX + 1)) {
				drawXLabel(xgrid, lablesY, label, false);
				cHolder.coord2((labelWidth / 2) + xgrid);
			}
		}
	}
    
	/**
	 * Returns -1 when the height leaves no room for the plot. This uses a half-font top gap and a
	 * single-font bottom gap, without settings.
	 */
	public int calcExactYLabelWidth(final int height, final int y, final boolean showXLabels) {
    	final int fontHeight = fontHeight();
    	// calculate upGap for Y ruler
    	final int upGap = fontHeight / 2;
    	
    	// calculate bottomGap for Y ruler
    	int bottomGap = 0;
    	if (showXLabels) {
    		bottomGap = fontHeight();
    	}
    	
    	final int ySize = height - bottomGap - upGap;
    	
    	// Check object parameters
    	if (ySize <= 0) return -1;
    	
    	final long ySegment = defineYSegment(ySize);
    	return calcExactLeftGap(ySegment);
	}
	
    private int calcExactLeftGap(final long ySegment) {
    	final String maxValueStr = AbstractGraphPainter.strForMaxVal(ySegment, m_data);
		return fontWidth(maxValueStr);
	}

	private long defineYSegment(final int ySize) {
    	final long maxValue = m_data.maxValue();
    	final long minValue = m_data.minValue();
    	final int fontHeight = fontHeight();
		return defineYSegment(ySize, maxValue, minValue, fontHeight);
	}
    
    /**
     * Picks the smallest step of the form 1, 2 or 5 times a power of ten that splits the value
     * range into at most ySize / fontHeight segments, so grid lines stay at least one font height
     * apart. For example, ySize 200, fontHeight 20 and range 0..730 allow 10 segments; steps 1, 2,
     * 5, 10, 20 and 50 give too many, and 100 (7 segments) is returned. fontHeight must be
     * positive. The result is always at least 1, so callers that step by it always advance.
     */
    protected static long defineYSegment(final int ySize, final long maxValue, final long minValue, final int fontHeight) {
    	final int maxSegments = ySize / fontHeight;
    	final int[] nominal = {1, 2, 5};
		for (long p = 1;;) {
			for (int i = 0; i < 3; i++) {
				final long ySegment = nominal[i] * p;
				final long ySegments = (maxValue - minValue) / ySegment;
				if (ySegments <= maxSegments) {
					return ySegment;
				}
			}
			p *= 10;
		}
    }

    /** Recalculates the bar width taking into account the physical X size of the chart area. */
	public static int barWidth(final int leftGap, final int rightGap, final int totalWidth, final int dataSize, final double chartWidthFactor) {
		int chartWidth = (int)((totalWidth - leftGap - rightGap) * chartWidthFactor);
    	return barWidth(dataSize, chartWidth);
    }

	/**
	 * Integer division, at least 1 pixel: 700 pixels over 100 bars give 7. dataSize must not be
	 * zero.
	 */
	private static int barWidth(final int dataSize, final int chartWidth) {
		int result = chartWidth / dataSize;
		if (result < 1) result = 1;
		return result;
	}
	
    ///
    // Abstract interface
	
	protected boolean drawAllowed() {
		return true;
	}
    
	protected void fillInPlotArea(final int left, final int bottom, final int right, final int top) {
	}
	
	protected abstract int annotationMarkerHeight();
	protected abstract void drawBar(int x, int bottomY, int valueY);
	protected abstract void drawBar(int centerX, int highY, int lowY, int leftX, int rightX, int openY, int closeY, int barDataWidth, ChartType chartType, TickData tick);
	protected abstract void drawBorderLine(int x1, int y1, int x2, int y2);
	protected abstract void drawChartName(int x, int y, String label);
	protected abstract void drawGridLine(int x1, int y1, int x2, int y2, boolean dateChange);
	protected abstract void drawXAnnotation(int x, int markerY, int anchorY, int style, String text);
	
	protected abstract void drawXCross(int xCross, int yCross, int plotLeftX, int plotRightX, int plotTopY, int plotBottomY, int fontHeight);
	protected abstract int drawXCrossData(int index, int xCross, int xCrossBalloon, TickData tick, long date, int plotWidth, final int plotLeftX, long factor, float opacity, ChartType chartType, final PriceRule priceRule);
	protected abstract void drawXCrossXLabel(int x, int y, String text);
	protected abstract void drawXCrossYLabel(int x, int y, int xCross, String text);
	protected abstract void drawXLabel(int x, int y, String label, boolean sameDay);
	protected abstract void drawYLabel(int x, int y, int gap, String label, boolean onRight);
	protected abstract void drawZeroBar(int leftX, int rightX, int bottomY, int value, boolean drawBorder, TickData tick);
	protected abstract void finishDrawBar();
	
	protected abstract int fontHeight();
	protected abstract int fontWidth(String label);
	protected abstract void startDrawBar(int topY, int bottomY);
	
	private static class CoordinateHolder {
        private int m_coord1;
        private int m_coord2;

        int coord1() {
            return m_coord1;
        }
        
        int coord2() {
            return m_coord2;
        }
        
        void coord1(final int coord) {
        	m_coord1 = coord;
        }
        
        void coord2(final int coord) {
        	m_coord2 = coord;
        }

        CoordinateHolder(final int c1, final int c2)  {
            m_coord1 = c1;
            m_coord2 = c2;
        }
    }
}
