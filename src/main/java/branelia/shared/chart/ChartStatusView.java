/*
 * Shows a status message as text over a filled background, wrapping it onto several lines when it
 * is wider than the view. setMessage stores the size the view should report, splits the text into
 * lines, then requests a new layout and a redraw. onMeasure reports that stored size, and onDraw
 * paints the background and the lines with the colors of the current look and feel.
 */
package branelia.shared.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import build.BuildId;

import java.util.LinkedList;
import java.util.List;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.S;

public class ChartStatusView extends View {

	/**
	 * Text size in pixels, read once when the class loads; only the single-argument constructor
	 * applies it to the paint.
	 */
	public static final float MSG_FONT = L.getDimension(R.dimen.chart_message_font_size);
	private ChartLookAndFeel m_lookAndFeel;
	private List<String> m_text = new LinkedList<String>();
	private Paint m_paint = new Paint();
	private int m_width = 1;
	private int m_height = 1;

	public ChartStatusView( Context context) {
		super(context);
		m_paint.setTextSize( MSG_FONT);
		setClickable( true);
		setFocusable( true);
	}

	public ChartStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartStatusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void lookAndFeel( ChartLookAndFeel l) {
		m_lookAndFeel = l;
	}

	/**
	 * Wraps word by word: each word is added with a trailing space, and when the line so far fits
	 * but adding the next word does not, the line is emitted and the word starts a new one.
	 * Example with width 100 and each word plus space measuring 40: "aa bb " (80) fits, "aa bb cc
	 * " (120) does not, so the lines are "aa bb " and "cc". A null or empty text leaves no lines,
	 * so only the background is drawn.
	 */
	public void setMessage( String text, int width, int height) {
		m_width = width;
		m_height = height;
		m_text.clear();

		if (S.isNotNull(text)) {
			int bWidth = width;
			if (m_paint.measureText(text) > bWidth) {
				String[] split = text.split(" ");
				String tmp = "", accreditText = "";
				for (int i = 0; i < split.length; i++) {
					accreditText += split[i] + " ";
					if (m_paint.measureText(tmp) <= bWidth
							&& m_paint.measureText(accreditText) > bWidth) {
						m_text.add(tmp);
						tmp = split[i];
						accreditText = split[i] + " ";
					} else {
						tmp = accreditText;
					}
				}
				m_text.add(tmp);
			} else
				m_text.add(text);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Ignores the parent's measure specs and always uses the size from the last setMessage, which
	 * starts at 1 by 1.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension( m_width, m_height);
	}

	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = canvas.getClipBounds().height();

		// on tablets the message covers the whole view height
		if (build.BuildId.IS_TABLET) {
			height = getHeight();
		}

		// Falls back to the default colors when no look and feel has been set.
		final ChartLookAndFeel lookAndFeel = m_lookAndFeel != null ? m_lookAndFeel : ChartLookAndFeel.DEFAULT;
		m_paint.setColor( lookAndFeel.backgroundColor() );
		canvas.drawRect( 0, 0, width, height, m_paint);
		
		if (m_text.size() > 0) {
			m_paint.setColor( lookAndFeel.labelColor() );
			m_paint.setAntiAlias( true);
			
			if (m_text.size() == 1) {
				// A single line is centered horizontally, with its baseline at half the height.
				float x = (width - m_paint.measureText( m_text.get( 0))) / 2;
				canvas.drawText( m_text.get( 0), x, height / 2, m_paint);
			} else {
				final float lineSpace = m_paint.getFontSpacing() * 1.1f;
				float x = 0;
				// Several lines are left-aligned, and the block of lines is vertically centered by
				// starting the first baseline at (height - lines * spacing) / 2.
				float y = (height - m_text.size() * lineSpace) / 2;
				
				for (String text : m_text) {
					canvas.drawText( text, x, y, m_paint);
					y += lineSpace;
				}
			}
			m_paint.setAntiAlias( false);
		}
	}
}
