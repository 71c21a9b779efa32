/*
 * Holds the colours and transparency flags a chart painter draws with, plus a fixed set of shared
 * presets. Field initializers give every instance the defaults. Each preset is an anonymous
 * subclass whose init override, run from the private constructor, replaces some defaults through
 * the setters. ChartAdapter picks one preset, and ChartBitmapThread reads its transparentBg flag
 * to choose the bitmap format. The setters are public, so changing a preset changes it for every
 * user of that static instance.
 */
package branelia.shared.chart;

import amc.util.TwsColor;

import build.BuildId;

public class ChartLookAndFeel {
	/**
	 * Also read by the field defaults and by the blue presets, so it too must stay above every
	 * preset.
	 */
	private static final int GRID_LINE_COLOR = TwsColor.getARGBColor( 90, TwsColor.GRAY);

	// Must be initialized before the presets below, whose field defaults read them
	public static final int DEEPCRIMSON   = TwsColor.getColorFromRGB( 102,  37,  37);
	public static final int LIGHTCRIMSON  = TwsColor.getColorFromRGB( 255, 180, 180);

	/**
	 * Keeps every default unchanged, since the base init does nothing.
	 */
	public static final ChartLookAndFeel DEFAULT = new ChartLookAndFeel();
	
	/**
	 * Black on white: white background, black labels and lines, and grey grid, border and upper
	 * fill.
	 */
	public static final ChartLookAndFeel BLACK_WHITE = new ChartLookAndFeel() {
		@Override protected void init() {
			backgroundColor( TwsColor.WHITE);
	    	labelColor( TwsColor.BLACK);
	    	annotationColor( TwsColor.BLACK);
	    	annotationLineColor( TwsColor.GRAY);
	    	gridLineColor( TwsColor.GRAY);
	    	borderLineColor( TwsColor.GRAY);
	    	barLineColor( TwsColor.BLACK);
	    	graphLineColor( TwsColor.BLACK);
	    	graphFillBottomColor( TwsColor.BLACK);
	    	graphFillTopColor( TwsColor.GRAY);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossShadowColor( TwsColor.WHITE);
	    	xCrossLabelColor( TwsColor.WHITE);
	    	xCrossLabelBackgroundColor( TwsColor.BLACK);
	    	xCrossLabelShadowColor( TwsColor.WHITE);
		}
	};

	/**
	 * Keeps the black default background and only swaps the crimson fill for a single dark blue
	 * used for both top and bottom.
	 */
	public static final ChartLookAndFeel BLACK_BACKGROUND = new ChartLookAndFeel() {
		@Override protected void init() {
	    	int graphFillColor = TwsColor.getColorFromRGB( 0,  20, 90);
			graphFillTopColor( graphFillColor);
	    	graphFillBottomColor( graphFillColor);
		}
	};

	/**
	 * White background with a light blue fill that is lighter at the top; turns transparentBg on
	 * and the graph border off, while the chart area itself stays opaque white.
	 */
	public static final ChartLookAndFeel BLUE_TRANSPARENT = new ChartLookAndFeel() {
		@Override protected void init() {
			int graphFillBottom = TwsColor.getColorFromRGB( 193, 197, 241);
			int graphFillTop =  TwsColor.getColorFromRGB( 227, 230, 249);
			backgroundColor( TwsColor.WHITE);
	    	labelColor( TwsColor.BLACK);
	    	annotationColor( TwsColor.DARKBLUE);
	    	annotationLineColor( TwsColor.GRAY);
	    	gridLineColor( GRID_LINE_COLOR);
	    	borderLineColor( TwsColor.LIGHT_GRAY);
	    	barLineColor( TwsColor.BLACK);
	    	graphLineColor( TwsColor.BLACK);
	    	graphFillBottomColor( graphFillBottom);
	    	graphFillTopColor( graphFillTop);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossShadowColor( TwsColor.WHITE);
	    	xCrossLabelColor( TwsColor.WHITE);
	    	xCrossLabelBackgroundColor( TwsColor.BLACK);
	    	xCrossLabelShadowColor( TwsColor.WHITE);
	    	transparentBg( true);
	    	drawGraphBorder( false);
	    	chartAreaBackgroundColor( TwsColor.WHITE);
	    	chartAreaTransparentBg( false);
		}
	}; 

