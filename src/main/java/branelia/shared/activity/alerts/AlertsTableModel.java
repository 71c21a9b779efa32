/*
 * Table model for alert rows, built on the shared orders table model. The constructor installs an
 * AlertsLogic helper that receives this model twice. createRow wraps each incoming record, cast to
 * an order record, in an AlertRow and passes along the previous row. User messages go to the
 * alerts subscription's message state when a subscription exists.
 */
package branelia.shared.activity.alerts;

import amc.datamodel.orders.AlertRow;
import amc.datamodel.orders.AlertsLogic;
import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import android.widget.Toast;

import orders.OrderDataRecord;

import branelia.shared.activity.liveorders.BaseOrdersTableModel;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseTableAdapter;

import utils.BaseDataRecord;

public class AlertsTableModel extends BaseOrdersTableModel<AlertsLogic> {
    public AlertsTableModel(BaseTableAdapter adapter) {
        helper( new AlertsLogic(this, this) );
    }

    @Override public BaseOrderRow createRow(BaseDataRecord rec, BaseTableRow oldRow) {
        return new AlertRow( (OrderDataRecord) rec, (BaseOrderRow)oldRow );
    }

    @Override public void showUserMsg(String msg) {
        IAlertsSubscription subscription = SharedFactory.getSubscriptionMgr().alertsSubscription();
        if (subscription != null) {
            subscription.messageState().showMessage(msg);
        } else {
            // Without an alerts subscription, the message falls back to a long toast created with
            // the application instance as its context.
            Toast.makeText(SharedFactory.getTwsApp().instance(), msg, Toast.LENGTH_LONG).show();
        }
    }
    public void destroy() { helper().destroy(); }

}
