/*
 * Page-edit screen for the list of scanners: BasePageEditActivity drives the editing, and
 * ScannerListEditActLogic supplies the rows and commits the result.
 */
package branelia.activity.scanners;

import android.app.Activity;
import android.os.Bundle;

import branelia.activity.quotes.edit.BasePageEditActivity;
import branelia.shared.activity.scanners.IScannerListEditProvider;
import branelia.shared.activity.scanners.ScannerListEditActLogic;
import branelia.shared.ui.table.BaseTableRowAdapter;

public class ScannerListEditActivity extends BasePageEditActivity implements IScannerListEditProvider {
    private ScannerListEditActLogic actLogic;

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected void initActivity(final Bundle savedInstance) {
        actLogic = new ScannerListEditActLogic();
        actLogic.init(this);
        // The logic is created and initialised before the base setup runs, and the bundle returned
        // by onCreateGuarded replaces the incoming saved state.
        super.initActivity(actLogic.onCreateGuarded(savedInstance));
    }

    @Override protected void initAdapter(Bundle inState, String[] ids, boolean[] checkedDisplayFlags) {
        // inState is not used, so rows come only from the ids and their display flags.
        actLogic.fillAdapter(ids, checkedDisplayFlags);
    }

    @Override
    protected void commitChanges() {
        actLogic.onSaveAndExit();
    }

    @Override protected BaseTableRowAdapter getAdapter() {
        return actLogic.adapter();
    }
}
