package branelia.shared.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import build.BuildId;

import chart.AdvancedAbstractGraphPainter;
import chart.ChartData;
import chart.ChartPaintSettings;
import chart.ChartPlotMetrics;
import chart.ChartType;
import chart.IGraphData;
import chart.Point;

import history.TimeSeriesData;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;

public class ChartPainter {
	private static final String MAX_LEFT_TEXT = "88"; // sample text used to measure the gap reserved for y-axis labels
	/**
	 * On tablets the button reserves just 1 px in each direction; elsewhere the size comes from
	 * resources.
	 */
	private static final int SETTINGS_BUTTON_WIDTH = BuildId.IS_TABLET? 1 : L.getDimensionPixels(R.dimen.chart_settings_button_width);
	static final int SETTINGS_BUTTON_HEIGHT = !BuildId.IS_TABLET? L.getDimensionPixels(R.dimen.chart_settings_button_height) : 1;
	private static final int CHART_LEFT_BORDER = L.getDimensionPixels(R.dimen.chart_left_border);

	private boolean m_destroyed;
	private Rect m_settingsButtonRect; // bounds of the settings button
	
	private int m_volumeHeight;
	private String m_timePeriod;
	private ChartType m_chartType;

	private Paint m_paint = new Paint();

	private BarGraphPainter m_pricePainter;
	private BarGraphPainter m_volumePainter;
	private StudiesPainter m_studiesPainter;

	private final boolean m_inlineChart; // true if it is used in inline chart
	private int m_dataSize;
	private double m_chartWidhtScaleFactor;
	
	public ChartPainter( TimeSeriesData data, boolean showVolume, ChartType ct, boolean inlineChart) {
		// This stays -1 until paint lays out a volume panel.
		m_volumeHeight = -1;
		// With null data every painter stays null, so paint draws only the background, and
		// timePeriod and chartType return null.
		if (data != null) {
			m_dataSize = data.size();
			m_pricePainter = ct == ChartType.LINE ? new FilledLineGraphPainter(data.priceData(), m_dataSize, 
										!inlineChart ) :
										new BarGraphPainter(data.priceData(), !inlineChart, null);

			// Check if Studies can be painted on this painter, they are not painted in the inline chart
			ChartData.StudiesGraphData studiesGraphData = data.studiesData();
			if (!inlineChart && studiesGraphData != null) {
				m_studiesPainter = StudiesPainter.getPainterByConfig( studiesGraphData, m_dataSize);
			}
			
			if (showVolume) {
				m_volumePainter = new BarGraphPainter(data.volumeData(),
						inlineChart? false : true, m_pricePainter);
			}

			m_timePeriod = data.timePeriod();
			m_chartType = ct;
			m_chartWidhtScaleFactor = data.priceData().chartWidthFactor();
		}
		m_inlineChart = inlineChart;
	}
	
	public boolean destroyed() {
		return m_destroyed;
	}
	
	public String timePeriod() {
		return m_timePeriod;
	}
	
	public Rect settingsButtonRect() {
		return m_settingsButtonRect;
	}

	public int volumeHeight() {
		return m_volumeHeight;
	}
	
	public ChartType chartType() {
		return m_chartType;
	}


	/**
	 * The destroyed flag is set only if at least one painter existed, so with null data it stays
	 * false.
	 */
	protected void destroy() {
		if (m_pricePainter != null) {
			m_pricePainter.destroy();
			m_destroyed = true;
		}
		if (m_volumePainter != null) {
			m_volumePainter.destroy();
			m_destroyed = true;
		}
		if (m_studiesPainter != null) {
			m_studiesPainter.destroy();
			m_destroyed = true;
		}
	}

