/*
 * Converts a position within a total into progress on a dialog, starting from whatever progress
 * the dialog showed at the first call and spanning m_range units above it.
 */
package branelia.shared.activity.storage;

import android.app.ProgressDialog;

class AdaptiveProgressCounter {
	private int m_start = -1;
	private int m_range;
	private int m_defaultTotal;

	public AdaptiveProgressCounter(int range, int defaultTotal) {
		m_range = range;
		m_defaultTotal = defaultTotal;
	}
	
	public void count(int pos, int total, ProgressDialog progressDialog) {
		// The start is captured once, so later calls all offset from the same base.
		if (m_start < 0) {
			m_start = progressDialog.getProgress();
		}
		
		// A non-positive total falls back to the default, and a position beyond the total is
		// clamped to it, so the added amount stays within m_range for non-negative positions.
		if (total <= 0) {
			total = m_defaultTotal;
		}
		else if (pos > total) {
			total = pos;
		}
		
		// Example: start 40, range 20, pos 3, total 6 gives 40 + (int)(20 * 0.5) = 50.
		progressDialog.setProgress(m_start + (int)(m_range *  (pos * 1f / total))  );
	}
}
