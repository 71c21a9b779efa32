package branelia.shared.activity.liveorders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

// draws an order status shape (flag, cross or tick) chosen by the given color
public class StatusView extends View {
	
	public static final int SHAPE_FLAG 		= 1;
	public static final int SHAPE_OCTAGON 	= 2;
	public static final int SHAPE_TICK		= 3;
	
	/**
	 * BASE_LINE_WIDTH is a fraction of the 1x1 path space. It is scaled by the drawn size for open
	 * shapes.
	 */
	private static final boolean OPEN_SHAPES = true;
	private static final float BASE_LINE_WIDTH = OPEN_SHAPES ? 0.13f : 3;  // line width when using a square coord system
	/**
	 * Shape auto-selection compares exact color values. Only these two colors give the cross or
	 * tick; every other color gives the flag.
	 */
	private static final int CANCELED_COLOR = Color.parseColor("#AA0000");
	protected static final int FILLED_COLOR = Color.parseColor("#000000");
	
	private static Path FLAG_PATH = new Path();	
	private static Path OCTAGON_PATH = new Path();
	private static Path TICK_PATH = new Path();
	private static Path RECT_PATH = new Path();
	private static Path TICK_PATH_OPEN = new Path();
	private static Path CROSS_PATH = new Path();
	
	// BEWARE: The shape of the path defines how you should give its color
	// ie: closed shapes should be created using setStyle( FILL ) then has color,
	// BUT open shapes should be created using setStyle( STROKE ) and have strokeColor.
	//
	
	static { 
		// making of a flag in a 1x1 rect
		FLAG_PATH.moveTo(0,0);
		FLAG_PATH.lineTo(0.66f, 0);
		FLAG_PATH.lineTo(1, 0.5f);
		FLAG_PATH.lineTo(0.66f, 1);
		FLAG_PATH.lineTo(0, 1);
		FLAG_PATH.close();
		
		OCTAGON_PATH.moveTo(0.29f, 0);
		OCTAGON_PATH.lineTo(0.71f, 0);
		OCTAGON_PATH.lineTo(1, 0.29f);
		OCTAGON_PATH.lineTo(1, 0.71f);
		OCTAGON_PATH.lineTo(0.71f, 1);
		OCTAGON_PATH.lineTo(0.29f, 1);
		OCTAGON_PATH.lineTo(0, 0.71f);
		OCTAGON_PATH.lineTo(0, 0.29f);
		OCTAGON_PATH.close();
		
		// filled tick
		TICK_PATH.moveTo(0.1f, 0.4f);
		TICK_PATH.lineTo(0.4f, 1f);
		TICK_PATH.lineTo(0.9f, 0f);
		TICK_PATH.lineTo(0.4f, 0.7f);
		TICK_PATH.close();
		// open tick
		TICK_PATH_OPEN.moveTo(0.2f, 0.6f);
		TICK_PATH_OPEN.lineTo(0.4f, 1f);
		TICK_PATH_OPEN.lineTo(0.9f, 0.1f);
		
		RECT_PATH.moveTo(0, 0);
		RECT_PATH.lineTo(0, 1f);
		RECT_PATH.lineTo(1f, 1f);
		RECT_PATH.lineTo(1f, 0);
		RECT_PATH.close();
		
		// Two separate strokes joined by moveTo. This open path shows only with STROKE style.
		CROSS_PATH.moveTo(0.15f, 0.1f);
		CROSS_PATH.lineTo(0.85f, 1f);
		CROSS_PATH.moveTo(0.85f, 0.1f);
		CROSS_PATH.lineTo(0.15f, 1f);
	}
	
	private int  m_currentHeight = 0;
	private int  m_currentWidth = 0;
	private int  m_currentColor = 0;
	/**
	 * Stays 0 until setColor picks a shape with autoSelectShape, and 0 draws RECT_PATH.
	 */
	private int  m_shape;
	
	private final Path m_currentPath = new Path();
	private final Paint m_currentPaint = new Paint();
	private final Matrix m_currentMatrix = new Matrix();
	
	
	
	public StatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_currentPaint.setStyle(Paint.Style.FILL);
		m_currentPaint.setAntiAlias(true);
		m_currentPaint.setStrokeWidth(BASE_LINE_WIDTH);
	}

	public void setColor(int color) {
		setColor(color, false);
	}

	public void setColor(int color, boolean autoSelectShape) {

		// Without autoSelectShape only the paint color changes and the shape stays. Zeroing the
		// size makes the next onDraw rebuild the path.
		if (autoSelectShape && (m_currentColor != color)) {
			m_currentWidth = 0; // forces recreation
			m_currentHeight = 0;
			m_currentColor = color;
			m_shape = color == CANCELED_COLOR ? SHAPE_OCTAGON : color == FILLED_COLOR ? SHAPE_TICK : SHAPE_FLAG;  
		}
		
		m_currentPaint.setColor(color);
		invalidate();
	}
	
	// rebuilds the current path scaled to the given size
	private void init(int width, int height) {
		
		// The path is rebuilt only on a size change or after setColor zeroed the size. A 0x0 view
		// keeps an empty path.
		if (width != m_currentWidth || height != m_currentHeight) {
			m_currentWidth = width;
			m_currentHeight = height;
			
			m_currentMatrix.reset(); // identity = no transforms
			m_currentPath.reset();
			

			if (m_shape == SHAPE_OCTAGON || m_shape == SHAPE_TICK ) { // canceled or filled orders use open shapes
				// The smaller side keeps the open shape square, e.g. 60x40 scales it by 40.
				int minDim = Math.min(m_currentWidth, m_currentHeight);
				
				// scale the path from 1x1 to size
				m_currentMatrix.postScale(minDim, minDim);

				// center
				m_currentMatrix.postTranslate( (m_currentWidth-minDim)/2f, (m_currentHeight-minDim)/2f);

				// scale the line width to the drawn size
				m_currentPaint.setStyle(Paint.Style.STROKE);
				// Stroke scales with the shape, e.g. 40 * 0.13 = 5.2 px.
				m_currentPaint.setStrokeWidth(minDim*BASE_LINE_WIDTH);

				// SHAPE_OCTAGON draws the open cross, not OCTAGON_PATH.
				m_currentPath.addPath(m_shape == SHAPE_OCTAGON ? CROSS_PATH : TICK_PATH_OPEN, m_currentMatrix);

			} else { 
				// scale to whole w*h rect
				m_currentPaint.setStyle(Paint.Style.FILL);

				// scale the path from 1x1 to size
				m_currentMatrix.postScale(m_currentWidth, m_currentHeight);
				
				// The paint is shared, so FILL must be restored here after a stroked shape. The
				// flag or rectangle is stretched to the whole width and height, unlike the open
				// shapes.
				m_currentPath.addPath(m_shape == SHAPE_FLAG ? FLAG_PATH : RECT_PATH , m_currentMatrix);
			}	
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// rebuild the path if the view size changed
		init(getWidth(), getHeight());
		canvas.drawPath(m_currentPath, m_currentPaint);
	}
	
	
}
