/*
 * Draws an Android price chart: bars and candles, zero-height bars, grid and border lines, axis
 * labels, down-arrow annotations, a crosshair with a pointer arrow and a hover box of date, price
 * and study values. The public paint entry stores the canvas and look-and-feel in fields, sizes
 * the monospace font and the arrow, sets up the dashed grid paint, then calls the inherited paint
 * with plot metrics. The draw hooks read those fields, so they work only while paint is running;
 * the canvas field is cleared when it returns. Most hooks share one Paint, so each sets the
 * colour, style and anti-alias it needs. The hover box width is kept between calls and only grows.
 */
package branelia.shared.chart;

import amc.util.TwsColor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import build.BuildId;

import chart.AdvancedAbstractGraphPainter;
import chart.ChartData;
import chart.ChartPaintSettings;
import chart.ChartPlotMetrics;
import chart.ChartType;
import chart.DateFormatter;
import chart.IGraphData;
import chart.PriceFormatFactory;
import chart.TickData;
import chart.TimeLabelParams;

import control.PriceRule;

import java.util.Date;

import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;
import branelia.shared.util.DrawUtil;

import utils.ArrayList;
import utils.NumberUtils;
import utils.S;

public class BarGraphPainter extends AdvancedAbstractGraphPainter {

    /**
     * Set at the start of paint and reset to null when it returns; every drawing hook dereferences
     * it, so a hook called outside paint would throw.
     */
    private Canvas m_g;
    private ChartLookAndFeel m_lookAndFeel;
    /**
     * Cleared by destroy(); drawAllowed reports it.
     */
    private boolean m_doPaint = true;
    /**
     * Shared paint whose size and monospace typeface come from installFontHeight; hooks overwrite
     * its colour, style and anti-alias flag each time they draw.
     */
    private final Paint m_paint = new Paint();
    /**
     * Dashed paint for grid lines only; it is configured in paint only when the settings are not
     * cross-only, otherwise it keeps its earlier state.
     */
    private final Paint m_gridPaint = new Paint();

    /**
     * -1 means not measured yet. fontHeight() fills both fields together on its first call and
     * never resets them, so later font size changes do not update them.
     */
    private int m_adjustedFontHeight = -1;
    private int m_fontHeight = -1;

    /**
     * Widest hover box so far; updated only through Math.max, so the box never gets narrower.
     */
    private int m_rectWidth;

    private static final int ARROW_ANGLE_ON_BORDER = 25; //Max angle dashed line should be rotated to keep arrow in chart if cross is on border or beyond

    /**
     * Recomputed from the font spacing of m_paint on every paint call; zero before the first one.
     */
    private int DOWN_ARROW_HEIGHT;
    private float DOWN_ARROW_WIDTH;

    private static final double BG_OPACITY = 0.85; // 0.25 low opacity, 1.0 high opacity
    private final Rect m_tempRect = new Rect(); // shared rect reused by the drawing methods

    public BarGraphPainter( IGraphData data, boolean allowSecondRowOfXLabels, AdvancedAbstractGraphPainter painter) {
        super( data, allowSecondRowOfXLabels, painter);
    }

    public BarGraphPainter( IGraphData data, boolean allowSecondRowOfXLabels, TimeLabelParams labelsOut, int [] annotationIndexes) {
        super( data, allowSecondRowOfXLabels, labelsOut, annotationIndexes);
    }

    protected Canvas graphics() { return m_g; }

    protected Paint paint() { return m_paint; }

    protected ChartLookAndFeel lookAndFeel() { return m_lookAndFeel; }

    @Override
    protected float uiDensity() {
        return BaseUIUtil.density();
    }

    /**
     * After this, drawAllowed returns false.
     */
    protected void destroy() {
        m_doPaint = false;
    }

    /**
     * Returns false without drawing when no plot metrics can be computed for these settings.
     */
    public boolean paint( Canvas g, int fontHeight, ChartLookAndFeel lookAndFeel, ChartPaintSettings s) {
        ChartPlotMetrics metrics = getChartMetrics(s);
        return metrics == null ? false : paint( g, fontHeight, lookAndFeel, s, metrics);
    }

