/*
 * Runs an alerts list screen for a provider that supplies the activity, the list view, the table
 * model, the subscription and view lookup. init must run before anything else, because it builds
 * the adapter, wires item clicks and the context menu, and asks the provider for a subscription
 * bound to the adapter's model. Item clicks and the add menu item open the alert edit activity,
 * carrying either an order id or the names of existing alerts. Context menu choices are passed to
 * the subscription as activate, deactivate or delete requests. onResumeGuarded and onPause forward
 * lifecycle events to the account chooser when one exists.
 */
package branelia.shared.activity.alerts;

import alerts.AlertsDataRecord;

import amc.datamodel.orders.AlertRow;
import amc.table.ArTableRow;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import build.BuildId;

import java.util.ArrayList;

import orders.OrderDataRecord;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.util.BaseUIUtil;

/**
 * Encapsulates the logic of list filled with active alerts.
 */
public class AlertsListActLogic {
    /** Provider for live alerts data  */
    private final IAlertsListProvider m_provider;
    /** Adapter for alerts list */
    private AlertsListAdapter m_adapter;
    /** Subscription for alerts list */
    private IAlertsSubscription m_subscription;

    /** account chooser, shown for paid users on non-tablet builds */
    private AccountChooserAdapter m_accountChooser;

    /**
     * Constructor, sets base parameters
     * @param provider
     */
    public AlertsListActLogic(IAlertsListProvider provider) {
        // Only stores the provider; the adapter and subscription stay null until init runs, so no
        // other method should be called before it.
        m_provider = provider;
    }

    // Overridable hooks for creating and starting the intents
    protected Intent createIntentAlertEdit() { return new Intent(getActivity(), SharedFactory.getClassProvider().getAlertEditActivity() ); }
    /**
     * The edit intent and the add intent target the same activity class; they differ only in the
     * extra each one carries: an order id for editing, or the list of alert names for adding.
     */
    protected void startAlertEdit(Intent intent) { getActivity().startActivity(intent); }

    public void init() {
        // The chooser is built only for paid users on non-tablet builds; otherwise
        // m_accountChooser stays null, which is why onResumeGuarded and onPause check it before
        // use.
        if (SharedFactory.getClient().isPaidUser() && !BuildId.IS_TABLET) {
            m_accountChooser = AccountChooserAdapter.createPortfolioAccountChooserAdapter(getActivity());
            ViewGroup accContainer = (ViewGroup)findViewById(R.id.account_selector_container);
            accContainer.addView(m_accountChooser.content());
        }

        // setup adapter for the list
        AlertsTableModel model = m_provider.getModel();
        ListView list = m_provider.getTheList();
        // createAdapter is an overridable factory; the adapter is set on the list before click and
        // context menu wiring, because those handlers look rows up through m_adapter.
        m_adapter = createAdapter(model);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(m_listItemClick);
        getActivity().registerForContextMenu(list);
        BaseUIUtil.bindEmptyView(m_provider.contentView(), list, m_adapter);
        // The model is re-read from the adapter, so the subscription is bound to whatever model
        // instance the adapter actually holds.
        model = m_adapter.alertsModel();
        m_subscription = m_provider.getTheSubscription(model);
        m_adapter.adjustHeaders();
    }

    protected AlertsListAdapter createAdapter(AlertsTableModel model) {
        return new AlertsListAdapter(getActivity(), model);
    }

