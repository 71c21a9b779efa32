/*
 * An ImageView that refuses to draw a recycled bitmap, and whose destroy() frees its bitmap and
 * swaps in a shared 1x1 placeholder. Drawing after destroy() therefore keeps working, because the
 * placeholder is never recycled.
 */
package branelia.shared.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import utils.S;

public class GuardedImageView extends ImageView {

	public GuardedImageView(Context context) {
		super(context);
	}

	/**
	 * Shared by every instance; destroy() never recycles it.
	 */
	private static final Bitmap ZERO_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);

	@Override
	public void draw(Canvas canvas) {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;
			Bitmap b = bd.getBitmap();
			// Drawing a recycled bitmap fails on Android, so the whole draw, background included,
			// is skipped and the view's position in its parent is logged.
			if (b != null && b.isRecycled()) {
				ViewGroup parnt = (ViewGroup)getParent();
				S.warning("attempt to draw recycled bitmap detected. childIndex=" + parnt.indexOfChild(this) + "; parnt.childNum=" + parnt.getChildCount());
				return;
			}
		}
		super.draw(canvas);
	}
	
	public void destroy() {
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable)d;
			Bitmap b = bd.getBitmap(); 
			// Skipping the placeholder lets destroy() be called repeatedly without ever recycling
			// the shared bitmap.
			if (b != null && b != ZERO_BITMAP) {
				b.recycle();
			}
		}
		// The placeholder replaces the recycled bitmap so later draws pass the recycled check.
		setImageBitmap(ZERO_BITMAP);

	}
	
}