	/**
	 * Same settings as BLUE_TRANSPARENT, except for dark grey labels.
	 */
	public static final ChartLookAndFeel BLUE_SOLID = new ChartLookAndFeel() {
		@Override protected void init() {
			int graphFillBottom = TwsColor.getColorFromRGB( 193, 197, 241);
			int graphFillTop =  TwsColor.getColorFromRGB( 227, 230, 249);
			backgroundColor( TwsColor.WHITE);
	    	annotationColor( TwsColor.DARKBLUE);
	    	annotationLineColor( TwsColor.GRAY);
	    	gridLineColor( GRID_LINE_COLOR);
	    	borderLineColor( TwsColor.LIGHT_GRAY);
	    	barLineColor( TwsColor.BLACK);
	    	graphLineColor( TwsColor.BLACK);
	    	graphFillBottomColor( graphFillBottom);
	    	graphFillTopColor( graphFillTop);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossColor( TwsColor.BLACK);
	    	xCrossShadowColor( TwsColor.WHITE);
	    	xCrossLabelColor( TwsColor.WHITE);
	    	xCrossLabelBackgroundColor( TwsColor.BLACK);
	    	xCrossLabelShadowColor( TwsColor.WHITE);
	    	transparentBg( true);
	    	drawGraphBorder( false);
	    	chartAreaBackgroundColor( TwsColor.WHITE);
	    	chartAreaTransparentBg( false);
			labelColor( TwsColor.DARKGRAY);
		}
	}; 

	/**
	 * Makes both the bitmap and the chart area transparent, and switches the tick colours to
	 * full-intensity green and red; colours not set here keep their defaults.
	 */
	public static final ChartLookAndFeel CROSSHAIR_TRANSPARENT = new ChartLookAndFeel() {
		@Override protected void init() {
			chartAreaTransparentBg( true);
	    	transparentBg( true); 
	    	
			xCrossLineColor( TwsColor.CHART_X_CROSS);
	    	xCrossLabelBackgroundColor( TwsColor.CHART_DATA_BUBLE);
	    	xCrossLabelColor( TwsColor.BLACK);
	    	xCrossShadowColor( TwsColor.BLACK);
	    	graphLineColor( TwsColor.CHERRY);
			tickUpColor( TwsColor.getColorFromRGB(   0, 255,   0));
			tickDownColor( TwsColor.getColorFromRGB( 255,   0,   0));
		}
	};
	
	/**
	 * Like CROSSHAIR_TRANSPARENT, but with a dark grey label bubble, white label text and a white
	 * shadow.
	 */
	public static final ChartLookAndFeel CROSSHAIR_BLACK_TRANSPARENT = new ChartLookAndFeel() {
		@Override protected void init() {
			chartAreaTransparentBg( true);
	    	transparentBg( true); 
	    	
			xCrossLineColor( TwsColor.CHART_X_CROSS);
	    	xCrossLabelBackgroundColor( TwsColor.DARKGRAY);
	    	xCrossLabelColor( TwsColor.WHITE);
	    	xCrossShadowColor( TwsColor.WHITE);
	    	graphLineColor( TwsColor.CHERRY);
			tickUpColor( TwsColor.getColorFromRGB(   0, 255,   0));
			tickDownColor( TwsColor.getColorFromRGB( 255,   0,   0));
		}
	};
	
	/**
	 * Defaults for every instance; they are assigned before the constructor body runs init, so the
	 * setters called there override them.
	 */
	private int m_backgroundColor = TwsColor.BLACK;
	private int m_labelColor                  = TwsColor.WHITE; 
	private int m_annotationColor             = TwsColor.YELLOW;
	private int m_annotationLineColor         = TwsColor.getARGBColor( 120, TwsColor.DARKBLUE);
	private int m_gridLineColor               = GRID_LINE_COLOR;
	private int m_borderLineColor             = TwsColor.GRAY;
	private int m_barLineColor                = TwsColor.DARKGRAY;
	private int m_graphLineColor              = TwsColor.WHITE;
	private int m_graphFillBottomColor        = DEEPCRIMSON;
	private int m_graphFillTopColor           = LIGHTCRIMSON;
	private int m_xCrossColor                 = TwsColor.YELLOW;
	private int m_xCrossLineColor             = TwsColor.getColorFromRGB( 193, 199, 82);
	/**
	 * Several defaults depend on BuildId.IS_TABLET as read when each instance is created.
	 */
	private int m_xCrossShadowColor           = BuildId.IS_TABLET ? TwsColor.WHITE : TwsColor.BLACK;
	private int m_xCrossLabelColor            = TwsColor.BLACK;
	private int m_xCrossLabelBackgroundColor  = TwsColor.YELLOW;
	private int m_xCrossLabelShadowColor      = TwsColor.BLACK;
	/**
	 * Tablets use brighter tick colours, for example 200 rather than 135 in the red channel of the
	 * down colour.
	 */
	private int m_tickUpColor                 = BuildId.IS_TABLET ? TwsColor.getColorFromRGB(   0, 200,   0) : TwsColor.getColorFromRGB(   0, 135,   0);
	private int m_tickDownColor               = BuildId.IS_TABLET ? TwsColor.getColorFromRGB( 200,   0,   0) : TwsColor.getColorFromRGB( 135,   0,   0);
	private int m_tickFlatColor               = BuildId.IS_TABLET ? TwsColor.getColorFromRGB( 250, 250, 250) : TwsColor.getColorFromRGB( 207, 207, 159);
	/**
	 * No preset changes this grey default, nor tickFlatColor, which has no setter at all.
	 */
	private int m_chartLabelColor             = TwsColor.GRAY;
	private int m_chartAreaBackgroundColor    = TwsColor.BLACK;
	private boolean m_chartAreaTransparentBg  = false;
	