    public boolean paint( Canvas g, int fontHeight, ChartLookAndFeel lookAndFeel, ChartPaintSettings s, ChartPlotMetrics metrics) {
        m_g = g;
        m_lookAndFeel = lookAndFeel;
        // Must run before the arrow sizing below, which measures text with m_paint.
        installFontHeight( fontHeight);
        
        if( !s.onlyXCross() ) {
            // Two pixels on, one off.
            final DashPathEffect ef = new DashPathEffect(new float[] {2, 1}, 0);
            m_gridPaint.setColor( m_lookAndFeel.gridLineColor() );
            m_gridPaint.setStyle(Paint.Style.STROKE);
            m_gridPaint.setStrokeWidth(1.0f);
            m_gridPaint.setPathEffect(ef);
        }

        // prepare arrow size
        DOWN_ARROW_HEIGHT = (int)(m_paint.getFontSpacing() + 1);
        DOWN_ARROW_WIDTH = m_paint.measureText( "  "); // same width like arrow is good

        boolean ret = super.paint( s, metrics);
        
        // Drops the canvas reference so it is not held between paints.
        m_g = null;
        
        return ret;
    }

    public void installFontHeight( int fontHeight) {
        setFontHeight( m_paint, fontHeight);
        // Called for its side effect of measuring and caching the font metrics.
        fontHeight();
    }

    /**
     * Static so the static fontWidth(String, int) can set up a throwaway Paint the same way as
     * m_paint.
     */
    private static void setFontHeight(Paint p, int fontHeight) {
        p.setTextSize( fontHeight );
        p.setTypeface( Typeface.MONOSPACE );
    }

    @Override
    protected void startDrawBar( int minY, int maxY) { }

    @Override
    protected void drawBar(int x, int y, int y1) {
        // Integer.MAX_VALUE is used as the off-scale marker for the end point.
        if( y1 != Integer.MAX_VALUE ) {
            // do not draw line if it is going off scale
            m_paint.setAntiAlias( false );
            m_paint.setColor( m_lookAndFeel.barLineColor() );
            m_g.drawLine( x, y , x, y1, m_paint );
        }
    }

    @Override
    protected void drawBar( int centerX, int y, int y1,
                            int openLeftX, int closeRightX,
                            int open, int close,
                            int barWidth, ChartType type, TickData tickData) {

        // Colour follows the bar direction: open above close, below it, or equal.
        int barBodyColor = barColor( tickData, false);

        m_paint.setAntiAlias( false );
        if ( type == ChartType.BAR) {
            // draw central bar
            m_paint.setColor( barBodyColor );
            // Wide bars get a filled body 40% of the width, centred: barWidth 10 gives
            // centralWidth 4 and leftGap floor(6 / 2) = 3, so the body spans openLeftX+3 to
            // openLeftX+7.
            if( barWidth > 3 ) {
                int centralWidth = (int)NumberUtils.round(barWidth * 0.4);
                if( barWidth - centralWidth > 1 ) {
                    m_paint.setStyle( Paint.Style.FILL );
                    int leftGap = (int) Math.floor((barWidth - centralWidth) / 2.);
                    // The bottom is y1 + 1 so the row at y1 is filled as well.
                    m_tempRect.set( openLeftX + leftGap, y, openLeftX + leftGap + centralWidth, y1 + 1 );
                    m_g.drawRect( m_tempRect, m_paint );
                }
            } else {
                m_paint.setStyle( Paint.Style.STROKE );
                m_g.drawLine( centerX, y, centerX, y1, m_paint );
            }

            // draw central open tick
            m_paint.setStyle(Paint.Style.STROKE);
            m_g.drawLine(openLeftX, open, centerX, open, m_paint);

            // draw central close tick
            m_g.drawLine(centerX, close, closeRightX, close, m_paint);
        } else {
            // draw central line
            m_paint.setColor(m_lookAndFeel.barLineColor());
            m_paint.setStyle(Paint.Style.STROKE);
            m_g.drawLine( centerX, y, centerX, y1, m_paint);

            // draw central body rect
            m_paint.setColor(barBodyColor);
            // The body spans the smaller to the larger of the open and close Y values, plus one
            // row so the bottom pixel is covered.
            if( barWidth > 1 ) {
                m_paint.setStyle( Paint.Style.FILL );
                int theTop; int theBottom;
                if( open < close ) {
                    theTop = open;
                    theBottom = close;
                } else {
                    theTop = close;
                    theBottom = open;
                }
                m_tempRect.set( openLeftX, theTop, closeRightX, theBottom + 1 );
                m_g.drawRect( m_tempRect, m_paint );
            } else {
                // A body of one pixel or less becomes a line from the open point to the close
                // point.
                m_paint.setStyle( Paint.Style.STROKE );
                m_g.drawLine( openLeftX, open, closeRightX, close, m_paint);
            }
        }
    }

