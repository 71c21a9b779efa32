/*
 * Supplies the live orders table with rows and its empty-table text, and hands the rest of its
 * work to a LiveOrdersLogic helper. The constructors all funnel into the ConidEx form. That form
 * builds the helper, passing this model twice, plus the contract, order flags, market data mask
 * and sorting type. conid() and destroy() simply forward to that helper.
 */
package branelia.shared.activity.liveorders;

import amc.datamodel.orders.BaseOrderRow;
import amc.datamodel.orders.LiveOrdersLogic;
import amc.table.BaseTableRow;

import contract.ConidEx;

import orders.OrderDataRecord;

import branelia.shared.R;
import branelia.shared.i18n.L;

import utils.BaseDataRecord;

public class LiveOrdersTableModel extends BaseOrdersTableModel<LiveOrdersLogic> {
	private static final long OI_FLAGS = 1879L;
	
	@Override 
	public BaseOrderRow createRow(BaseDataRecord rec, BaseTableRow oldRow) {
		return new LiveOrderRow( (OrderDataRecord)rec, (BaseOrderRow)oldRow);
	}

	public Integer conid() {
		return helper().conid();
	}

	@Override 
	public void showUserMsg(String msg) {
	}
	
	protected long ordersFlags() {
		return OI_FLAGS;
	}

	public LiveOrdersTableModel(Integer conid,
			long mktData, 
			boolean defaultOiLogic,
			int sortingType) {
		// A null conid gives a null ConidEx; otherwise the int value is wrapped with a null second
		// argument.
		this( conid != null ? new ConidEx( conid.intValue(), null) : null, mktData, defaultOiLogic, sortingType);
	}

	public LiveOrdersTableModel(ConidEx conidEx, long mktData) {
		// Defaults to defaultOiLogic false, so the helper gets ordersFlags(), and to parent-child
		// sorting.
		this( conidEx, mktData, false, LiveOrdersLogic.SORT_PARENT_CHILD);
	}

	public LiveOrdersTableModel(ConidEx conidEx, long mktData, boolean defaultOiLogic, int sortingType) {
		helper( new LiveOrdersLogic(
				this, 
				this, 
				conidEx,
				defaultOiLogic ? -1L : ordersFlags(),
				mktData,
				sortingType) );
	}

	public void destroy() {
		helper().destroy();
	}
	
	@Override
	public String noDataString() {
		return L.getString( R.string.NO_ITEMS_TO_DISPLAY );
	}

	@Override
	public LiveOrdersLogic helper() {
		return super.helper();
	}
}