	private boolean m_transparentBg = false;
	private boolean m_drawGraphBorder = true;

	/**
	 * Private, so the presets below are the only instances; Java runs the field initializers
	 * before init here, but fields an anonymous subclass declared itself would still be unset when
	 * its init runs.
	 */
	private ChartLookAndFeel() {
		init();
	}

	/**
	 * Subclasses override this to adjust the defaults; the base version leaves them all in place.
	 */
	protected void init() {
		/* Do nothing */
	}

	/**
	 * The getters only return the stored values; nothing is derived.
	 */
	public int backgroundColor() {
		return m_backgroundColor;
	}


	public int labelColor() {
		return m_labelColor;
	}

	public int annotationColor() {
		return m_annotationColor;
	}

	public int annotationLineColor() {
		return m_annotationLineColor;
	}

	public int gridLineColor() {
		return m_gridLineColor;
	}

	public int borderLineColor() {
		return m_borderLineColor;
	}

	public int barLineColor() {
		return m_barLineColor;
	}

	public int graphLineColor() {
		return m_graphLineColor;
	}

	public int graphFillBottomColor() {
		return m_graphFillBottomColor;
	}

	public int graphFillTopColor() {
		return m_graphFillTopColor;
	}

	public int xCrossColor() {
		return m_xCrossColor;
	}

	public int xCrossLineColor() {
		return m_xCrossLineColor;
	}

	public int xCrossShadowColor() {
		return m_xCrossShadowColor;
	}

	public int xCrossLabelColor() {
		return m_xCrossLabelColor;
	}

	public int xCrossLabelBackgroundColor() {
		return m_xCrossLabelBackgroundColor;
	}

	public int xCrossLabelShadowColor() {
		return m_xCrossLabelShadowColor;
	}

	/**
	 * ChartBitmapThread allocates ARGB_8888 bitmaps when this is true and RGB_565 otherwise.
	 */
	public boolean transparentBg() {
		return m_transparentBg;
	}

	public boolean drawGraphBorder() {
		return m_drawGraphBorder;
	}

	public int tickUpColor() {
		return m_tickUpColor;
	}

	public int tickDownColor() {
		return m_tickDownColor;
	}

	public int tickFlatColor() {
		return m_tickFlatColor;
	}

	public int chartLabelColor() {
		return m_chartLabelColor;
	}

	public int chartAreaBackgroundColor() {
		return m_chartAreaBackgroundColor;
	}

	/**
	 * Independent of transparentBg: the blue presets make the bitmap transparent but keep this
	 * false with a white chart area, while the crosshair presets set both.
	 */
	public boolean chartAreaTransparentBg() {
		return m_chartAreaTransparentBg;
	}

	/**
	 * Each setter overwrites one value with no checks; colours are int values as produced by
	 * TwsColor.
	 */
	public void backgroundColor( int v) {
		m_backgroundColor = v;
	}
	
	public void labelColor( int v) {
		m_labelColor = v;
	}

	public void annotationColor( int v) {
		m_annotationColor = v;
	}

	public void annotationLineColor( int v) {
		m_annotationLineColor = v;
	}

	public void gridLineColor( int v) {
		m_gridLineColor = v;
	}

	public void borderLineColor( int v) {
		m_borderLineColor = v;
	}

	public void barLineColor( int v) {
		m_barLineColor = v;
	}

	public void graphLineColor( int v) {
		m_graphLineColor = v;
	}

	public void graphFillBottomColor( int v) {
		m_graphFillBottomColor = v;
	}

	public void graphFillTopColor( int v) {
		m_graphFillTopColor = v;
	}

	public void xCrossColor( int v) {
		m_xCrossColor = v;
	}

	public void xCrossLineColor( int v) {
		m_xCrossLineColor = v;
	}

	public void xCrossShadowColor( int v) {
		m_xCrossShadowColor = v;
	}

	public void xCrossLabelColor( int v) {
		m_xCrossLabelColor = v;
	}

	public void xCrossLabelBackgroundColor( int v) {
		m_xCrossLabelBackgroundColor = v;
	}

	public void xCrossLabelShadowColor( int v) {
		m_xCrossLabelShadowColor = v;
	}

	public void transparentBg( boolean v) {
		m_transparentBg = v;
	}

	public void drawGraphBorder( boolean v) {
		m_drawGraphBorder = v;
	}

	public void tickUpColor( int v) {
		m_tickUpColor = v;
	}

	public void tickDownColor( int v) {
		m_tickDownColor = v;
	}

	public void chartLabelColor( int v) {
		m_chartLabelColor = v;
	}

	public void chartAreaBackgroundColor( int v) {
		m_chartAreaBackgroundColor = v;
	}

	public void chartAreaTransparentBg( boolean v) {
		m_chartAreaTransparentBg = v;
	}
}