	/** 
	 * The picture can have 1 or 2 graphs - a price graph and an optional volume graph
	 * @param ps - it is updated with handy auxiliary info about painting which will be used after returning back
	 * @param fontHeight 
	 * @param showVolume - true if volume graph must be painted
	 * @param fullScreen - true if chart occupies full Android screen */
	public void paint( Canvas canvas, ChartPaintSettings ps, int fontHeight, ChartLookAndFeel lookAndFeel, boolean showVolume, boolean fullScreen) {
		int x = ps.x();
		int y = ps.y();
		int width = ps.width();
		int height = ps.height();

		// Draw background bound to canvas dimensions
		if (!ps.onlyXCross() ) {
			m_paint.setColor(lookAndFeel.transparentBg()? Color.TRANSPARENT : lookAndFeel.backgroundColor() );
			m_paint.setStyle(Paint.Style.FILL);
			canvas.drawRect( ps.x(), ps.y(), ps.width(), ps.height(), m_paint);
		}

		// Both gaps come from the same label measurement; the plot gap adds the fixed border.
		ps.chartPlotGap( getLeftGapForLabel(fontHeight) + CHART_LEFT_BORDER); // set length of gap between border and chart along x axis
		ps.xGapForLabel(getLeftGapForLabel(fontHeight)); // set length of gap between border and label along x axis
		
		if (m_pricePainter != null) {
			m_pricePainter.installFontHeight(fontHeight);
			
			ChartPaintSettings pricePaintSettings;
			
			if (showVolume && m_volumePainter != null) {
				DisplayMetrics screen = BaseUIUtil.getDisplayDimension();
				boolean portraitOrientation = screen.widthPixels <= screen.heightPixels || fullScreen; 
				// Portrait or full screen gives the volume 20%, otherwise 30%. For example, height
				// 500 splits into 100/400 or 150/350.
				m_volumeHeight = portraitOrientation
								? (int) (height * 0.2) // make m_volumeHeight as 20% of total height
								: (int) (height * 0.3); // make m_volumeHeight as 30% of total height if it is landscape orientation

				int priceHeight = height - m_volumeHeight; // height of the price graph
				// This runs after priceHeight is fixed, so in full screen the volume panel ends 2
				// px above the bottom. For example, height 500 gives price 400 and volume 98.
				if (fullScreen)	{ // shrink volume graph slightly in full-screen mode
					m_volumeHeight -= 2;
				}
				
				// The widest label is measured for the price panel height.
				m_pricePainter.findWidestYLabel( ps, priceHeight);
				int volumeOrigin = y + priceHeight; // volume graph starts right below the price graph
				m_volumePainter.installFontHeight(fontHeight);
				int volMaxLeftGap = m_volumePainter.calcExactYLabelWidth(m_volumeHeight, volumeOrigin, true);
				int priceMaxLeftGap = m_pricePainter.calcExactYLabelWidth(priceHeight, y, false);
				// Use the biggest left gap
				int maxLeftGap = Math.max( priceMaxLeftGap, volMaxLeftGap);
				// leave room for the settings button outside the inline chart
				maxLeftGap = m_inlineChart? maxLeftGap : Math.max(maxLeftGap, SETTINGS_BUTTON_WIDTH + 2);
				// Line charts use bar width 1; other types derive it from the left gap, border,
				// plot width, data count and scale factor.
				int barWidth = m_chartType == ChartType.LINE ? 1 : 
					AdvancedAbstractGraphPainter.barWidth( maxLeftGap, CHART_LEFT_BORDER, width, m_dataSize, m_chartWidhtScaleFactor);

				// When only the x-cross is updated the volume panel is not painted, and the shared
				// split and gap are kept.
				boolean exactLeftGap = true;
				if (!ps.onlyXCross()) {
					ChartPaintSettings volumePaintSettings = new ChartPaintSettings(
							x, volumeOrigin, width, m_volumeHeight, false, false, ChartType.ZERO_BAR);
					volumePaintSettings.incomingBarWidth( barWidth);
					volumePaintSettings.incomingLeftGap( maxLeftGap);
					volumePaintSettings.chartUpperGap(0); // do not compress volume graph as price graph does it
					volumePaintSettings.chartPlotGap( ps.chartPlotGap()); // keep length of gap between border and chart the same as for price
					volumePaintSettings.xGapForLabel(ps.xGapForLabel()); // keep length of gap between border and label the same as for price
					
					// The volume painter's result decides the layout: on false, the price graph
					// takes the full height and gets zero bar width and left gap, so it measures
					// those itself.
					exactLeftGap = m_volumePainter.paint( canvas, fontHeight, lookAndFeel, volumePaintSettings);
					
					if (!exactLeftGap) {
						priceHeight = height; // cancel price panel / volume panel separation
						maxLeftGap = barWidth = 0;
					}
				}
				
				pricePaintSettings = new ChartPaintSettings(x, y, width, priceHeight, true, ps.showAnnotations(), m_chartType);
				pricePaintSettings.incomingBarWidth( barWidth);
				pricePaintSettings.incomingLeftGap( maxLeftGap);
				// This is deliberately the inverse of the volume result, so exact left-gap
				// measuring is on only when the volume panel was dropped.
				pricePaintSettings.exactLeftGap( !exactLeftGap);
				pricePaintSettings.chartPlotGap( ps.chartPlotGap());
				pricePaintSettings.xGapForLabel(ps.xGapForLabel());
				pricePaintSettings.copyXCrossParams( ps); // inform this paint about position of x-axis cross cursor
				if (!m_inlineChart) {
					pricePaintSettings.settingsButtonHeight(SETTINGS_BUTTON_HEIGHT);
					pricePaintSettings.settingsButtonWidth(SETTINGS_BUTTON_WIDTH);
				}
			}
			else {
				m_pricePainter.findWidestYLabel( ps, height);
				pricePaintSettings = new ChartPaintSettings( x, y, width, height, true, ps.showAnnotations(), m_chartType);
				pricePaintSettings.incomingBarWidth(0);
				pricePaintSettings.chartPlotGap( ps.chartPlotGap());
				pricePaintSettings.xGapForLabel(ps.xGapForLabel());
				if (BuildId.IS_TABLET) {
					pricePaintSettings.exactLeftGap( true);
				}
				else {
					int priceYLabelsWidth = m_pricePainter.calcExactYLabelWidth(height, y, false);
					// The left gap is widened only when none was set and the painter's default is
					// narrower than the measured labels.
					if (pricePaintSettings.incomingLeftGap() == 0 && m_pricePainter.defaultLeftGap() < priceYLabelsWidth) {
						pricePaintSettings.incomingLeftGap( priceYLabelsWidth);
					}
				}
				pricePaintSettings.copyXCrossParams( ps); // inform this paint about position of x-axis cross cursor
				if (!m_inlineChart) {
					pricePaintSettings.settingsButtonHeight(SETTINGS_BUTTON_HEIGHT);
					pricePaintSettings.settingsButtonWidth(SETTINGS_BUTTON_WIDTH);
				}
				else {
					// The inline chart has no settings button, so its y labels may use the full
					// height.
					pricePaintSettings.useAllHeightForYLabels(true);
				}
				
			}

			// Y range covers both price data and studies
			IGraphData priceData = m_pricePainter.data();
			// The y range is the union of price and study ranges, so study lines stay inside the
			// shared metrics.
			long minValue = priceData.minValue();
			long maxValue = priceData.maxValue();
			if (m_studiesPainter != null) {
				minValue = Math.min( minValue, m_studiesPainter.minValue());
				maxValue = Math.max( maxValue, m_studiesPainter.maxValue());
			}
			ChartPlotMetrics metrics = m_pricePainter.getChartMetrics( pricePaintSettings, minValue, maxValue);
			
			if (metrics != null) {
				ChartType closeType = ps.chartType();
				String timePeriod = priceData.label();
				boolean priceYScalerAdjusted = metrics.adjustYScaler( m_pricePainter, closeType, timePeriod);
				// Studies are tried only when the price scaler was not adjusted, because of the
				// short-circuit.
				boolean studyYScalerAdjusted = !priceYScalerAdjusted && m_studiesPainter != null && m_studiesPainter.adjustYScaler( metrics, ChartType.LINE, timePeriod);
				// If either scaler changed, nothing is drawn in this call and the settings button
				// rect keeps its old value.
				if (!priceYScalerAdjusted && !studyYScalerAdjusted) {
					// If both scalers were not adjusted, paint chart and studies
					m_pricePainter.paint( canvas, fontHeight, lookAndFeel, pricePaintSettings, metrics);
					if (m_studiesPainter != null) {
						// This changes the caller-visible settings after the price graph has been
						// painted with the original type.
						pricePaintSettings.chartType(ChartType.LINE);
						m_studiesPainter.paint( canvas, fontHeight, lookAndFeel, pricePaintSettings, metrics); // use the same metrics to keep it in sync with earlier painted price graph
					}
					ps.xCrossBalloon( pricePaintSettings.xCrossBalloon()); // inform host about updates in pricePaintSettings
					initSettingsButtonLocation( canvas, fullScreen);
				}
			}
		}
	}