    /**
     * Returns the graph line colour when open or close is Long.MAX_VALUE. With zero set, an equal
     * open and close does not get the flat colour and falls to the up colour: open 100 and close
     * 100 with zero true gives tickUpColor.
     */
    private int barColor(TickData tickData, boolean zero) {
        int result =  m_lookAndFeel.graphLineColor();
        if (tickData.open() != Long.MAX_VALUE && tickData.close() != Long.MAX_VALUE){
            if (tickData.open() == tickData.close() && !zero){
                result = m_lookAndFeel.tickFlatColor();
            } else if (tickData.open() > tickData.close()) {
                result = m_lookAndFeel.tickDownColor();
            } else {
                result = m_lookAndFeel.tickUpColor();
            }
        }
        return result;
    }

    @Override
    protected void drawZeroBar(int openLeftX, int closeRightX, int y, int y1, boolean showZeroLabels, TickData tickData) {
        m_paint.setAntiAlias( false );
        if( closeRightX != openLeftX ) {
            m_paint.setStyle( Paint.Style.FILL );
            m_paint.setColor( barColor( tickData, true) );
            // y1 is the top and y the bottom of the filled block.
            m_tempRect.set( openLeftX, y1, closeRightX, y );
            m_g.drawRect( m_tempRect, m_paint );
            // Outlined in the bar line colour only when zero labels are shown.
            if ( showZeroLabels ){
                m_paint.setStyle( Paint.Style.STROKE );
                m_paint.setColor( m_lookAndFeel.barLineColor() );
                m_g.drawRect( m_tempRect, m_paint );
            }
        } else {
            m_paint.setStyle( Paint.Style.STROKE );
            m_paint.setColor( m_lookAndFeel.tickUpColor() );
            m_g.drawLine( openLeftX, y, openLeftX, y1, m_paint);
        }
    }

    @Override
    protected void finishDrawBar() { }

    @Override
    protected void drawBorderLine(int x, int y, int x1, int y1) {
        m_paint.setAntiAlias( false );
        // Nothing is drawn when the look-and-feel turns the border off.
        if( lookAndFeel().drawGraphBorder() ) {
            m_paint.setColor( m_lookAndFeel.borderLineColor() );
            m_g.drawLine( x, y, x1, y1, m_paint );
        }
    }

    @Override
    protected void drawGridLine(int x, int y, int x1, int y1, boolean withTick) {
        // Grid lines that carry a tick are twice as thick.
        m_gridPaint.setStrokeWidth(withTick ? 2.0f : 1.0f);
        m_g.drawLine( x, y, x1, y1, m_gridPaint);
    }

    @Override
    protected int fontHeight() {
        // m_fontHeight is the glyph height of "9", used to centre Y labels; the returned value is
        // the font spacing, which is larger and sets line pitch.
        if( m_fontHeight < 0 ) {
            // determine font height for current font
            Rect rect = new Rect();
            m_paint.getTextBounds( "9", 0, 1, rect );
            m_fontHeight = rect.height();
            m_adjustedFontHeight = (int)m_paint.getFontSpacing();
        }
        return m_adjustedFontHeight;
    }

