/*
 * Carries the options for painting one chart: its position, size, whether X labels and annotations
 * show, and the chart type, plus crosshair, label and gap settings with defaults. Each setting has
 * a getter and a same-named setter, except the fields fixed by the constructor. copyXCrossParams
 * lets one settings object take over another's crosshair state.
 */
package chart;

public class ChartPaintSettings {
	
	/**
	 * The three crosshair positions start at -1 until a setter assigns them.
	 */
	private int m_xCross = -1;
	private int m_yCross = -1;
	private int m_xCrossBalloon = -1;
	/**
	 * No initializer, so opacity starts at Java's float default of 0.
	 */
	private float m_xCrossBalloonOpacity;
	private boolean m_onlyXCross = false;
	private boolean m_showYLabels = true;
	private boolean m_exactLeftGap = false;
	private int m_incomingLeftGap = 0;
	/**
	 * Bar width defaults to 1 until a caller sets it.
	 */
	private int m_incomingBarWidth = 1;
	private boolean m_yLabelsOnRight = true;
	private int m_settingsButtonWidht;
	private int m_settingsButtonHeight;
	/**
	 * Upper gap starts at -1, while the plot gap defaults to 2.
	 */
	private int m_chartUpperGap = -1;
	private int m_chartPlotGap = 2;
	private boolean m_useAllHeightForYLabels;
	private int m_xGapForLabel = 0;
	
	/**
	 * Fixed at construction; of the constructor's arguments, only the chart type can change later.
	 */
	private final int m_x;
	private final int m_y;
	private final int m_width;
	private final int m_height;
	private final boolean m_showXLabels;
	private final boolean m_showAnnotations;
	private ChartType m_chartType;

	public ChartPaintSettings(int x, int y, int width, int height, boolean showXLabels, boolean showAnnotations, ChartType chartType) {
		super();
		m_x = x;
		m_y = y;
		m_width = width;
		m_height = height;
		m_showXLabels = showXLabels;
		m_showAnnotations = showAnnotations;
		m_chartType = chartType;
	}
	
	public int x() {
		return m_x;
	}

	public int y() {
		return m_y;
	}

	public int width() {
		return m_width;
	}

	public int height() {
		return m_height;
	}

	public boolean showXLabels() {
		return m_showXLabels;
	}

	public boolean showAnnotations() {
		return m_showAnnotations;
	}

	public ChartType chartType(){
		return m_chartType;
	}
	
	public int xCross() {
		return m_xCross;
	}

	public int yCross() {
		return m_yCross;
	}

	public int xCrossBalloon() {
		return m_xCrossBalloon;
	}

	public float xCrossBalloonOpacity() {
		return m_xCrossBalloonOpacity;
	}

	public boolean onlyXCross() {
		return m_onlyXCross;
	}

	public boolean showYLabels() {
		return m_showYLabels;
	}

	public boolean exactLeftGap() {
		return m_exactLeftGap;
	}

	public int incomingLeftGap() {
		return m_incomingLeftGap;
	}

	public int incomingBarWidth() {
		return m_incomingBarWidth;
	}

	public boolean yLabelsOnRight() {
		return m_yLabelsOnRight;
	}
	
	public int settingsButtonWidth(){
		return m_settingsButtonWidht;
	}
	
	public int settingsButtonHeight(){
		return m_settingsButtonHeight;
	}

	public int chartUpperGap() {
		return m_chartUpperGap;
	}

	public int chartPlotGap() {
		return m_chartPlotGap;
	}

	public boolean useAllHeightForYLabels() {
		return m_useAllHeightForYLabels;
	}

	public int xGapForLabel() {
		return m_xGapForLabel;
	}

	public void xCross(int xCross) {
		m_xCross = xCross;
	}

	public void yCross(int yCross) {
		m_yCross = yCross;
	}

	public void xCrossBalloon(int v) {
		m_xCrossBalloon = v;
	}
	
	public void xCrossBalloonOpacity(float v){
		m_xCrossBalloonOpacity = v;
	}

	public void onlyXCross(boolean onlyXCross) {
		m_onlyXCross = onlyXCross;
	}

	public void showYLabels(boolean showYLabels) {
		m_showYLabels = showYLabels;
	}

	public void exactLeftGap(boolean exactLeftGap) {
		m_exactLeftGap = exactLeftGap;
	}

	public void incomingLeftGap(int incomingLeftGap) {
		m_incomingLeftGap = incomingLeftGap;
	}

	public void incomingBarWidth(int incomingBarWidth) {
		m_incomingBarWidth = incomingBarWidth;
	}

	public void yLabelsOnRight(boolean yLabelsOnRight) {
		this.m_yLabelsOnRight = yLabelsOnRight;
	}
	
	public void settingsButtonWidth(int v){
		m_settingsButtonWidht = v;
	}
	
	public void settingsButtonHeight(int v){
		m_settingsButtonHeight = v;
	}
	
	public void chartUpperGap(int v){
		m_chartUpperGap = v;
	}
	
	public void chartPlotGap(int v){
		m_chartPlotGap = v;
	}
	
	public void useAllHeightForYLabels(boolean v){
		m_useAllHeightForYLabels = v;
	}

	public void xGapForLabel(int v){
		m_xGapForLabel = v;
	}
	
	public void chartType(ChartType chartType){
		m_chartType = chartType;
	}
	
	/**
	 * Copies exactly the five crosshair fields (onlyXCross, both positions, balloon and its
	 * opacity) from s, leaving this object's geometry, labels and gaps as they were.
	 */
	public void copyXCrossParams(ChartPaintSettings s){
		m_onlyXCross = s.onlyXCross();
		m_xCross = s.xCross();
		m_yCross = s.yCross();
		m_xCrossBalloon = s.xCrossBalloon();
		m_xCrossBalloonOpacity = s.xCrossBalloonOpacity();
	}
}
