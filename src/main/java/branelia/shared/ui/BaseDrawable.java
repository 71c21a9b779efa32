package branelia.shared.ui;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the custom-painted cell backgrounds. Subclasses paint with their own colours through the
 * shared PAINT, so alpha and colour filters are not applied.
 */
public abstract class BaseDrawable extends Drawable {
	protected static final Paint PAINT = new Paint();

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
