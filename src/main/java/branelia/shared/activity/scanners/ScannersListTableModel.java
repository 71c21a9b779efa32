/*
 * Serves as the scanners list's table model and as the IScannersListTableModel for a
 * ScannersListLogic, which it creates and owns. subscribeData shows an hourglass while the scanner
 * instruments are not loaded yet, then asks the logic for scanners. On a failure, and on a table
 * change once a response has arrived, the hourglass is cleared through whichever subscription the
 * subscription manager currently holds, if there is one.
 */
package branelia.shared.activity.scanners;

import amc.scanner.IScannersListTableModel;
import amc.scanner.ScannersListLogic;
import amc.table.BaseRowTableModel;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;

import scanner.ScannersManager;

public class ScannersListTableModel extends BaseTableModel implements IScannersListTableModel {
	private final ScannersListLogic m_logic;

	public ScannersListLogic logic() { return m_logic; }
	
	public ScannersListTableModel(BaseTableModelAdapter adapter) {
		super( adapter);
		// The logic receives this model, and that is how it reaches manager() and the overridden
		// callbacks.
		m_logic = new ScannersListLogic( this);
	}
	@Override public ScannersManager manager() { return AScannersManager.instance(); }
	@Override public void subscribeData() {
		IScannersListSubscription s = SharedFactory.getSubscriptionMgr().scannersListSubscription();
		if( s != null && AScannersManager.instance().scannerInstruments() == null) {
			s.showHourglass();
		}
		m_logic.requestScanners();
	}
	@Override public void scannersRequestFail(String reason) {
		IScannersListSubscription s = SharedFactory.getSubscriptionMgr().scannersListSubscription();
		if( s != null) {
			s.clearHourglassStateIfNeeded();
			s.scannersRequestFailed(reason);
		}
	}
	
    @Override public void fireTableChanged() {
		IScannersListSubscription s = SharedFactory.getSubscriptionMgr().scannersListSubscription();
		// Changes fired before the logic has a response keep the hourglass showing; the table is
		// still updated either way.
		if( s != null && m_logic.responseReceived() ) {
    		s.clearHourglassStateIfNeeded();
    	}
        super.fireTableChanged();
    }

	/**
	 * The model itself is the row table model, so the logic works on the same rows the adapter
	 * displays.
	 */
	@Override public BaseRowTableModel tableModel() {
		return this;
	}
}
