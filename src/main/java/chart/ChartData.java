/*
 * Holds one chart's ticks and annotations, and keeps running price, volume and time extremes as
 * ticks arrive. These are exposed to painters through IGraphData views: a price view over close
 * values, a volume view over volume times lot size, and per-study-line views built by
 * StudiesGraphData. Every view reads the enclosing instance's fields live, so ticks added later
 * show up in views obtained earlier. init must run before addTick or addAnnotation, either
 * directly or through the six-argument constructor, because it allocates both arrays; the
 * no-argument constructor leaves them null. The views dereference every tick slot up to the array
 * length.
 */
package chart;

import control.PriceRule;

import history.StudyData;
import history.StudyLineData;

import utils.ArString;
import utils.ArrayList;
import utils.S;

public class ChartData {
	/**
	 * Sized by init and filled slot by slot through addTick; every view takes its size() from this
	 * array's length.
	 */
	private TickData[] m_ticks;
	private AnnotationData[] m_annotations;
	private long m_factor;
	/**
	 * Multiplies each raw tick volume in the volume view, and also its maximum.
	 */
	private long m_lotSize;
	
	private String m_startTime;
	/**
	 * init starts this at Long.MIN_VALUE and m_minPrice at Long.MAX_VALUE, so the first addTick
	 * always replaces both.
	 */
	private long m_maxPrice;
	private long m_minPrice;
	private long m_maxVolume;
	/**
	 * Written only by the price view's findWidestValue; the study line views return this same
	 * value.
	 */
	private long m_widestPrice;
	private long m_barLength;
	/**
	 * Holds the largest tick time passed to addTick (starting from 0), not a duration.
	 */
	private long m_period;
	private double m_chartWidthScaleFactor;
	private String m_chartLabel;
	private PriceRule m_priceRule;
	
	private ArrayList m_studies;
	
	/**
	 * Created only when init receives a non-null studies list; otherwise the price view's
	 * studyData returns null.
	 */
	private StudiesGraphData m_studiesData;
	
	private final IGraphData m_priceData = new IGraphData() {
		
		public long factor() {
			return m_factor;
		}

		// A flat series gets a padded range so the axis is not zero-height: max = min = 200 gives
		// 220 and 180; max = min = 0 gives 1 and 0.
		public long maxValue() {
			return (m_maxPrice==m_minPrice)?
					(m_maxPrice==0)?
							1:
							(long)(m_maxPrice*1.1):
					m_maxPrice;
		}

		public long minValue() {
			return (m_maxPrice==m_minPrice)?
					(long)(m_maxPrice*0.9):
					m_minPrice;
		}

		public long period() { return m_period; }

		public int size() { return m_ticks.length;}

		public String startTime() { return m_startTime;	}

		public long time(int i) { return m_ticks[i].time();	}

		public long value(int i) { return m_ticks[i].close(); }
		
		public TickData tickData(int i){
			return m_ticks[i];
		}
		
		public AnnotationData annotation(int i){
			return m_annotations[i];
		}
		
		public int annotationSize(){
			return m_annotations.length;
		}

		public long barLength() {
			return m_barLength;
		}

		public double chartWidthFactor() {
			return m_chartWidthScaleFactor;
		}
		
		public String label() { return m_chartLabel; }
		
		public PriceRule priceRule() { return m_priceRule; }
		
		public long widestValue() { return m_widestPrice; }
		
		// Steps label values from ySegmentStart by ySegmentStep up to maxValue(), so the step must
		// be positive for the loop to end.
		public void findWidestValue(long ySegmentStart, long ySegmentStep){
			// find widest Y-axis price value
			m_widestPrice = 0;
			long v = ySegmentStart;
			while (v <= maxValue()) {
				long vLen;
				// With a price rule, the length of each formatted label is compared with the
				// length of the current widest one, and the first value reaching a longer text is
				// kept. Without a rule, the value itself is compared with 0, so the last positive
				// step value wins.
				if(m_priceRule!=null){
					vLen = m_priceRule.format(v, m_factor).length();
				}else{
					vLen = v;
				}
				if (vLen > (m_priceRule!=null && m_widestPrice!=Long.MIN_VALUE?m_priceRule.format(m_widestPrice, m_factor).length():0)) {
					m_widestPrice = v;
				}
				v += ySegmentStep;
			}
		}
		
		public ArrayList studyData(int tickIndx,PriceRule priceRule){
			return m_studiesData==null?null:m_studiesData.studyData(tickIndx,priceRule);
		}
	};
	public IGraphData priceData(){
		return m_priceData;
	}
	/**
	 * Volume axis always starts at 0 with factor 1; each value is volume times lot size (e.g.
	 * volume 30, lot 100 gives 3000), and there is no label, price rule or study hints.
	 */
	private final IGraphData m_volumeData = new IGraphData() {
		
		public long factor() { return 1; }
		
		public long minValue() { return 0; }
		
		// A zero maximum becomes 1 so the range from 0 is never empty.
		public long maxValue() { return m_maxVolume==0?1:m_maxVolume*m_lotSize; }

		public long period() { return m_period; }
		
		public long widestValue() {
			// No formatting step is applied, so the widest label is taken to be the maximum
			// itself.
			return maxValue();
		}
		
		public void findWidestValue(long ySegmentStart, long ySegmentStep) {
			// Do nothing
		}

		public long time(int i) { return m_ticks[i].time(); }
		
		public String startTime() { return m_startTime; }

		public int size() { return m_ticks.length; }

		public long value(int i) { return m_ticks[i].volume()*m_lotSize; }
		
		public TickData tickData(int i){
			return m_ticks[i];
		}
		
		public AnnotationData annotation(int i){
			return m_annotations[i];
		}
		
		public int annotationSize(){
			return m_annotations.length;
		}
		
		public long barLength() {
			return m_barLength;
		}

		public double chartWidthFactor() {
			return m_chartWidthScaleFactor;
		}

		public String label() {
			return null;
		}
		
		public PriceRule priceRule() {
			return null;
		}
		
		public ArrayList studyData(int tickIndx,PriceRule priceRule){
			return null;
		}

	};
	public IGraphData volumeData(){
		return m_volumeData;
	}
	
