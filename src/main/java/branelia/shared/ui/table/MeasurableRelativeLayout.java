/*
 * A RelativeLayout that remembers the width and height measure specs of its latest onMeasure call;
 * lastWidthMeasureSpec and lastHeightMeasureSpec return them to IMeasurableLayout callers.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MeasurableRelativeLayout 
	extends			RelativeLayout
	implements 		IMeasurableLayout {
	/**
	 * Integer.MAX_VALUE is what both getters return before any measure pass.
	 */
	private int m_widthMeasureSpec = Integer.MAX_VALUE, m_heightMeasureSpec = Integer.MAX_VALUE;
	
	
    public MeasurableRelativeLayout(Context context) {
        super(context);
    }

    public MeasurableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** {@inheritDoc} */ @Override public int lastHeightMeasureSpec() {
		return m_heightMeasureSpec;
	}

	/** {@inheritDoc} */ @Override public int lastWidthMeasureSpec() {
		return m_widthMeasureSpec;
	}

	/** {@inheritDoc} */ @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		// Each new measure pass overwrites the previous specs before the superclass measures the
		// children.
		m_widthMeasureSpec = widthMeasureSpec;
		m_heightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
