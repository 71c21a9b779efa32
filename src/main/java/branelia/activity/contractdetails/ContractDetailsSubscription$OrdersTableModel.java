package branelia.activity.contractdetails;

import contract.ConidEx;

import branelia.R;
import branelia.shared.activity.liveorders.LiveOrdersTableModel;
import branelia.shared.i18n.L;

public class ContractDetailsSubscription$OrdersTableModel extends LiveOrdersTableModel {
	
    public ContractDetailsSubscription$OrdersTableModel(ConidEx conidEx, long listId) {
        super( conidEx, listId);
        // The helper is set to take all orders for this contract and list id.
        helper().allOrders( true);
    }

    @Override
    public String noDataString() {
        // Text shown when the contract has no live orders.
        return L.getString( R.string.NO_ORDERS);
    }
    
}
