/*
 * Lists the user's scanners and lets them create, edit or remove entries, with
 * ScannersListActLogic doing the work and a ScannersListSubscription keyed by
 * SubscriptionMgr.SCANNER_LIST feeding the table. initActivity creates the logic, which calls back
 * through the provider methods to create or locate its subscription. The subscription in turn
 * binds and unbinds the table through bindTable and unbindTable. The static pendingRestore flag is
 * written by the subscription constructor and read here to decide whether to toggle
 * BaseActivity.sDisplayFlag.
 */
package branelia.activity.scanners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.scanners.IScannersListProvider;
import branelia.shared.activity.scanners.IScannersListSubscription;
import branelia.shared.activity.scanners.ScannersListActLogic;
import branelia.shared.activity.scanners.ScannersListTableModel;
import branelia.shared.i18n.L;

public class ScannersListActivity extends BaseActivity implements IScannersListProvider, INavMenuHeaderContainer, INavigationRootActivity {
    /**
     * Static, so its value outlives each activity instance.
     */
    public static boolean pendingRestore;
    private ScannersListActLogic actLogic;
    
    @Override public ScannersListSubscription locateSubscription() {
        return (ScannersListSubscription)super.locateSubscriptionByOwnKey();
    }

    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return SubscriptionMgr.SCANNER_LIST;
    }
    
    @Override protected void initActivity(Bundle savedInstanceState) {
        // Read on entry, before actLogic.init runs, so the toggle below uses the value present
        // when this call started.
        final boolean isRestoreFromInvisible = pendingRestore;
        requestWindowFeature(Window.FEATURE_NO_TITLE); // No default header
        setContentView(R.layout.scanners_list);
        WindowHeaderAdapter adapter = new WindowHeaderAdapter(this);
        adapter.setCaption(L.getString(R.string.SCANNERS));

        actLogic = new ScannersListActLogic();
        actLogic.init(this, getWindow().getDecorView());
        if (isRestoreFromInvisible) { // toggles the shared display flag
            sDisplayFlag = !sDisplayFlag;
        }
    }

    @Override public IScannersListSubscription createScannersListSubscription(ScannersListTableModel model) {
        return new ScannersListSubscription(model, createSubscriptionKey());
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With an OK result and data, the logic handles the result first and the base class still
        // sees it afterwards; otherwise only the base class does.
        if (resultCode == RESULT_OK && data != null) {
            actLogic.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scanners_list, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        // Editing is enabled only when at least one scanner exists, and the whole menu is withheld
        // while the instrument list is still null. The base onPrepareOptionsMenu is not called.
        menu.findItem(R.id.edit_scanners_menu).setEnabled(actLogic.mgr().scanners().size() > 0);
        return actLogic.mgr().scannerInstruments() != null;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemProcessed;
        switch (item.getItemId() ) {
            case R.id.create_scanner_menu:
                actLogic.onCreateScanner();
                itemProcessed = true;
                break;
            case R.id.edit_scanners_menu:
                itemProcessed = true;
                final Intent intent = new Intent(this, ScannerListEditActivity.class);
                // The result comes back through onActivityResult under REQUEST_EDIT_PAGE and is
                // handed to the logic.
                startActivityForResult(intent, ScannersListActLogic.REQUEST_EDIT_PAGE);
                break;
            default:
                itemProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return itemProcessed;
    }

    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Auxiliary rows get no context menu, so remove is offered only on other rows, with
        // info.position indexing the displayed rows.
        if (actLogic.adapter().getRowsForDisplay().gett(info.position).auxiliary() ) {
            return;
        }
        getMenuInflater().inflate(R.menu.scanners_list_context_menu, menu);
    }

    @Override public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        boolean itemProcessed;
        switch (item.getItemId() ) {
            case R.id.remove_scanner_menu:
                // The position is the same index into the displayed rows that onCreateContextMenu
                // checked.
                actLogic.onRemoveScanner(info.position);
                itemProcessed = true;
                break;
            default:
                itemProcessed = super.onContextItemSelected(item);
                break;
        }
        return itemProcessed;
    }
    
    @Override protected Dialog onCreateDialog(int id) {
        final Dialog dlg = actLogic.onCreateDialog(id);
        // Falls back to the base class when the logic has no dialog for this id.
        return dlg == null ? super.onCreateDialog(id) : dlg;
    }
    
    @Override protected void saveLogicState(Bundle outState) {
        actLogic.onSaveInstanceStateGuarded(outState);
    }
    
    @Override protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        actLogic.onRestoreInstanceState(inState);
    }
    
    @Override protected BaseSubscription getSubscription() {
        // The cast requires the logic's subscription to be the one built by
        // createScannersListSubscription.
        return (ScannersListSubscription)actLogic.subscription();
    }
    
    /**
     * Called by ScannersListSubscription after it is unbound from this activity, and bindTable is
     * called before binding.
     */
    public void unbindTable() {
        actLogic.unbindTable();
    }
    
    public void bindTable() {
        actLogic.bindTable();
    }

    @Override public Activity getActivity() {
        return this;
    }
}
