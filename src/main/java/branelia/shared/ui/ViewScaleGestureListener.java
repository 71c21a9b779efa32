/*
 * Tracks a pinch-zoom factor and focus point reported by a ScaleGestureDetector, with the factor
 * clamped to the range given at construction. A gesture start records only the focus. Each scale
 * event multiplies the factor, clamps it, updates the focus and calls the no-argument onScale hook
 * that subclasses override. allowScale gates all three callbacks, while reset and setScaleData let
 * the owner restore or impose state directly.
 */
package branelia.shared.ui;

import android.view.ScaleGestureDetector;

public class ViewScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
	private float m_scale = 1;
	private final float m_minimumScale;
	private final float m_maximumScale;
	/**
	 * -1 means no gesture has been seen since construction or the last reset.
	 */
	private float m_scaleFocusX = -1;
	private float m_scaleFocusY = -1;

	public ViewScaleGestureListener(float minimumScale, float maximumScale) {
		m_minimumScale = minimumScale;
		m_maximumScale = maximumScale;
	}

	public float scale() {
		return m_scale;
	}

	public float scaleFocusX() {
		return m_scaleFocusX;
	}

	public float scaleFocusY() {
		return m_scaleFocusY;
	}

	public void onScaleBegin() {}

	public void onScale() {}

	public void onScaleEnd() {}

	protected boolean allowScale() {
		return true;
	}

	public void reset() {
		m_scale = 1f;
		m_scaleFocusX = -1;
		m_scaleFocusY = -1;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
	    // Returning true even when disallowed tells the detector the event was handled, so the
	    // next factor is measured from this point.
	    if (!allowScale())
	        return true;

	    readScaleData( detector, true );
	    onScale();
	    return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
	    // Returning false makes the detector ignore the rest of this gesture.
	    if (!allowScale())
	        return false;

	    readScaleData( detector, false );
	    onScaleBegin();
	    return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	    if (allowScale()) {
	        onScaleEnd();
	    }
	}
	
	private void readScaleData( ScaleGestureDetector detector, boolean readScale) {
		if( readScale) {
			// For example, scale 2.0 times factor 1.5 gives 3.0, which a maximum of 2.5 clamps to
			// 2.5; the minimum is applied last, so it wins if it exceeds the maximum.
			m_scale *= detector.getScaleFactor();
			m_scale = Math.max(m_minimumScale, Math.min(m_scale, m_maximumScale));
		}
        m_scaleFocusX = detector.getFocusX();
        m_scaleFocusY = detector.getFocusY();
	}

    /**
     * Values set here are not clamped, unlike those read from the detector.
     */
    public void setScaleData(float scale, float focusX, float focusY) {
    	m_scale = scale;
        m_scaleFocusX = focusX;
        m_scaleFocusY = focusY;
    }
}
