/*
 * Holds the computed geometry of one plot: its edges and size, the Y segment step, the label gap,
 * bar widths and gaps, and the X and Y scalers that map data to pixels. All of these are fixed by
 * the constructor except the Y scaler, which adjustYScaler may replace so that data does not run
 * under the chart label.
 */
package chart;

import utils.S;

public class ChartPlotMetrics {
	
	private final int m_plotLeftX; 
	private final int m_plotRightX;
	private final int m_plotWidth;
	private final int m_plotBottomY;
	private final int m_plotTopY;
	private final int m_plotHeight;
	private final long m_ySegment;
	private final int m_yLabelsGap;
	private final boolean m_onePixelBar;
	private final int m_barWidth;
	private final int m_barGapLeft;
	private final int m_barGapRight;
	private final int m_barDataWidth;
	private final Scaler m_xScaler;
	/**
	 * Not final, unlike the X scaler, because adjustYScaler can swap in a narrower one.
	 */
	private Scaler m_yScaler;
	
	//Properties
	
	public int plotLeftX(){
		return m_plotLeftX;
	}
	
	public int plotRightX() {
		return m_plotRightX;
	}

	public int plotWidth() {
		return m_plotWidth;
	}

	public int plotBottomY() {
		return m_plotBottomY;
	}

	public int plotTopY() {
		return m_plotTopY;
	}
	
	public int plotHeight() {
		return m_plotHeight;
	}

	public long ySegment() {
		return m_ySegment;
	}

	public int yLabelsGap() {
		return m_yLabelsGap;
	}

	public boolean isOnePixelBar() {
		return m_onePixelBar;
	}

	public int barWidth() {
		return m_barWidth;
	}

	public int barGapLeft() {
		return m_barGapLeft;
	}

	public int barGapRight() {
		return m_barGapRight;
	}

	public int barDataWidth() {
		return m_barDataWidth;
	}

	public Scaler xScaler() {
		return m_xScaler;
	}

	public Scaler yScaler() {
		return m_yScaler;
	}

	public ChartPlotMetrics(int plotLeftX, int plotRightX, int plotWidth,
			int plotBottomY, int plotTopY, int plotHeight, long ySegment,
			int yLabelsGap, boolean onePixelBar, int barWidth, int barGapLeft,
			int barGapRight, int barDataWidth, Scaler xScaler, Scaler yScaler) {
		super();
		m_plotLeftX = plotLeftX;
		m_plotRightX = plotRightX;
		m_plotWidth = plotWidth;
		m_plotBottomY = plotBottomY;
		m_plotTopY = plotTopY;
		m_plotHeight = plotHeight;
		m_ySegment = ySegment;
		m_yLabelsGap = yLabelsGap;
		m_onePixelBar = onePixelBar;
		m_barWidth = barWidth;
		m_barGapLeft = barGapLeft;
		m_barGapRight = barGapRight;
		m_barDataWidth = barDataWidth;
		m_xScaler = xScaler;
		m_yScaler = yScaler;
	}
	
	//Methods
	
	public boolean adjustYScaler(AdvancedAbstractGraphPainter painter, ChartType chartType, String label){
		IGraphData data = painter.m_data;
		if(S.isNotNull(label)){
			int fontHeight = painter.fontHeight();
			int labelBottomBound = m_plotTopY + 2 + fontHeight;
			int labelRightBound = m_plotLeftX + 2 + painter.fontWidth(label);
			boolean yScalerNeedAdjustment = false;
			for(int i = 0, to = data.size(); i < to; i++){
				if(!painter.drawAllowed()){
					return true;
				}
				int leftX = m_xScaler.scale(i);

				if(leftX > labelRightBound){
					break;
				}
				
				TickData tick = data.tickData(i);
				long value;
				if(ChartType.LINE == chartType || ChartType.ZERO_BAR == chartType){
					value = data.value(i);
				}else{
					value = tick.high();
				}
				
				if(value!=Long.MAX_VALUE){
					int valueScaled = m_yScaler.scale(value);
					if(valueScaled < labelBottomBound){
						yScalerNeedAdjustment = true;
						break;
					}
				}
			}
			if(yScalerNeedAdjustment){
				long min = m_yScaler.srcMin();
				long max = m_yScaler.srcMax();
				m_yScaler = new Scaler(min, max, labelBottomBound, m_plotBottomY, true);
			}
		}
		return false;
	}
	
	

}
