/*
 * Draws two labelled bubbles around the chart's highlighted bar into an offscreen bitmap, which
 * becomes this view's background. A top bubble shows the strike above the bar's column. A left
 * bubble shows the probability at the bar's top edge, beside the chart area. It needs the chart
 * set through chartView and, optionally, the custom forecast view through customForecast. update
 * rebuilds the bitmap from the current size, converting window coordinates into this overlay's
 * origin.
 */
package branelia.activity.pdf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import branelia.R;

public class PdfChartOverlay extends View {
	private static final int overlayId = R.id.pdf_chart_overlay;
	private static final int bubbleFillColor = PdfChartView.argbColor( 0xa6, 0x0, 0x0);	// dark red
	private static final int bubbleStrokeColor = PdfChartView.argbColor( 0xee, 0x0, 0x0);	// bright red
	private static final int highlightStrokeColor = PdfChartView.argbColor( 0xff, 0xf2, 0x0);	// bright yellow 

	private final Paint paint = new Paint();
	private Bitmap bitmap;

	/**
	 * These are defaults that init replaces with fractions of the label font size.
	 */
	private float arrowSize = 8f, padding = 7f;
	
	private int[] chartLocation = new int[2], overlayLocation = new int[2], customViewLocation = new int[2]; // used to avoid new int[]
	private int labelColor;
	private int clearColor;

	private PdfChartView chart;
	private View customView;

