/*
 * EditText that, while empty, shrinks the font so the hint fits the available width, down to 7
 * dip, and otherwise keeps its original size. The size is captured on the first measure and
 * restored on every later one, so a shrunk hint size never carries over to typed text. Text and
 * focus changes request a layout so that this measuring runs again.
 */
package branelia.shared.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import branelia.shared.util.BaseUIUtil;

public class ScaledWatermarkEditText extends EditText {

	private float m_textSize;
	private float m_minTextSizeDip = 7;
	
    public ScaledWatermarkEditText(Context context) {
        super(context);
    }

    public ScaledWatermarkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ScaledWatermarkEditText(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    	super.onTextChanged(text, start, lengthBefore, lengthAfter);
    	requestLayout();
    }
    
    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    	super.onFocusChanged(focused, direction, previouslyFocusedRect);
    	requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (m_textSize == 0) {
    		// The first measure records the starting size as the one to restore later.
    		m_textSize = getPaint().getTextSize();
    	} else {
        	// always set the default adjustable text size
    		getPaint().setTextSize(m_textSize);
    	}
    	
    	CharSequence text = getText();
    	int textLength = text.length();
    	
    	// if there is text, then don't touch it, 
    	// otherwise - adjust the hint's text size
    	// if it doesn't fit
    	if (textLength == 0) {
            int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (!isInEditMode()) {
            	// The width minus left and right padding is the room the hint must fit; this step
            	// is skipped in the layout editor preview.
            	int desiredWidth = viewWidth - getPaddingLeft() - getPaddingRight();
            	
            	// check hint
            	// adjust text size programmatically
            	CharSequence hint = getHint();
	            BaseUIUtil.adjustText(this, hint, desiredWidth, m_minTextSizeDip);
            }
    	}    	
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
