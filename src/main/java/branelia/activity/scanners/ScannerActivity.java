/*
 * Shows one scanner's quotes as a table list, with ScannerActLogic doing the work and live data
 * arriving through a ScannerQuoteSubscription keyed by SubscriptionMgr.SCANNER_QUOTE. initActivity
 * builds the logic, which then calls back into this activity for the list view and to create or
 * locate its subscription. The edit menu item starts the scanner editor for a result, and an
 * accepted result is handed to the logic.
 */
package branelia.activity.scanners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListView;

import branelia.R;
import branelia.activity.base.IRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.scanners.AScannersManager;
import branelia.shared.activity.scanners.IScannerProvider;
import branelia.shared.activity.scanners.IScannerQuoteSubscription;
import branelia.shared.activity.scanners.ScannerActLogic;
import branelia.shared.activity.scanners.ScannerQuoteTableModel;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.ui.table.TableListActivity;
import branelia.util.RootActivityDescription;

public class ScannerActivity extends TableListActivity implements IRootActivity, IScannerProvider, INavMenuHeaderContainer {
    private ScannerActLogic actLogic;

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected int getListViewId() {
        return R.id.quotes_list;
    }

    @Override protected BaseTableModelAdapter getTableAdapter() {
        // Valid only after initActivity has created actLogic.
        return actLogic.adapter();
    }

    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionMgr.SCANNER_QUOTE;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE); // No default header
        setContentView(R.layout.scanner);

        // add our custom header decoration
        new WindowHeaderAdapter(this); // It's no need for somebody to use this object

        actLogic = new ScannerActLogic();
        // The logic gets this activity as its provider and the decor view to find widgets in the
        // layout set above.
        actLogic.init(this, getWindow().getDecorView());
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scanner_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId() ) {
            case R.id.edit_scanner_menu:
                final Intent intent = AScannersManager.createEditScannerIntent(this, actLogic.scanner());
                startActivityForResult(intent, AScannersManager.EDIT_SCANNER_REQUEST);
                break;
        }
        // Runs for every item, including the edit item already handled above, so the base class
        // sees each selection.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted edit reaches the logic, while a cancelled edit or any other request
        // goes to the base class.
        if (requestCode == AScannersManager.EDIT_SCANNER_REQUEST && resultCode == RESULT_OK) {
            actLogic.onActivityResult(requestCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override protected BaseSubscription getSubscription() {
        // The cast requires the logic's subscription to be the ScannerQuoteSubscription built by
        // createScannerQuoteSubscription, and any other type throws ClassCastException.
        return (ScannerQuoteSubscription)actLogic.subscription();
    }

    @Override public IScannerQuoteSubscription createScannerQuoteSubscription(ScannerQuoteTableModel model) {
        // Keys the new subscription with the same key this activity reports, so
        // locateScannerQuoteSubscription can find it again by its own key.
        return new ScannerQuoteSubscription(model, createSubscriptionKey());
    }

    @Override public ListView getListView() {
        return findListView();
    }

    @Override public IScannerQuoteSubscription locateScannerQuoteSubscription() {
        return (IScannerQuoteSubscription)locateSubscriptionByOwnKey();
    }

    @Override public RootActivityDescription description() {
        return new RootActivityDescription(L.getString(R.string.SCANNER), ScannerActivity.class);
    }
}
