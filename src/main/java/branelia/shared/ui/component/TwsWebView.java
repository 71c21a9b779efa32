/*
 * A WebView whose touch dispatch catches any exception thrown while dispatching, logs it through
 * S.err, and reports the event as not handled instead of letting the exception escape to the
 * caller.
 */
package branelia.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import utils.S;

public class TwsWebView extends WebView {
	public TwsWebView(Context context) {
		super(context);
	}

	public TwsWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TwsWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			ret = super.dispatchTouchEvent(ev);
		}
		catch (Exception e) {
			S.err("Failed dispatchTouchEvent", e); 
		}
		return ret;
	}
}