    /**
     * Handles click on the list item
     */
    private final AdapterView.OnItemClickListener m_listItemClick = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Auxiliary rows are not real alerts and open the add screen instead; real rows pass
            // their order id under the key branelia.act.order.orderId.
            AlertRow row = (AlertRow)(m_adapter.getItem(position));
            if (row.auxiliary() ) {
                openAddAlertActivity();
            } else {
                OrderDataRecord record = row.record();

                Intent intent = createIntentAlertEdit();
                intent.putExtra( "branelia.act.order.orderId", record.orderId() );
                startAlertEdit(intent);
            }
        }
    };

    public BaseTableModelAdapter adapter() {
        return m_adapter;
    }

    public int listId() { return R.id.live_orders_list; }

    /**
     * Calls when option item is selected
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        // Only the add item is handled here; every other id goes to the provider's
        // superOnOptionsItemSelected, and its result is returned unchanged.
        if (item.getItemId() == R.id.add) {
            openAddAlertActivity();
            processed = true;
        } else {
            processed = m_provider.superOnOptionsItemSelected( item );
        }
        return processed;
    }


    /**
     * start activity to add the new alert 
     */
    public void openAddAlertActivity() {
        // Collects the names of every non-auxiliary row, so the add screen gets the names already
        // in use; rows [alert A, auxiliary, alert B] yield [A, B], and an empty model sends an
        // empty list rather than null.
        ArTableRow rows = m_adapter.alertsModel().rows();
        ArrayList<String> names = new ArrayList<String>();
        for(Object r : rows) {
            AlertRow row = (AlertRow)r;
            if(!row.auxiliary()) {
                names.add((row).name());
            }
        }
        Intent intent = createIntentAddAlert();
        intent.putStringArrayListExtra("branelia.activity.alerts.AlertNames", names);
        startAddAlert(intent);
    }

    protected Intent createIntentAddAlert() { return new Intent(getActivity(), SharedFactory.getClassProvider().getAlertEditActivity() ); }
    protected void startAddAlert(Intent intent) { getActivity().startActivity(intent); }


    public void onResumeGuarded() {
        if (m_accountChooser != null) {
            m_accountChooser.onResume();
        }
    }

    public void onPause() {
        if (m_accountChooser != null) {
            m_accountChooser.onPause();
        }
    }

    /**
     * Creates context menu for every non-auxiliary item in list.
     * The activate/deactivate item is shown unless a non-repeatable alert has already triggered.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The row is fetched from getRowsForDisplay at the menu position, the same lookup
        // onContextItemSelected uses, so the menu and the action refer to the same row; auxiliary
        // rows get no menu.
        AlertRow row = (AlertRow) m_adapter.getRowsForDisplay().gett( info.position );
        if( row.auxiliary() )
            return;

        getActivity().getMenuInflater().inflate(R.menu.alerts_list_context_menu, menu);
        AlertsDataRecord data = row.data();
        // A null repeatable counts as non-repeatable and a null triggered counts as not triggered;
        // with repeatable=false and triggered=true neither toggle is shown, while repeatable=true
        // and triggered=true still shows one. Only the toggle opposite to the current state is
        // revealed: an active alert gets deactivate, an inactive one gets activate.
        boolean alertTriggered = (data.repeatable() == null || !data.repeatable()) && data.triggered() != null && (boolean)data.triggered();
        if (!alertTriggered) {
            menu.findItem(data.active() ? R.id.deactivate_alert : R.id.activate_alert).setVisible(true);
        }
    }

    /**
     * executes the appropriate action depend on selected menu item   
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean success = true;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        AlertRow row = (AlertRow)m_adapter.getRowsForDisplay().gett( info.position );
        Long id = row.id();

        if( item.getItemId() == R.id.activate_alert || item.getItemId() == R.id.deactivate_alert ) {
            // The boolean is true for activate and false for deactivate, with the same row id used
            // in both cases.
            m_subscription.activateDeactivateAlert( id, item.getItemId() == R.id.activate_alert, false);
        } else if( item.getItemId() == R.id.delete_alert ) {
            // Delete goes through the subscription's confirm-delete state instead of removing the
            // alert directly.
            m_subscription.confirmDeleteState().confirmDelete( id, false );
        } else {
            // Returning false for any other id tells the caller the item was not consumed here.
            success = false;
        }
        return success;
    }

    public View findViewById(int id) { return m_provider.findViewById(id); }


    private Activity getActivity() { return m_provider.getActivity(); }
}