    /**
     * Measures with a fresh monospace Paint, so it needs no instance or canvas.
     */
    public static int fontWidth(String str, int fontHeight) {
        Paint p = new Paint();
        setFontHeight(p, fontHeight);
        return (int)p.measureText( str );
    }

    @Override
    protected int fontWidth( String str) {
        return (int)m_paint.measureText( str);
    }

    @Override
    protected void drawYLabel(int x, int y, int labelWidth, String str, boolean top) {
        m_paint.setColor(m_lookAndFeel.labelColor());
        m_paint.setAntiAlias( true );
        int w = (int)m_paint.measureText( str );
        int xx = 0;
        // Right-aligns the label inside labelWidth; a top label moves at most 2 pixels. labelWidth
        // 50 and text width 30 give xx 20, or 2 for a top label.
        if ( labelWidth > w) {
            xx = labelWidth - w;
            if ( top ) xx = Math.min(xx, 2 );
        }
        // Puts the baseline half a digit height below y, so the digits sit centred on y.
        m_g.drawText(str, x + xx, m_fontHeight / 2 + y, m_paint );  
        m_paint.setAntiAlias( false );
    }

    @Override
    protected void drawXLabel(int x, int y, String str, boolean withTick) {
        m_paint.setAntiAlias( true );
        m_paint.setColor(m_lookAndFeel.labelColor());
        int length = fontWidth(str);
        
        // Text starts half its width left of x, with its top one font spacing below y.
        DrawUtil.drawText(m_g, m_paint, str, DrawUtil.TOP | DrawUtil.HCENTER, x - length / 2, y + fontHeight(), length);
        
        if ( withTick) {
            // A 3-pixel tick hangs from y down to y + 3.
            m_g.drawLine(x, y + 3, x, y, m_paint);
        }
    }

    @Override
    protected void drawXAnnotation( int x, int y0, int centerAt, int align, String str) {
        m_paint.setAntiAlias( true );
        // Triangle pointing down, tip at centerAt, base aHeight above it and two spaces wide; its
        // height is 80% of DOWN_ARROW_HEIGHT.
        Path downArrow = new Path();
        float aWidth = DOWN_ARROW_WIDTH;
        float aHeight = DOWN_ARROW_HEIGHT * 0.8f;
        downArrow.moveTo( x, centerAt ); // top of arrow
        downArrow.lineTo( x + aWidth / 2, centerAt - aHeight);
        downArrow.lineTo( x - aWidth / 2, centerAt - aHeight);
        downArrow.lineTo( x, centerAt); // top of arrow
        // Filled in one red, then outlined in a darker red.
        m_paint.setColor( TwsColor.getColorFromRGB( 219, 1, 15 ) ); // dn color
        m_paint.setStyle( Paint.Style.FILL );
        m_g.drawPath(downArrow, m_paint );
        m_paint.setColor( TwsColor.getColorFromRGB( 182, 53, 40 ) ); // dnBody color
        m_paint.setStyle( Paint.Style.STROKE );
        m_g.drawPath(downArrow, m_paint );

        int lenght = fontWidth(str);
        m_paint.setColor( m_lookAndFeel.annotationColor() );
        // Align 0 centres the text on x, -1 ends it at x and 1 starts it at x; any other value
        // draws no text but still draws the connecting line.
        if( align == 0 ) {
            m_g.drawText(str, x - lenght / 2, y0, m_paint);
        } else if( align == -1 ) {
            m_g.drawText(str, x - lenght, y0, m_paint);
        } else if( align == 1 ) {
            m_g.drawText(str, x, y0, m_paint );
        }
        m_paint.setColor( m_lookAndFeel.annotationLineColor() );
        // Connects the text baseline at y0 to the base of the arrow.
        m_g.drawLine(x, y0, x, centerAt - aHeight, m_paint );
        m_paint.setAntiAlias( false );
    }

