/*
 * A Button that shrinks its text size until the text fits its current width and height. The work
 * sits in AdjustTextSizeLogic so any TextView can reuse it. The first measure records the original
 * text size, and each size change resets the paint to that size and scales it down by the tighter
 * of the width and height ratios, never below 10. The horizontal margin comes from a
 * "width_margin" XML attribute or from margin().
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class FixedWidthButton extends Button {
	
	private AdjustTextSizeLogic m_logic;

	public FixedWidthButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	public FixedWidthButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public FixedWidthButton(Context context) {
		super(context);
		init(null);
	}

	private void init(AttributeSet attrs) {
		m_logic = new AdjustTextSizeLogic(this, attrs);
	}

	/**
	 * The new margin is used at the next size change; text already fitted is not recomputed.
	 */
	public void margin(int v) {
		if (m_logic != null)
			m_logic.margin(v);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		m_logic.measure( widthMeasureSpec, heightMeasureSpec); 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		m_logic.sizeChanged(w, h, oldw, oldh);
	}
	
	public static class AdjustTextSizeLogic {
		/**
		 * Lower bound for the shrunk paint text size.
		 */
		private static final float m_minTextSize = 10;
		private final TextView m_textView;
		/**
		 * Zero until the first measure; adjustTextSize does nothing while it stays zero.
		 */
		private float m_originalTextSize = 0;
		private int m_height;
		private int m_width;
		private int m_margin = 10;
		
		public AdjustTextSizeLogic(TextView textView) {
			m_textView = textView;
		}

		/**
		 * Matches the attribute by name alone, in any namespace; a value that is not an integer
		 * falls back to 10.
		 */
		public AdjustTextSizeLogic(TextView textView, AttributeSet attrs) {
			m_textView = textView;
			if (attrs != null) {
				for (int i = 0; i < attrs.getAttributeCount(); i++) {
					String attr = attrs.getAttributeName(i);
					if ("width_margin".equals( attr) ) {
						int v = 10;
						v = attrs.getAttributeIntValue(i, v);
						m_margin = v;
					}
				}
			}
		}

		public void margin(int v) {
			m_margin = v;
		}

		public void measure(int widthMeasureSpec, int heightMeasureSpec) {
			if (m_originalTextSize == 0) { // it is first measure() call -- m_height and m_width not initialized yet, do not call adjustTextSize() here
				m_originalTextSize = getPaint().getTextSize();
			}
		}

		public void sizeChanged(int w, int h, int oldw, int oldh) {
			m_width = w;
			m_height = h;
			// Starting again from the original size keeps repeated size changes from compounding
			// the shrink.
			getPaint().setTextSize( m_originalTextSize);
			adjustTextSize();
		}

		public void adjustTextSize() {
			Rect bounds = new Rect();
			getPaint().getTextBounds(getText().toString(), 0, getText().length(), bounds);
			// Example: text bounds 100 wide with margin 10 give 120; a 90x40 button with text 20
			// high gives ratioW 0.75 and ratioH 2, so ratio 0.75, and original size 30 becomes
			// 22.5, cast down to 22.
			float textWidth = (bounds.right - bounds.left) * 1.1f + m_margin;
			float textHeight = bounds.bottom - bounds.top;
			if (textWidth <= 0 || textHeight <= 0 || m_height <= 0 || m_width <= 0 ||
				m_originalTextSize <= 0) // Some of required parameters is not ready yet
				return;
			float ratioW = m_width / textWidth;
			float ratioH = m_height / textHeight;
			float ratio = Math.min(ratioW, ratioH);
			// The text only ever shrinks; a ratio of 1 or more leaves the original size.
			if (ratio < 1.0f) {
				float resultTextSize = m_originalTextSize * ratio;
				resultTextSize = Math.max(m_minTextSize, resultTextSize);
				getPaint().setTextSize( (int)resultTextSize);
				// Sets the current text again as spannable after the paint size changed.
				m_textView.setText(getText(), BufferType.SPANNABLE);
			}
		}

		private CharSequence getText() {
			return m_textView.getText();
		}

		private TextPaint getPaint() {
			return m_textView.getPaint();
		}
	}

}
