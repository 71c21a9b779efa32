/*
 * Records the width and height measure specs this frame last received in onMeasure, so code
 * holding it as an IMeasurableLayout can read them back after layout.
 */
package branelia.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeasurableFrameLayout 
	extends			FrameLayout
	implements 		IMeasurableLayout {
	/**
	 * Both specs start at Integer.MAX_VALUE, which the getters return until the first measure
	 * pass.
	 */
	private int m_widthMeasureSpec = Integer.MAX_VALUE, m_heightMeasureSpec = Integer.MAX_VALUE;
	
	
    public MeasurableFrameLayout(Context context) {
        super(context);
    }

    public MeasurableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasurableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** {@inheritDoc} */ @Override public int lastHeightMeasureSpec() {
		return m_heightMeasureSpec;
	}

	/** {@inheritDoc} */ @Override public int lastWidthMeasureSpec() {
		return m_widthMeasureSpec;
	}

	/** {@inheritDoc} */ @Override protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec) {
		// Stored before delegating, so children measured inside super.onMeasure can already read
		// the new specs.
		m_widthMeasureSpec = widthMeasureSpec;
		m_heightMeasureSpec = heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
