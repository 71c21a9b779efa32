/*
 * List adapter for alerts, built on the shared table-model adapter with the alerts_list_row layout
 * and a single AlertsColumn; alertsModel casts the base table model back to AlertsTableModel, and
 * createTableModel builds an AlertsTableModel tied to this adapter.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;

import branelia.shared.R;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;

public class AlertsListAdapter extends BaseTableModelAdapter {
    public AlertsTableModel alertsModel() { return (AlertsTableModel) tableModel(); }

    public AlertsListAdapter(Activity context, AlertsTableModel model) {
        super(context, model, R.layout.alerts_list_row, new Column[] { new AlertsColumn() });
    }

    @Override protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
        return new AlertsTableModel(this);
    }
}
