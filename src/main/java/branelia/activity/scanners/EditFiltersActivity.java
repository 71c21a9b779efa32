/*
 * Hosts the filter editor screen by setting up the window and layout, then handing the view tree
 * to EditFiltersActLogic and forwarding menu, dialog, key and saved-state callbacks to it. The
 * logic object is created in initActivity, and every later callback depends on that having run
 * first.
 */
package branelia.activity.scanners;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.scanners.EditFiltersActLogic;
import branelia.shared.activity.scanners.IEditFiltersProvider;

public class EditFiltersActivity extends BaseActivity implements IEditFiltersProvider {
    private EditFiltersActLogic actLogic;

    @Override public Activity getActivity() {
        return this;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even if a text field in the layout
        // takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        WindowHeaderAdapter.changeHeaderToCustom(this);
        setContentView(R.layout.scanner_edit);
        actLogic = new EditFiltersActLogic();
        // The decor view lets the logic find its widgets in the layout set just above.
        actLogic.init(this, getWindow().getDecorView());
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_filters_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean consumed;
        switch (item.getItemId() ) {
            case R.id.save_filters_menu:
                // Only the save item is handled here, and every other item goes to the base class.
                actLogic.saveAndExit();
                consumed = true;
                break;
            default:
                consumed = super.onMenuItemSelected(featureId, item);
                break;
        }
        return consumed;
    }

    @Override protected Dialog onCreateDialog(int id) {
        final Dialog dlg = actLogic.onCreateDialog(id);
        // A null from the logic means it owns no dialog with this id, so the base class builds it
        // instead.
        return dlg == null ? super.onCreateDialog(id) : dlg;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = actLogic.onKeyDown(keyCode, event);
        // Keys the logic does not consume fall through to the default key handling.
        return consumed ? consumed : super.onKeyDown(keyCode, event);
    }

    @Override protected void onRestoreInstanceState(Bundle inState) {
        // Restoring is left wholly to the logic, and the base class implementation is not called.
        actLogic.onRestoreInstanceState(inState);
    }

    @Override protected void saveLogicState(Bundle outState) {
        actLogic.onSaveInstanceStateGuarded(outState);
    }
}
