/*
 * Host that ScannerActLogic.init depends on for its list, intent and activity, and for finding or
 * creating a quote subscription for a model.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

public interface IScannerProvider {
	IScannerQuoteSubscription createScannerQuoteSubscription( ScannerQuoteTableModel model );
	Activity getActivity();
	ListView getListView();
	Intent getIntent();
	IScannerQuoteSubscription locateScannerQuoteSubscription();
}
