/*
 * Paints a section's background as three top-to-bottom gradients: a 15-pixel header, a body and a
 * 20-pixel footer. The sizes come from the section view's current width and height at each draw,
 * not from the drawable's bounds. Tablet builds use a dark palette and other builds a light one.
 * Alpha and colour filters are ignored, and the opacity is always reported as opaque.
 */
package branelia.shared.activity.mta;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import build.BuildId;

public class SectionBackground extends Drawable {
	private View m_section;

	public SectionBackground(View section) {
		m_section = section;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	@Override
	public void setAlpha(int alpha) {
		// do nothing
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// do nothing
	}

	@Override
	public void draw(Canvas canvas) {
		// The section's size is read on every draw, so the gradients follow size changes without
		// anything being reset.
		int sectionWidth = m_section.getWidth();
		int sectionHeight = m_section.getHeight();
		
		int headerTopColor, headerBottomColor, bodyColor, footerTopColor, footerBottomColor;
		
		if (BuildId.IS_TABLET) {
			headerTopColor = Color.rgb(40, 40, 40); /* 282828 */
			headerBottomColor = Color.rgb(13, 13, 13); /* 0d0d0d */
			bodyColor = Color.rgb(20, 20, 20); /* 141414 */
			footerTopColor = Color.rgb(20, 20, 20); /* 141414 */
			footerBottomColor = Color.rgb(40, 40, 40); /* 282828 */
		} else {
			headerTopColor = Color.rgb(181, 181, 181);
			headerBottomColor = Color.rgb(237, 237, 237);
			bodyColor = Color.rgb(230, 230, 230);
			footerTopColor = Color.rgb(230, 230, 230);
			footerBottomColor = Color.rgb(202, 202, 202);
		}
		
		GradientDrawable headerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				headerTopColor, headerBottomColor
		});
		headerGradient.setBounds(0, 0, sectionWidth, 15);
		headerGradient.draw(canvas);

		// The body starts at the header's bottom colour, so there is no visible seam between the
		// two.
		GradientDrawable bodyGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				headerBottomColor, bodyColor
		});
		// The body ends 15 pixels above the bottom, but the footer starts 20 pixels above it and
		// is drawn later, so the footer covers the body's last 5 pixels. Example height 100:
		// header 0–15, body 15–85, footer 80–100.
		bodyGradient.setBounds(0, 15, sectionWidth, sectionHeight - 15);
		bodyGradient.draw(canvas);

		GradientDrawable footerGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				footerTopColor, footerBottomColor
		});
		footerGradient.setBounds(0, sectionHeight - 20, sectionWidth, sectionHeight);
		footerGradient.draw(canvas);
	}

}
