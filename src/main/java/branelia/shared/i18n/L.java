/*
 * Static access point to Android Resources for strings, colors, drawables, dimensions, integers
 * and typed arrays. initInstance stores the Resources of the first Context it receives, and every
 * getter reads from that object. The getters for colors, drawables, dimensions, integers, typed
 * arrays and formatted strings throw IllegalStateException through logAndThrow when it is unset.
 * getString(int), and the white-labeled strings built on it, may instead return an empty string.
 */
package branelia.shared.i18n;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.text.MessageFormat;

import lang.CL;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.log.ALogImplementation;

import utils.S;

public class L {
	private static final String RESOURCE_MISSING = "Resources are not initilized.";
	private static Resources s_instance;

	
	public static boolean isInitialized() {
		return s_instance != null;
	}
	
	public static void initInstance(Context ctx) {
		Log.d(ALogImplementation.TAG, "L.initInstance()");
		// The first call wins; later contexts are ignored.
		if (s_instance == null) {
			s_instance = ctx.getResources();
		}
	}
	
	public static String getString( int id) {
		String s;
		if (s_instance == null) {
			// Before initialization this throws only if correctStartUp() is true; otherwise the
			// caller gets "".
			if (SharedFactory.getTwsApp().correctStartUp()) {
				logAndThrow("L.getString()");
			}
			s = "";
		} else {
			s =  s_instance.getString( id);
		}
		return s;
	}
	
	public static int getColor( int id) {
		if (s_instance == null) {
			logAndThrow("L.getColor()");
		}
		return s_instance.getColor( id);
	}
	
	public static Drawable getDrawable( int id) {
		if (s_instance == null) {
			logAndThrow("L.getDrawable()");
		}
		return s_instance.getDrawable( id);
	}

	public static TypedArray getTypedArray( int id) {
		if (s_instance == null) {
			logAndThrow("L.getTypedArray()");
		}
		return s_instance.obtainTypedArray( id);
	}
	
	public static int getInteger( int id) {
		if (s_instance == null) {
			logAndThrow("L.getInteger()");
		}
		return s_instance.getInteger( id);
	}
	
	public static float getDimension( int id) {
		if (s_instance == null) {
			logAndThrow("L.getDimension()");
		}
		return s_instance.getDimension( id);
	}
	
	public static int getDimensionPixels( int id) {
	    if (s_instance == null) {
	        logAndThrow("L.getDimensionPixels()");
	    }
	    return s_instance.getDimensionPixelSize(id);
	}
	
	/** support of i18n messages with parameters */
	public static String getString( int id, final Object... params) {
		if (s_instance == null) {
			logAndThrow("L.getString(params)");
		}
		
		String s = s_instance.getString( id);
		if (s != null) {
			// MessageFormat treats a single quote as a quoting character, so each one is doubled
			// to keep it literal. For example, "don't {0}" becomes "don''t {0}", and formatting
			// with "go" gives "don't go".
			s = s.replace( "'", "''");
			s = MessageFormat.format( s, params);
		}
		return s;
	}
	
	public static float[] obtainDimensionsFromTypedArray(int id) {
		TypedArray dimenArray = getTypedArray(id);
		float[] ret = new float[dimenArray.length()];
		for (int i = 0; i < ret.length; i++) {
			// An index with no usable value falls back to the R.dimen.dialog_text_size dimension.
			ret[i] = dimenArray.getDimension(i, getDimension(R.dimen.dialog_text_size));
		}
		dimenArray.recycle();
		return ret;
	}
	
	public static String getWhiteLabeledString(int key, String param) {
		return getWhiteLabeledString(key, param, false);
	}
	
	public static String getWhiteLabeledString(int key, String param, boolean capitalize) {
		String ret = getWhiteLabeledString(key, new String[] {param});
		if (capitalize && S.isNotNull(ret)) {
			// Only the first character is upper-cased; the rest is left as it is.
			ret = Character.toUpperCase(ret.charAt(0)) + ret.substring(1);
		}
		return ret;
	}
	
	public static String getWhiteLabeledString(int key, String[] params) {
		return CL.applyWhiteLabeledTags(getString(key), params);
	}
	
	protected static void logAndThrow(final String fnc) {
		IllegalStateException e = new IllegalStateException( RESOURCE_MISSING);
		Log.e(ALogImplementation.TAG, fnc + ": not initialized", e);
		throw e;
	}
}
