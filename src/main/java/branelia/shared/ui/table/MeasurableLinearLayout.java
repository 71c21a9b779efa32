/*
 * A LinearLayout that keeps the measure specs passed to its most recent onMeasure call and exposes
 * them through IMeasurableLayout.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MeasurableLinearLayout 
	extends			LinearLayout
	implements 		IMeasurableLayout {
	/**
	 * Both getters return Integer.MAX_VALUE until the layout has been measured once.
	 */
	private int m_widthMeasureSpec = Integer.MAX_VALUE, m_heightMeasureSpec = Integer.MAX_VALUE;
	
	
    public MeasurableLinearLayout( Context context) {
        super(context);
    }

    public MeasurableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** {@inheritDoc} */ @Override public int lastHeightMeasureSpec() {
		return m_heightMeasureSpec;
	}

	/** {@inheritDoc} */ @Override public int lastWidthMeasureSpec() {
		return m_widthMeasureSpec;
	}

	/** {@inheritDoc} */ @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		// Saved ahead of super.onMeasure, so children measured inside it see the current specs.
		m_widthMeasureSpec = widthMeasureSpec;
		m_heightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
