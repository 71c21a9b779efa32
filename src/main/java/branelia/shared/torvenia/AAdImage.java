/*
 * Decodes an ad image's bytes into an Android Bitmap, and round-trips its mime type, time and name
 * through an AbstractConfigMap string. create rebuilds an image from that string plus raw data.
 * getEncodedImage with no argument reads the bytes from persistent storage by name and passes the
 * primary flag along. scaleImage fits a bitmap to a target size.
 */
package branelia.shared.torvenia;

import torvenia.AdImage;
import torvenia.ImageSize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import persistent.AbstractConfigMap;

import branelia.shared.interfaces.SharedFactory;

import utils.S;

public class AAdImage extends AdImage {

	private  boolean m_primary;

	public void primary(boolean primary) { m_primary = primary; }
	
	public AAdImage(String name, byte[] data, String mimeType, long time) {
		super(name, data, mimeType, time);
	}
	
	public Bitmap getEncodedImage() {
		// m_primary stays false until primary(true) is called.
		return getEncodedImage(SharedFactory.getPersistentStorage().loadImage(name(),  m_primary));
	}
	
	public Bitmap getEncodedImage(byte[] imageData) {
		Bitmap res = null;
		try {
			// Any exception, including one from a null array, is logged and gives a null result;
			// BitmapFactory also returns null for bytes it cannot decode.
			res = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		} catch (Exception e) {
			S.log(new StringBuffer("Failed to decode image:")
				.append(name())
				.append(", mime=")
				.append(mimeType()).toString(), true);
		}
		return res;
	}
	
	@Override
	public boolean validate() {
		// An image with no data passes once it has a name and a mime type; an image with data
		// passes only if those bytes also decode.
		return S.isNotNull(name())  
				&& S.isNotNull(mimeType()) 
				&& (data() == null || getEncodedImage(data()) != null);
	}

	
	/**
	 * Keys of the config map; getConfigString, createConfigString and applyConfigString must all
	 * use the same ones.
	 */
	private static final int MIME_KEY = 1;
	private static final int TIME_KEY = 2;
	private static final int NAME_KEY = 3;

	public String getConfigString() {
		AbstractConfigMap props = new AbstractConfigMap();
		props.put(MIME_KEY, mimeType());
		props.put(TIME_KEY, Long.toString(time()));
		props.put(NAME_KEY, name());
		return props.encode();
	}
	
	public static String createConfigString(final String name) {
		// Holds only the name, so an image built from this string gets its mime type and time from
		// whatever AbstractConfigMap returns for missing keys.
		final AbstractConfigMap prop = new AbstractConfigMap();
		prop.put(NAME_KEY, name);
		return prop.encode();
	}
	
	private void applyConfigString(String config) {
		final AbstractConfigMap props = new AbstractConfigMap(config); 	
		mimeType(props.getStr(MIME_KEY));
		time(props.getLong(TIME_KEY));
		name(props.getStr(NAME_KEY));
	}
	
	public static AAdImage create(String config, byte[] data) {
		AAdImage res = new AAdImage(null, data, null, 0);
		res.applyConfigString(config);
		return res;
	}
	
	public static Bitmap scaleImage(int width, int height, Bitmap encodedImage) {
		// When the sizes already match, this copy is returned unscaled.
		Bitmap res = Bitmap.createBitmap(encodedImage);
		if (encodedImage.getWidth() != width
				|| encodedImage.getHeight() != height) {
			// ratio_x compares heights and ratio_y compares widths. When ImageSize.shouldKeepRatio
			// agrees, only one side is stretched: for a 400x200 image into 800x480, ratio_x = 2.4
			// and ratio_y = 2.0, so the width becomes 800 and the height stays 200. Otherwise both
			// sides are stretched to the target.
			float ratio_x = ((float) height) / encodedImage.getHeight();
			float ratio_y = ((float) width) / encodedImage.getWidth();
			if (ImageSize.shouldKeepRatio(ratio_x, ratio_y)) {
				if (ratio_x < ratio_y) {
					res = Bitmap.createScaledBitmap(encodedImage, encodedImage.getWidth(), height, false);
				} else {
					res = Bitmap.createScaledBitmap(encodedImage, width, encodedImage.getHeight(), false);
				}
			} else {
				res = Bitmap.createScaledBitmap(encodedImage, width, height, false);
			}
		}
		return res;
	}
}
