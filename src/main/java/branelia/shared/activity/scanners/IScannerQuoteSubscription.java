/*
 * Live quote subscription tied to a table model; reports failures and can resubscribe.
 */
package branelia.shared.activity.scanners;

public interface IScannerQuoteSubscription {
	void requestFail( String text );
	void resubscribe();
	ScannerQuoteTableModel model();
}