    @Override
    protected int annotationMarkerHeight() {
        // Reports the full arrow height although the triangle uses 80% of it.
        return DOWN_ARROW_HEIGHT;
    }

    @Override
    protected void fillInPlotArea(int x, int y, int x1, int y1) {
        if (!lookAndFeel().chartAreaTransparentBg()) {
            m_paint.setColor(lookAndFeel().chartAreaBackgroundColor());
            m_paint.setStyle(Paint.Style.FILL);
            // y1 is the top edge and y the bottom edge of the plot rectangle.
            m_g.drawRect(x, y1, x1, y, m_paint );
        }
    }

    @Override
    protected void drawXCross(int x, int y, int chartMinX, int chartMaxX, int chartMinY, int chartMaxY, int titleHeight) {
        int rotateAngle = calcArrowRotationAngle(x, chartMinX, chartMaxX);

        // Flags are saved so anti-aliasing set below can be put back at the end.
        int flags = m_paint.getFlags();
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeWidth(1);
        m_paint.setColor(m_lookAndFeel.xCrossLineColor());

        // draw line for cross hair
        if (y >= chartMinY && y <= chartMaxY) {
            m_g.drawLine(chartMinX, y, chartMaxX, y, m_paint);
        }
        if (x >= chartMinX && x <= chartMaxX) {
            m_g.drawLine(x, chartMinY, x, chartMaxY, m_paint);
        }

        // Arrow hanging under the cross point: tip 5 pixels below y, barbs 40 below and 8 pixels
        // apart, with a notch at 35.
        Path path = new Path();
        path.moveTo(x, y + 5);
        path.lineTo(x + 4, y + 40);
        path.lineTo(x,     y + 35);
        path.lineTo(x - 4, y + 40);
        path.close();

        if (rotateAngle != 0){
            Matrix rotateTransform = new Matrix();
            // Rotating about the cross point keeps the tip's distance to it while tilting the
            // arrow away from a near edge.
            rotateTransform.setRotate(rotateAngle, x, y);
            path.transform(rotateTransform);
        }

        // Apply ui-scaling for arrow, if it's required
        float density = BaseUIUtil.density();
        if (density>1){
            Matrix scaleTransform = new Matrix();
            // Scaling about the cross point keeps the tip gap proportional on dense screens.
            scaleTransform.setScale(density, density, x, y);
            path.transform(scaleTransform);
        }
        
        // move the arrow to the right by half a horizontal pixel
        Matrix halfPixeltransform = new Matrix();
        halfPixeltransform.setTranslate(0.5f, 0);
        path.transform(halfPixeltransform);

        m_g.save(); // save clip
        // clip the arrow where it crosses the bottom edge of chart
        m_g.clipRect(new Rect(0, 0, chartMaxX, chartMaxY + ChartPainter.SETTINGS_BUTTON_HEIGHT));

        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.FILL);

        // on tablet a fixed light gray is used for the arrow
        m_paint.setColor(BuildId.IS_TABLET ? TwsColor.LIGHT_GRAY : m_lookAndFeel.xCrossShadowColor() );

        // Half-transparent fill, then an opaque 1.5-pixel outline; alpha and stroke width are
        // restored after use.
        m_paint.setAlpha(128);
        m_g.drawPath(path, m_paint);
        m_paint.setAlpha(255);

        m_paint.setStyle(Paint.Style.STROKE);
        float orWidth = m_paint.getStrokeWidth();
        m_paint.setStrokeWidth(1.5f);
        m_g.drawPath(path, m_paint);
        m_paint.setStrokeWidth(orWidth);

        m_g.restore(); // restore clip from prev. clipRect settings

