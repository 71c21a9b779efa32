/*
 * Paints a chart from an ordered list of ChartLayer objects. The chart area starts as the whole
 * container and each layer may shrink it. The area is cleared and the background drawn, and the
 * bars of every layer are painted clipped to that area. Each distinct x and y axis is then painted
 * once, and the border is drawn last. Colors come from Resources, or from L when no Resources
 * object is given. Every layer loop stops early when APdfManager.cancelFlag is nonzero.
 */
package branelia.activity.pdf;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import branelia.R;
import branelia.shared.i18n.L;

public class BaseChartPainter {
	protected final Paint paint = new Paint();
	protected int primaryColor, secondaryColor;
	protected Rect chartArea;
	/**
	 * Raw list that only addLayers fills with ChartLayer objects, which the loops cast back.
	 */
	private final List layers = new ArrayList();
	
	/**
	 * The base initColors ignores compact, so only an override can use it.
	 */
	public BaseChartPainter(boolean compact, Resources res) {
		initColors( compact, res);
		paint.setAntiAlias( true);
	}
	
	protected void onDrawBackground(Canvas canvas) {}
	protected void clearArea(Canvas canvas, int containerWidth, int containerHeight) {}
	
	protected void initColors(boolean compact, Resources res) {
		// color resource ids
		primaryColor = getColor( res, R.color.BLACK);
		secondaryColor = getColor( res, R.color.WHITE);
	}
	
	/**
	 * A null Resources falls back to the L lookup for the same id.
	 */
	protected static int getColor(Resources res, int id) {
		return res == null ? L.getColor( id) : res.getColor( id);
	}
	
	protected static int getDimensionPixels(Resources res, int id) {
		return res == null ? L.getDimensionPixels( id) : res.getDimensionPixelSize( id);
	}
    
    /**
     * Layers are appended after any added earlier; with cancelFlag set only the first layer of the
     * array is added.
     */
    public void addLayers(PdfBaseChartPainter.ChartLayer[] chartLayers) {
    	for (PdfBaseChartPainter.ChartLayer l : chartLayers) {
    		layers.add( l);
			if ( APdfManager.cancelFlag != 0 ) break;
		}
    }

	public final void draw(Canvas canvas, int containerWidth, int containerHeight) {
		drawChart( canvas, containerWidth, containerHeight);
	}
    
	public void drawChart(Canvas canvas, int containerWidth, int containerHeight) {
		// The flag is read once, so a change during painting is not seen until the next draw,
		// although calcChartArea reads it afresh.
		boolean canceled = APdfManager.cancelFlag != 0; 
		// chartArea is assigned before the background so that onDrawBackground overrides and
		// drawBorder use this frame's area.
		chartArea = calcChartArea( containerWidth, containerHeight);
		clearArea( canvas, containerWidth, containerHeight);
		onDrawBackground( canvas);
		
		paint.setColor( secondaryColor);
		// The clip keeps bars inside the chart area; restoring before the axes lets axis labels
		// paint outside it.
		canvas.save();
		canvas.clipRect(chartArea);
		for (PdfBaseChartPainter.ChartLayer layer : (List<PdfBaseChartPainter.ChartLayer>)layers) {
			layer.paintChartBars( canvas, paint, chartArea, containerWidth, containerHeight);			
			if ( canceled ) break;
		}
		canvas.restore();
		
		paint.setStyle( Paint.Style.FILL);
		// One set is shared by all layers, so an axis used by several layers is painted only once.
		Set paintedAxes = new HashSet();
		for (PdfBaseChartPainter.ChartLayer layer : (List<PdfBaseChartPainter.ChartLayer>)layers) {
			paintLayer( canvas, layer, paintedAxes, containerWidth, containerHeight);
			if ( canceled ) break;
		}
		
		drawBorder(canvas);
	}

    public Rect calcChartArea(int containerWidth, int containerHeight) {
	    // The container size minus one keeps the right and bottom edges on screen: 200 by 100
	    // gives a rect from 0,0 to 199,99, which each layer may then shrink.
	    Rect result = new Rect(0, 0, containerWidth - 1, containerHeight - 1);
		// The same set is handed to every layer so layers can record what they have already
		// accounted for.
		Set calceld= new HashSet();
		for (PdfBaseChartPainter.ChartLayer chartLayer : (List<PdfBaseChartPainter.ChartLayer>)layers) {
			chartLayer.calcChartArea( result, calceld, paint);
			if ( APdfManager.cancelFlag != 0 ) break;
		}
		return result;
	}
	
	protected void drawBorder(Canvas canvas) {
		// Stroke style is set here, after the axes were painted with FILL.
		paint.setStyle( Paint.Style.STROKE);
		paint.setColor( secondaryColor);
		canvas.drawRect( chartArea, paint);
	}
	
	protected void paintLayer(Canvas canvas, PdfBaseChartPainter.ChartLayer chartLayer, Set paintedAxes, int containerWidth, int containerHeight) {
		PdfBaseChartPainter.Axe axe = chartLayer.xAxe();
		// Axes are matched by equals and hashCode, so two layers returning equal Axe objects share
		// one painted axis.
		if (!paintedAxes.contains( axe)) {
			chartLayer.paintXAxe( canvas, paint, chartArea, containerWidth);
			paintedAxes.add( axe);
		}
		axe = chartLayer.yAxe();
		if (!paintedAxes.contains( axe)) {
			chartLayer.paintYAxe( canvas, paint, chartArea);
			paintedAxes.add( axe);
		}
	}
	
	public Set xAxes() {
		// A HashSet drops duplicates, so each distinct axis appears once.
		Set result = new HashSet();
		for (PdfBaseChartPainter.ChartLayer layer : (List<PdfBaseChartPainter.ChartLayer>)layers) {
			result.add( layer.xAxe());
			if ( APdfManager.cancelFlag != 0 ) break;
		}
		return result;
	}
	
	public Set yAxes() {
		Set result = new HashSet();
		for (PdfBaseChartPainter.ChartLayer layer : (List<PdfBaseChartPainter.ChartLayer>)layers) {
			result.add( layer.yAxe());
			if ( APdfManager.cancelFlag != 0 ) break;
		}
		return result;
	}

}
