/*
 * Table model for one scanner's quote results. Subscribing, unsubscribing and header logic are
 * delegated to a ScannerQuotesLogic built around this model. Header updates are forwarded to the
 * adapter, and request failures go to the shared quote subscription.
 */
package branelia.shared.activity.scanners;

import amc.scanner.IScannerQuoteTableModel;
import amc.scanner.ScannerQuotesLogic;
import amc.table.BaseRowTableModel;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseTableModel;

import scanner.Scanner;
import scanner.ScannerContent;

public class ScannerQuoteTableModel extends BaseTableModel implements IScannerQuoteTableModel {



	ScannerQuotesLogic logic() {
		return m_logic;
	}


	public void scanner(Scanner s) {
		m_scanner = s;
	}

	private final ScannerQuotesLogic m_logic = new ScannerQuotesLogic( this);
	/**
	 * Starts as null and scannerContent dereferences it, so scanner must be called first, as
	 * ScannerActLogic.init does.
	 */
	private Scanner m_scanner;



	public ScannerQuoteTableModel( ScannerQuoteAdapter adapter) {
		super( adapter);
	}

	@Override
	public void subscribeData() {
		m_logic.subscribeData();
	}

	@Override
	public void unsubscribeData() {
		// The base class's teardown runs before the logic unsubscribes.
		super.unsubscribeData();
		m_logic.unsubscribeData();
	}

	@Override
	public boolean supportsExactRowUpdate() {
		return false;
	}

	@Override
	public void requestFail(String text) {
		// The failure goes to whatever quote subscription the shared manager holds at that moment;
		// if there is none, it is dropped.
		IScannerQuoteSubscription s = SharedFactory.getSubscriptionMgr().scannerQuoteSubscription();
		if( s != null) {
			s.requestFail( text);
		}

	}


	@Override
	public ScannerContent scannerContent() {
		return m_scanner.scannerContent();
	}

	@Override
	public BaseRowTableModel tableModel() {
		return this;
	}

	@Override
	public void updateHeaders() {
		if( adapter() != null) {
			((ScannerQuoteAdapter)adapter()).updateHeaders();
		}
	}
	
}