	public ChartData() {
		super();
	}

	/**
	 * Uses a width scale of 1 and no label, price rule or studies, so studiesData() stays null.
	 */
	public ChartData(int size, int annotationsSize, long factor, int lotSize, String startTime, long barLength) {
		super();
		init(size, annotationsSize, factor, lotSize, startTime, barLength, 1d, null, null,null);
	}

	public StudiesGraphData studiesData(){
		return m_studiesData;
	}
	
	public int size(){
		return m_ticks.length;
	}
	
	protected StudyData getStudy(int indx){
		return (StudyData)m_studies.get(indx);
	}
	
	protected void maxPrice(long maxPrice) {
		m_maxPrice = maxPrice;
	}
	
	protected void minPrice(long minPrice) {
		m_minPrice = minPrice;
	}

	/**
	 * Resets all extremes and allocates fresh arrays, dropping any earlier ticks and annotations.
	 */
	public void init(int size, int annotationsSize, long factor, int lotSize, String startTime, long barLength, double chartWidthScaleFactor, String chartLabel, PriceRule priceRule,ArrayList studies) {
		m_ticks = new TickData[size];
		m_annotations = new AnnotationData[annotationsSize];
		m_factor = factor;
		m_lotSize = lotSize;
		m_startTime = startTime;
		m_maxPrice = Long.MIN_VALUE;
		m_minPrice = Long.MAX_VALUE;
		m_maxVolume = Long.MIN_VALUE;
		m_widestPrice = Long.MIN_VALUE;
		m_barLength = barLength;
		m_period = 0;
		m_chartWidthScaleFactor = chartWidthScaleFactor;
		m_chartLabel = chartLabel;
		m_priceRule = priceRule;
		m_studies = studies;
		if(m_studies!=null){
			m_studiesData = new StudiesGraphData();
		}
	}
	
	/**
	 * Stores the tick, then widens the running extremes. Example from a fresh init: high 120, low
	 * 95, close 110 gives max 120 and min 95. When the first test fails, close is tried instead;
	 * with max 150 and a later tick of high 140 and close 145, neither changes max.
	 */
	public void addTick(int i, TickData tick) {
		m_ticks[i] = tick;
		
		if (!S.isNull(tick.high()) && m_maxPrice < tick.high()) {
			m_maxPrice = tick.high();
		}else if(m_maxPrice < tick.close()){
			m_maxPrice = tick.close(); // If high is unknown we will use close
		}
		
		if (!S.isNull(tick.low()) && m_minPrice > tick.low()) {
			m_minPrice = tick.low();
		}else if(m_minPrice > tick.close()){
			m_minPrice = tick.close(); // if low is unknown we will use close 
		}
		
		// m_maxVolume holds raw volume; lot size is applied only when the volume view reads it.
		if (m_maxVolume < tick.volume()) {
			m_maxVolume = tick.volume();
		}
		
		if (m_period < tick.time()) {
			m_period = tick.time();
		}
	}
	
	public void addAnnotation(int i, String flag, String text, long time){
		addAnnotation(i, new AnnotationData(flag,text,time));
	}
	
