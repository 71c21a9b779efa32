/*
 * Image helpers shared by image screens: decoding the stored loading-screen picture, creating
 * image views against a display rectangle, and choosing a scale type from display and image sizes.
 * createMetricsImageView, setMetricsBitmap and createRectImageView all funnel into
 * applyScaledBitmap, which subclasses can override.
 */
package branelia.activity.image;

import torvenia.ImageSize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import branelia.activity.base.BaseActivity;
import branelia.shared.persistent.PersistentStorage;

import utils.S;

public abstract class BaseImageActivity extends BaseActivity {

	public static int debugFlag;

	protected Bitmap loadLoadingBitmap(DisplayMetrics displayMetrics) {
		Bitmap bitmap;
		// A square display counts as portrait, so 1080 by 1080 loads the portrait image.
		final boolean portrait = displayMetrics.widthPixels <= displayMetrics.heightPixels;
		byte[] data = PersistentStorage.loadingImage(this, portrait);
		if( data == null ) {
			S.log( "loadscreen.jpg data is null in persistence", true );
			bitmap = null;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = true;
			// With scaling off and every density set to the device's, the bitmap decodes at its
			// stored pixel size.
			opts.inScaled = false;
		    opts.inDensity = displayMetrics.densityDpi;
		    opts.inScreenDensity = displayMetrics.densityDpi;
		    opts.inTargetDensity = displayMetrics.densityDpi;

		    bitmap = BitmapFactory.decodeByteArray( data, 0, data.length, opts );
			if( bitmap == null ) {
				S.log( "loadscreen.jpg exists but is not decodable", true );
			}
		}
		// Null when nothing is stored or the data does not decode; populateImages then falls back
		// to a text label.
		return bitmap;
	}

	protected ImageView createMetricsImageView(DisplayMetrics displayMetrics, Bitmap bitmap) {
		return this.createRectImageView(new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels), bitmap);
	}

	protected ImageView createRectImageView(Rect displayRect, Bitmap encodedImage) {
		ImageView imageView = new ImageView(this);
		this.applyScaledBitmap(displayRect, encodedImage, imageView);
		return imageView;
	}

	protected void setMetricsBitmap(DisplayMetrics displayMetrics,
			Bitmap encodedImage, ImageView imageView) {
		final Rect displayRect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		this.applyScaledBitmap(displayRect, encodedImage, imageView);
	}

	protected void applyScaledBitmap(Rect displayRect, Bitmap encodedImage,
			final ImageView imageView) {
		// encodedImage must be non-null, since its width and height pick the scale type.
		ImageView.ScaleType scaleType = computeScaleType(displayRect.width(), displayRect.height(), encodedImage.getWidth(), encodedImage.getHeight());
		imageView.setScaleType(scaleType);
		imageView.setImageBitmap(encodedImage);
	}

	protected ImageView.ScaleType computeScaleType(int displayWidth, int displayHeight, int imageWidth, int imageHeight) {
		ImageView.ScaleType scaleType;
		final boolean widthIsSame = imageWidth == displayWidth;
		final boolean heightIsSame = imageHeight == displayHeight;
		final boolean keepRatio = ImageSize.shouldKeepRatio(imageWidth, imageHeight, displayWidth, displayHeight);

		// e.g. on a 1080 by 1920 display, a 1080 by 1920 image gets CENTER; a 1080 by 1200 image
		// gets CENTER if shouldKeepRatio agrees and otherwise FIT_XY, since only the width
		// matches.
		if( (widthIsSame && heightIsSame) || ( keepRatio && ( (widthIsSame && imageHeight < displayHeight) || (heightIsSame && imageWidth < displayWidth) ) ) ) {
			scaleType = ImageView.ScaleType.CENTER;
		} else if( keepRatio ) {
			scaleType = ImageView.ScaleType.FIT_CENTER;
		} else {
			scaleType = ImageView.ScaleType.FIT_XY;
		}
		return scaleType;
	}


}