	private int getLeftGapForLabel(int fontHeight) {
		m_paint.setTextSize(fontHeight);
		m_paint.setTypeface( Typeface.MONOSPACE);
		return 1 + (int)m_paint.measureText(MAX_LEFT_TEXT);  // width of two monospace digits plus one pixel
	}

	private void initSettingsButtonLocation(Canvas canvas, boolean fullScreen) {
		if (!m_inlineChart) {
			// This is cleared first, so in full screen no button rect remains.
			m_settingsButtonRect = null;
			if (!fullScreen) {
				Point pt = m_pricePainter.settingsButtonLeftUpperPoint(); // get position of settings button  
				m_settingsButtonRect = new Rect( pt.x(), pt.y(), pt.x() + SETTINGS_BUTTON_WIDTH, pt.y() + SETTINGS_BUTTON_HEIGHT);
			}
		}
	}
	
	public static int getMaxBarsCount(int fontHeight) {
		// On tablets half of the longest side is used instead of the shortest side.
		int screenShortestSide = BuildId.IS_TABLET ? (int) (BaseUIUtil.screenLongestSide() * 0.5) : BaseUIUtil.screenShortestSide(); 
		
		Config config = Config.INSTANCE;

		// The count is cached in Config and recomputed only when no size or count is stored yet,
		// or the resolution changed.
		if (config.screenMinPixSize() == 0 || config.chartBarCount() == 0 ||
			BaseUIUtil.resolutionChanged( config.screenMinPixSize(), screenShortestSide) ) {
			
			final int CHART_PLOT_LEFT_GAP = BarGraphPainter.fontWidth( "8.8888", fontHeight) + 3; // 3 more to make sure no overlap

			// Determine count of units (bars or candles) on the screen
			int barsCount = (int) ( (screenShortestSide - CHART_PLOT_LEFT_GAP - CHART_LEFT_BORDER) / BarGraphPainter.BAR_WIDTH_PX_PREFFERED * 0.95); // *0.95 - left some space at the right hand
			config.screenMinPixSize(screenShortestSide);
			config.chartBarCount(barsCount);
		}
		
		return config.chartBarCount();
	}
}