	public void addAnnotation(int i, AnnotationData annotation){
		m_annotations[i] = annotation;
	}
	
	/**
	 * Pairs a display name with a parsed colour; studyData returns a list of these as per-tick
	 * study hints.
	 */
	public static class ChartLineHint{
		private final String m_name;
		private final int m_color;
		public String name(){
			return m_name;
		}
		public int color(){
			return m_color;
		}
		public ChartLineHint(String name,int color){
			super();
			m_name = name;
			m_color = color;
		}
		
		/**
		 * Strips an optional leading '#', parses the rest as hex and forces the top byte to 0xFF.
		 * For example, "#FF0000" gives 0xFFFF0000. Null or non-hex input yields -1 (all bits set).
		 */
		public static int parseColor(String colorCode){
			int ret = -1;
			if(colorCode!=null){
				try{
					ret = Integer.parseInt(colorCode.startsWith("#")?colorCode.substring(1):colorCode, 16)|(0xFF<<24);
				}catch(NumberFormatException e){
					// do nothing
				}
			}
			return ret;
		}
	}
	

	/**
	 * Inner class reading the enclosing m_studies list; every indx here is a position in that
	 * list.
	 */
	public class StudiesGraphData{
		/**
		 * Divisor scale used when a line supplies no lineScale.
		 */
		private final static long DEF_LINE_SCALE = 100;
		public int studiesNum(){
			return m_studies.size();
		}
		/**
		 * Builds one hint per study line for tick indx, named "lineName:formattedValue". Lines
		 * shorter than indx and points equal to Long.MAX_VALUE are skipped. A line without its own
		 * colour takes its study's colour.
		 */
		public ArrayList studyData(int indx,PriceRule priceRule){
			ArrayList ret = new ArString();
			for(int j=0;j<m_studies.size();j++){
				StudyData sd = (StudyData)m_studies.get(j);
				String defColor = sd.color();
				for(int i=0, n_lines=sd.linesNum();i<n_lines;i++){
					StudyLineData lineData = sd.getLineData(i);
					if(indx<lineData.pointsNum()){
						Integer scale = lineData.lineScale();
						long scaleValue = (scale==null)?DEF_LINE_SCALE:scale.longValue();
						long sv = lineData.value(indx);
						if(sv!=Long.MAX_VALUE){
							String valuePresentation = PriceFormatFactory.strValue(sv, scaleValue, priceRule);
							String name = lineData.lineName()+":"+valuePresentation;
							String color = lineData.color();
							color = (color==null)?defColor:color;
							int c = ChartLineHint.parseColor(color);
							ret.add(new ChartLineHint(name, c));
						}
					}
				}
			}
			return ret;
		}
		public int linesNum(int indx){
			return getStudy(indx).linesNum();
		}
		/**
		 * Wraps one study line as IGraphData. Its min and max are captured once here, while
		 * value(i) reads the line live. Times and size come from the chart's ticks, and the line
		 * has no ticks, annotations or label of its own.
		 */
		public IGraphData studyData(final int indx,final int lineNum){
			final StudyLineData lineData = getLine(indx,lineNum);
			final long mv = lineData.maxValue();
			final long miv = lineData.minValue();
			return new IGraphData() {

				public long factor() {
					return m_factor;
				}

				public long maxValue() {
					return mv;
				}

				public long minValue() {
					return miv;
				}

				public long period() {
					return m_period;
				}

				public int size() {
					return m_ticks.length;
				}

				public String startTime() {
					return m_startTime;
				}

				public long time(int i) {
					return m_ticks[i].time();
				}

				public long value(int i) {
					return lineData.value(i);
				}

				public TickData tickData(int i) {
					return null;
				}

				public AnnotationData annotation(int i) {
					return null;
				}

				public int annotationSize() {
					return 0;
				}

				public long barLength() {
					return m_barLength;
				}

				public double chartWidthFactor() {
					return m_chartWidthScaleFactor;
				}

				public String label() {
					return null;
				}

				public PriceRule priceRule() {
					return m_priceRule;
				}

				public ArrayList studyData(int tickIndx, PriceRule priceRule) {
					return null;
				}

				public long widestValue() {
					return m_widestPrice;
				}

				public void findWidestValue(long ySegmentStart, long ySegmentStep) {
					// Do nothing
				}
			};
		}
		private StudyLineData getLine(int indx,int lineNum){
			return getStudy(indx).getLineData(lineNum);
		}
		public String color(int indx,int lineNum){
			return getLine(indx, lineNum).color();
		}
		
		public String color(int indx){
			return getStudy(indx).color();
		}
		
		public StudyData study(int indx){
			return getStudy(indx);
		}
	}

}