	public PdfChartOverlay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	init();
	}
	public PdfChartOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);	init();
	}
	public PdfChartOverlay(Context context) {
		super(context);	init();
	}

	public void chartView( PdfChartView cv) {
		chart = cv;
	}

	public void customForecast(View customForecast) {
		customView = customForecast;
	}

	private void init() {
		Resources res = getResources();
		labelColor = res.getColor( R.color.LIGHT_GRAY);

		clearColor = getResources().getColor( android.R.color.transparent);
		paint.setAntiAlias( true);
		paint.setStrokeWidth( 1.5f);
		int fontSize = res.getDimensionPixelSize( R.dimen.pdf_btn_font_reduced_size);
		paint.setTextSize( fontSize);
		// Arrow and corner sizes scale with the font: a 24 px font gives an 8 px arrow and 6 px
		// padding.
		this.arrowSize = fontSize / 3.f;
		this.padding = fontSize  / 4.f;
		setFocusable( false);
		setId( overlayId);
	}

	public void update() {
		int w = getWidth();
		int h = getHeight();
		// Bitmap.createBitmap rejects zero sizes, so before layout the background is cleared
		// instead.
		if (w > 0 && h > 0) {
			bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas( bitmap);
			drawHighlight( canvas);
			setBackgroundDrawable( new BitmapDrawable( getResources(), bitmap) );
			return;
		}
		setBackgroundDrawable(null);
	}

	public void drawLeftBubble(
		Canvas canvas,
		float iright,
		float centerY,
		float arrowSize,
		float radius,
		float w,
		float h) {
		
		// The pointer tip is at (iright, centerY), and the body lies w to the left of the arrow.
		// With iright 100, arrow 8 and w 50, the body runs from 42 to 92.
		float ileft = iright - arrowSize - w;
		float itop = centerY - h / 2;
		float ibottom = centerY + h / 2;
		// dd is the diameter of each corner's bounding oval.
		float dd = radius * 2;
		Path outline = new Path();
		outline.moveTo(iright, centerY); // bubble pointer tip
		outline.lineTo(iright - arrowSize, centerY - arrowSize); // bubble pointer upper edge 
		outline.lineTo(iright - arrowSize, itop + radius); // finish previous segment
		outline.arcTo( new RectF( iright -arrowSize -dd, itop, iright-arrowSize, itop+dd), 0, -90);  // ne round corner, clockwise
		outline.lineTo( ileft + radius, itop); // n
		outline.arcTo( new RectF(ileft, itop, ileft + dd, itop + dd), -90, -90); // nw
		outline.lineTo(ileft, ibottom - radius ); // w
		outline.arcTo( new RectF( ileft , ibottom - dd, ileft + dd, ibottom), -180, -90); // sw
		outline.lineTo(iright - arrowSize - radius, ibottom); // s
		outline.arcTo( new RectF( iright -arrowSize -dd, ibottom -dd, iright-arrowSize, ibottom), -270, -90); // se
		outline.lineTo(iright - arrowSize, centerY + arrowSize);   // e
		outline.lineTo(iright, centerY);   // return to bubble pointer tip

		drawPath( canvas, outline, false);
	}

	public void drawTopBubble(
		Canvas canvas,
		float centerX,
		float ibottom,
		float arrowSize,
		float radius,
		float w,
		float h,
		boolean highlight) {	// draw bubble with highlighted outline when a custom forecast exists at that strike
		// The bubble is centred on centerX with its pointer tip at ibottom, and the body sits
		// arrowSize above it. For example, centerX 100 and w 40 give a body from 80 to 120.
		float iright = centerX + w / 2;
		float ileft = centerX - w / 2;
		float itop = ibottom - arrowSize - h;
		float dd = radius * 2;
		Path outline = new Path();
		outline.moveTo(centerX, ibottom); // bubble pointer tip
		outline.lineTo(centerX + arrowSize, ibottom - arrowSize); // bubble pointer right edge 
		// arcTo first joins the current point to the arc start with a straight line, which draws
		// the bottom edge from the pointer to the se corner.
		outline.arcTo( new RectF(iright - dd, ibottom - arrowSize -dd, iright, ibottom - arrowSize), -270, -90); // se corner, clockwise
		outline.lineTo(iright, itop + radius); // e
		outline.arcTo( new RectF(iright - dd, itop, iright, itop + dd), 0, -90); // ne
		outline.lineTo( ileft + radius, itop); // n
		outline.arcTo( new RectF(ileft, itop, ileft + dd, itop + dd), -90, -90); // nw
		outline.lineTo(ileft, ibottom - arrowSize - radius); // w
		outline.arcTo( new RectF( ileft , ibottom - arrowSize -dd, ileft + dd, ibottom -arrowSize), -180, -90); // sw
		outline.lineTo(centerX - arrowSize, ibottom - arrowSize);   // sw
		outline.lineTo(centerX, ibottom);   // return to bubble pointer tip

		drawPath( canvas, outline, highlight);
	}
	
	/**
	 * Fills, then strokes the same path, and highlight changes only the stroke colour. The paint
	 * is left in FILL style, which the text drawn after each bubble relies on.
	 */
	public void drawPath( Canvas canvas, Path outline, boolean highlight) {
		paint.setColor( bubbleFillColor);
		paint.setStyle( Style.FILL);
		canvas.drawPath( outline, paint);
		
		paint.setColor( highlight ? highlightStrokeColor : bubbleStrokeColor);
		paint.setStyle( Style.STROKE);
		canvas.drawPath( outline, paint);
		
		paint.setStyle( Style.FILL);
	}

	private void drawHighlight( Canvas canvas) {
		paint.setColor( clearColor);
		paint.setStyle( Style.FILL);
		canvas.drawRect( 0, 0, getWidth(), getHeight(),	paint);	// clear

		// Without chart data, only the clear is drawn.
		if (chart != null && chart.hasChartData()) {
			if (customView != null) customView.getLocationInWindow( customViewLocation);
			chart.getLocationInWindow( chartLocation);
			getLocationInWindow( overlayLocation);
		
			// These offsets move chart coordinates into overlay coordinates: a chart at window x
			// 120 and an overlay at 100 give dx1 20.
			int dx1 = chartLocation[0] - overlayLocation[0] + 0; // convert from chart origin to overlay origin
			int dy1 = chartLocation[1] - overlayLocation[1] + 0;

			PdfHighlightBarData barData = chart.calcHighlightBarData();	// BarRect and strikeToDisplay
			if (barData == null)
				return;
			
			Rect bar = barData.rect();
			
			// The anchor is the top centre of the bar, and any negative coordinate skips both
			// bubbles.
			int cx = (bar.right + bar.left) / 2;
			int cy = bar.top;
			if (cx < 0 || cy < 0)
				return;
			
			// x and y are the chart area's origin in overlay space. y places the strike bubble's
			// tip and x places the probability bubble.
			int x = dx1 + chart.chartLeft();
			int y = dy1 + chart.chartTop();
			cx   += dx1;
			cy   += dy1;

			float fontHeight = paint.getTextSize() + padding;	// text height is the same for strike and probability

			// draw the strike first
			String strikeStr = barData.strikeStr();
			float strikeW = paint.measureText(strikeStr);

			y -= 1;
			// Bubble width is the text width plus 1.5 padding on each side, so the text stays
			// centred on cx.
			float textW = strikeW + padding*3;

			boolean hasCustomForecast = false;
        	if (customView != null) {
        		int customViewLeft = customViewLocation[0] - overlayLocation[0];
        		int customViewLeftRight = customViewLeft + customView.getWidth();
				int textLeft = (int)(cx - textW/2);
				int textRight = (int)(cx + textW/2);
				// The strike bubble is highlighted when its horizontal span overlaps the custom
				// forecast view's span. For example, a view at 200..260 and text at 250..290
				// overlap.
				hasCustomForecast = textRight > customViewLeft && textLeft < customViewLeftRight; 
			}
			
			drawTopBubble( canvas, cx, y, arrowSize, padding, textW, fontHeight, hasCustomForecast);

			paint.setColor( labelColor);
			// The baseline sits padding above the pointer base, inside the body.
			canvas.drawText( strikeStr, cx - strikeW/2, y - arrowSize - padding, paint);

			// then draw the probability
			String probStr = barData.probStr();
			float probW = paint.measureText( probStr);
			textW = probW + padding*3;

			float probRight = x - 1;
        	// If the bubble's left edge would fall below x 1, the tip is pushed right so the edge
        	// lands at x 2. With x 30, arrow 8 and textW 40, the edge would be -19, so probRight
        	// becomes 50.
        	if ( probRight - arrowSize - textW < 1)
        		probRight = 1 + textW + arrowSize + 1;
			drawLeftBubble( canvas, probRight, cy, arrowSize, padding, textW, fontHeight);

			paint.setColor( labelColor);
			float ty = cy + fontHeight / 2 - padding;
			// The text ends 5 px left of the arrow base, inside the body.
			canvas.drawText( probStr, probRight - arrowSize - probW - 5, ty , paint);
		}
	}
}
