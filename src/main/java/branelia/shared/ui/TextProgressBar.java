/*
 * A ProgressBar that draws a text string centred over the normal bar drawing. The text, size and
 * style setters store their value and call postInvalidate, so they can be called from any thread.
 * The setters and onDraw are synchronized on the view, so each draw sees a consistent set of
 * values. Every constructor sets progress to 50 and a default waiting message.
 */
package branelia.shared.ui;

import amc.util.TwsColor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public class TextProgressBar extends ProgressBar {
	private String m_text = "";
	private float m_textSize = L.getDimensionPixels(R.dimen.text_progress_font_size);
	private int m_style = Typeface.NORMAL;

	private final Paint m_textPaint = new Paint();
	private final Rect m_bounds = new Rect();
	private int m_textColor = TwsColor.WHITE;

	public TextProgressBar(Context context) {
		super(context);
		this.setProgress(50);
		m_text = "Please wait while connecting";
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setProgress(50);
		m_text = "Please wait while connecting";
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setProgress(50);
		m_text = "Please wait while connecting";
	}
	
	public String text() {
		return m_text;
	}
	
	public float textSize() {
		return m_textSize;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_textPaint.setAntiAlias(true);
		m_textPaint.setColor(m_textColor);
		m_textPaint.setTextSize(m_textSize);
		// Passing a null family name gives the default family in the requested style; the typeface
		// is rebuilt on every draw.
		m_textPaint.setTypeface(Typeface.create((String)null, m_style));
		// The bounds are measured relative to the text origin on its baseline, so top is negative.
		m_textPaint.getTextBounds(m_text, 0, m_text.length(), m_bounds);

		// The bounds centre is subtracted to centre the visible glyphs. For width 200 and bounds
		// left 0, right 80, x is 100-40=60. For height 20 and bounds top -12, bottom 2, centerY is
		// -5, so the baseline y is 10+5=15.
		int x = getWidth() / 2 - m_bounds.centerX();
		int y = getHeight() / 2 - m_bounds.centerY();
		
		canvas.drawText(m_text, x, y, m_textPaint);  
	}
	
	public synchronized void setText(String text) {
		m_text = S.isNull(text) ? "" : text;
		// postInvalidate schedules a redraw on the UI thread, so it works from other threads.
		postInvalidate();
	}

	public synchronized void setTextSize(float textSize) {
		m_textSize = textSize;
		postInvalidate();
	}

	public synchronized void setStyle(int style) {
		m_style = style;
		postInvalidate();
	}	

}
