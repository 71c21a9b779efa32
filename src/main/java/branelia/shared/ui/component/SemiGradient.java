/*
 * Draws a vertical two-tone fill over whatever area the canvas is currently clipped to. The lower
 * half is a solid bottom color. The upper half is a gradient that runs from the bottom color at
 * the middle up to the upper color at the top. The two colors are fixed at construction, and each
 * draw call recomputes the geometry into the one reused Rect.
 */
package branelia.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SemiGradient extends Drawable {
	
	private final Rect m_bounds = new Rect();
	private final Paint m_paint = new Paint();
	private final int m_bottomColor;
	private final int m_upperColor;	
	private final int[] m_colors;
	
	public SemiGradient(int bottomColor, int upperColor) {
		m_bottomColor = bottomColor;
		m_upperColor = upperColor;
		m_colors = new int[] { m_bottomColor, m_upperColor };
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Bounds come from the canvas clip rather than from getBounds(), so the fill follows
		// whatever region the canvas is clipped to when drawn.
		canvas.getClipBounds(m_bounds);
		// Vertical middle of the clip area: a clip from 0 to 100 gives 50, so the solid half spans
		// 50 to 100.
		int middlePoint = m_bounds.top + (m_bounds.bottom - m_bounds.top) / 2;
		
		m_paint.setColor(m_bottomColor);
		m_paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(m_bounds.left, middlePoint, m_bounds.right, m_bounds.bottom, m_paint);
		
		// BOTTOM_TOP with {bottom, upper} starts the gradient at its lower edge, the middle line,
		// with the bottom color, so it meets the solid half without a visible step; a fresh
		// drawable is built on every draw.
		GradientDrawable dr = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, m_colors);
		dr.setBounds(m_bounds.left, m_bounds.top, m_bounds.right, middlePoint);
		dr.draw(canvas);
	}
	
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}
}