        // restore text default settings
        m_paint.setFlags(flags);
    }

    /**
     * Inside the side strip of width sideGrip the angle scales linearly, negative on the left and
     * positive on the right, with integer division truncating. With sideGrip 100 and x at
     * chartMinX + 20, gripHit is 80 and the angle is -80 * 25 / 100 = -20.
     */
    private int calcArrowRotationAngle(int x, int chartMinX, int chartMaxX) {
        int totalWidth = chartMaxX - chartMinX;
        int sideGrip = acceleratedSideWidth(totalWidth);
        int rotateAngle;
        if (x < chartMinX + sideGrip) {
            int gripHit = (sideGrip - (x - chartMinX));
            rotateAngle = -gripHit * ARROW_ANGLE_ON_BORDER / sideGrip;
        } else {
            int sideInnerBorder = totalWidth - sideGrip;
            if (x > chartMinX + sideInnerBorder) {
                int gripOff = (x - chartMinX - sideInnerBorder);
                rotateAngle = gripOff * ARROW_ANGLE_ON_BORDER / sideGrip;
            } else {
                rotateAngle = 0;
            }
        }
        return rotateAngle;
    }

    @Override
    protected void drawXCrossXLabel(int centerX, int titleHeight, String label) {
    }

    @Override
    protected void drawXCrossYLabel(int x, int y, int totalWidth, String label) {
    }

    @Override
    protected boolean drawAllowed() {
        return m_doPaint;
    }

    @Override
    protected int drawXCrossData(int pos, int x, int x1, TickData t, long timeASec, int totalWidth, int borderX,
                                    long secsPerTick, float resizeRatio, ChartType chartType, PriceRule rule) {

        int fontHeight = fontHeight();
        String header = DateFormatter.FORMAT_MONTH_DAY_HOUR_MINUTE.format(new Date(timeASec));
        // Half the font height serves as the corner radius and the text indent.
        int cornerRadius = fontHeight >> 1;

        ArrayList labels = getLabels(pos, header, t, secsPerTick, chartType, rule);
        // One font height per line plus the radius: 5 lines at 14 pixels give 5 * 14 + 7 = 77.
        int rectHeight = labels.size() * fontHeight + cornerRadius;
        // Widest line plus one font height of padding.
        int maxStringWidth = getRectWidth(labels, header) + fontHeight;

        m_rectWidth = Math.max(maxStringWidth, m_rectWidth);
        // Left X that puts the box's right edge at borderX + totalWidth.
        int rectRightShift = totalWidth - m_rectWidth + borderX;

        int whereX = x - borderX;
        int rectLeftX;
        // x1 of -1 means choose a side: a cursor in the right half puts the box at the left
        // border, otherwise at the right. Any other x1 is used as the left edge.
        if ( x1 == -1)
        {
            if (whereX > totalWidth >> 1)
            {
                rectLeftX = borderX;
            }
            else
            {
                rectLeftX = rectRightShift;
            }
        }
        else
        {
            rectLeftX = x1;
        }

        RectF rect = new RectF( rectLeftX, 0, rectLeftX + m_rectWidth, rectHeight);

        int flags = m_paint.getFlags();
        m_paint.setAntiAlias(true);
        // Background opacity scales with resizeRatio: at 1.0 it is (int)(255 * 0.85) = 216; the
        // gray outline uses the same alpha.
        int alpha = (int)(255.0*BG_OPACITY*resizeRatio);
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_lookAndFeel.xCrossLabelBackgroundColor());
        m_paint.setAlpha(alpha);
        m_g.drawRoundRect(rect, cornerRadius, cornerRadius, m_paint);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(Color.GRAY);
        m_paint.setAlpha(alpha);
        m_g.drawRoundRect(rect, cornerRadius, cornerRadius, m_paint);

        m_paint.setStyle(Paint.Style.FILL);
        int labelColor = m_lookAndFeel.xCrossLabelColor();
        alpha = (int)(255.0f*resizeRatio);
        int startX = rectLeftX + cornerRadius;
        // The first baseline sits one font height below the box top, and each later line drops one
        // more.
        int theY = fontHeight;
        int size = labels.size();
        for (int i = 0; i < size; i++)
        {
            ChartData.ChartLineHint label = (ChartData.ChartLineHint) labels.get(i);
            String name = label.name();
            int color = label.color();
            // -1 marks a line with no colour of its own; header and price lines are always added
            // that way.
            if (color == -1)
            {
                color = labelColor;
            }
            m_paint.setColor(color);
            m_paint.setAlpha(alpha);
            m_g.drawText(name, startX, theY, m_paint);
            theY += fontHeight;
        }
        m_paint.setAlpha(255);

        m_paint.setFlags(flags);

        // An eighth of the box width. The method returns borderX when the cursor is far enough
        // from the left box, or close enough to the right slot, otherwise rectRightShift. With
        // width 80 the gap is 10.
        int gap = m_rectWidth >> 3;

        if (rectLeftX == borderX) {
            if (whereX >= m_rectWidth + gap || whereX >= rectRightShift - gap) {
                rectRightShift = borderX;
            }
        } else {
            if (whereX > rectRightShift - gap && whereX > m_rectWidth + gap) {
                rectRightShift = borderX;
            }
        }
        return rectRightShift;
    }

    @Override
    protected void drawChartName( int x, int y, String str) {
        // Draws nothing when S.isNotNull rejects the name.
        if( S.isNotNull( str)) {
            m_paint.setAntiAlias( true );

            if( !m_lookAndFeel.chartAreaTransparentBg()) {
                // fill title background 
                int width = fontWidth( str);
                // Background covers the text with a one-pixel margin, from one font height above
                // the baseline to one pixel below it.
                RectF r = new RectF(x - 1, y - fontHeight() - 1, x + width + 1, y + 1);
                m_paint.setStyle( Paint.Style.FILL );
                m_paint.setColor(m_lookAndFeel.chartAreaBackgroundColor());
                m_g.drawRect( r, m_paint );
            }
            
            m_paint.setStyle( Paint.Style.STROKE );
            m_paint.setColor(m_lookAndFeel.chartLabelColor());
            m_g.drawText( str, x, y, m_paint);
            m_paint.setAntiAlias( false );
        }
    }

    /**
     * Starts from the header width; the header is also the first entry in labels, so it is
     * measured twice with no effect on the maximum.
     */
    private int getRectWidth( ArrayList labels, String header) {
        int maxStringWidth = fontWidth( header);
        int size = labels.size();
        for( int i = 0; i < size; i++ ) {
            ChartData.ChartLineHint label = (ChartData.ChartLineHint) labels.get(i);
            String name = label.name();
            maxStringWidth = Math.max( maxStringWidth, fontWidth( name) );
        }
        return maxStringWidth;
    }
    
    /**
     * Header line first, then "Px:" with the close for a LINE chart, or high, low, open and close
     * for every other type, each with colour -1. Study lines follow only when the study setting is
     * on.
     */
    private ArrayList getLabels( int pos, String header, TickData t, long secsPerTick, ChartType chartType, PriceRule rule) {
        long closePrice = t.close();
        ArrayList result = new ArrayList();
        result.add(new ChartData.ChartLineHint(header, -1));
        if (chartType == ChartType.LINE) {
            result.add(new ChartData.ChartLineHint("Px:" + PriceFormatFactory.strValue(closePrice, secsPerTick, rule), -1));
        } else {
            result.add(new ChartData.ChartLineHint("H:" + PriceFormatFactory.strValue(t.high(), secsPerTick, rule), -1));
            result.add(new ChartData.ChartLineHint("L:" + PriceFormatFactory.strValue(t.low(), secsPerTick, rule), -1));
            result.add(new ChartData.ChartLineHint("O:" + PriceFormatFactory.strValue(t.open(), secsPerTick, rule), -1));
            result.add(new ChartData.ChartLineHint("C:" + PriceFormatFactory.strValue(closePrice, secsPerTick, rule), -1));
        }
        if( Config.INSTANCE.chartStudies() ) {
            addStudyData( pos, rule, result);
        }
        return result;
    }

    protected void addStudyData( int pos, PriceRule rule, ArrayList result) {
        // A null result from the data adds nothing.
        ArrayList labels = data().studyData( pos, rule);
        if( labels != null ) {
            result.addAll( labels);
        }
    }
}
