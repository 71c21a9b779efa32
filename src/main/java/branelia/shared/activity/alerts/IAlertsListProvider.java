/*
 * Declares what an alerts list screen provides shared code: view lookup, its activity, the alerts
 * table model and list, the content view, options-menu handling, and a subscription built for a
 * given model.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public interface IAlertsListProvider {

    <T extends View> T findViewById(int id);
    Activity getActivity();
    boolean superOnOptionsItemSelected(MenuItem item);
    AlertsTableModel getModel();
    ListView getTheList();
    IAlertsSubscription getTheSubscription(AlertsTableModel model);
    View contentView();
}
