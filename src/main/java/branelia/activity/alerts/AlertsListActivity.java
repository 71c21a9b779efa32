/*
 * Shows the alert list as a table-backed ListView. The AlertsListActLogic built in initActivity
 * supplies the list id and adapter, and handles menus, resume and pause. An AlertsSubscription
 * holding the AlertsTableModel is either found through locateSubscription or made in
 * getTheSubscription. That subscription binds and unbinds the table with this activity. The
 * subscription field stays null until getTheSubscription runs.
 */
package branelia.activity.alerts;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import branelia.R;
import branelia.activity.base.INavigationRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.alerts.AlertsListActLogic;
import branelia.shared.activity.alerts.AlertsTableModel;
import branelia.shared.activity.alerts.IAlertsListProvider;
import branelia.shared.activity.alerts.IAlertsSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.ui.table.TableListActivity;

public class AlertsListActivity extends TableListActivity implements IAlertsListProvider, INavMenuHeaderContainer, INavigationRootActivity {
    private AlertsSubscription subscription;
    private AlertsListActLogic logic;
    
	/**
	 * The list id and the adapter both come from the logic, so they are valid only once
	 * initActivity has created it.
	 */
	@Override
    protected int getListViewId() { return logic.listId(); }
    @Override
    protected BaseTableModelAdapter getTableAdapter() { return logic.adapter(); }
    @Override public BaseSubscription.SubscriptionKey createSubscriptionKey() { return SubscriptionMgr.ALERTS; }

    @Override protected void initActivity(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView and throws if
        // it comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout._list_activity);
        new WindowHeaderAdapter(this);
        logic = new AlertsListActLogic(this);
        logic.init();
    }
    
    @Override public boolean onCreateOptionsMenu(Menu menu) { 
        MenuInflater inflater = getMenuInflater();
        // The inflated menu_alerts_list items are added first; the base class's return value then
        // decides whether the menu is shown.
        inflater.inflate(R.menu.menu_alerts_list, menu);
        return super.onCreateOptionsMenu(menu); 
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) { return logic.onOptionsItemSelected(item); }
    @Override protected BaseSubscription getSubscription() { return subscription; }
    /**
     * The logic resumes before the base resume here, and pauses before the base pause.
     */
    @Override protected void onResumeGuarded() { logic.onResumeGuarded(); super.onResumeGuarded(); }
    @Override protected void onPause() { logic.onPause(); super.onPause(); }
    @Override public Activity getActivity() { return this; }
    /**
     * Only reads: it returns null when no subscription is registered and never creates one.
     */
    @Override public AlertsTableModel getModel() { AlertsSubscription subscr = (AlertsSubscription)locateSubscription(); return subscr != null ? subscr.model() : null; }
    /**
     * A registered subscription is reused and the model argument is ignored; only a newly created
     * subscription takes the given model. In both cases the result is stored in the field that
     * getSubscription returns.
     */
    @Override public IAlertsSubscription getTheSubscription(AlertsTableModel model) { subscription = (locateSubscription() != null) ? (AlertsSubscription)locateSubscription() : new AlertsSubscription (model, createSubscriptionKey()); return subscription; }
    @Override public boolean superOnOptionsItemSelected(MenuItem item) { return super.onOptionsItemSelected(item); }
    @Override public ListView getTheList() { return findListView(); }
    
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The base menu is built first, then the logic adds its own items to it.
        super.onCreateContextMenu(menu, v, menuInfo);
        logic.onCreateContextMenu(menu, v, menuInfo);
    }
    
    @Override public boolean onContextItemSelected(MenuItem item) {
        // The logic handles the item first; the base handler runs only when the logic returns
        // false.
        boolean rv = logic.onContextItemSelected(item);
        if (!rv) rv = super.onContextItemSelected(item);
        return rv;
    }
    
    /**
     * Returns the window's decor view, the root of the whole window including the header, not just
     * the list.
     */
    @Override public View contentView() { return getWindow().getDecorView(); }
}
