/*
 * Adapts record-change events to an IRecordLisenable, passing the stored flags back to whoever
 * queries them.
 */
package branelia.shared.md;

import control.IRecordListener;
import control.Record;

public class RecordListener implements IRecordListener {
	private IRecordLisenable	m_lisenable;
	private final long m_flags;

	public void lisenable( IRecordLisenable lisenable) {
		m_lisenable = lisenable;
	}
	
	public RecordListener( IRecordLisenable lisenable, long flags) {
		m_lisenable = lisenable;
		m_flags = flags;
	}
	
	// Event handling
	@Override
	public long flags() {
		return m_flags;
	}
	
	@Override
	public void onRecordChanged(Record record) {
		// With no target set, events are ignored, and the target can be swapped later through
		// lisenable.
		if( m_lisenable != null) {
			m_lisenable.updateFromRecord();
		}
	}
}
