/*
 * Text view that, when given a non-zero underline color, draws a 2-pixel line under its first text
 * line before the normal drawing.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class UnderlinedTextView extends AdjustableTextView {

	private int m_underlineColor = 0;

	public UnderlinedTextView(Context context) {
        super(context);
    }


	public UnderlinedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public UnderlinedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void underlineColor(int underlineColor) {
		m_underlineColor = underlineColor;
	}


	/**
	 * Packs the components into an opaque ARGB int; for example, (255, 0, 0) gives 0xFFFF0000. A
	 * value above 255 spills into the neighbouring component.
	 */
	public static int getColorFromRGB(int r, int g, int b) {
		int result = r << 16 | g << 8 | b;
		result = result | 0xFF000000;
		return result;
	}

	@Override
	public void draw(Canvas canvas) {
		if (m_underlineColor != 0) {

			Paint highlightPaint = new Paint();
			highlightPaint.setStrokeWidth(2);
			highlightPaint.setColor(m_underlineColor);
			Rect bounds = new Rect();
			int baseline = getLineBounds(0, bounds);

			// The line sits 15% of a line height below the baseline. It is shifted by the left
			// padding, because layout positions do not include padding.
			float gap = getLineHeight()*0.15f;

			float startX = getLayout().getLineLeft(0);
			float endX = getLayout().getLineRight(0);
			float lineY = baseline+gap;
			float offsetX = getPaddingLeft();
			canvas.drawLine(offsetX+startX, lineY,  offsetX+endX, lineY, highlightPaint);
		}

		super.draw(canvas);
	}


}
