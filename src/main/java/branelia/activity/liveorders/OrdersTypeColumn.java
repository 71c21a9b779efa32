/*
 * Non-removable order-type column that shows each order's type by its short display name. It has a
 * separate localized short title and sorts as strings.
 */
package branelia.activity.liveorders;

import orders.OrderTypeToken;

import branelia.R;
import branelia.shared.activity.liveorders.BaseOrdersColumn;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class OrdersTypeColumn extends BaseOrdersColumn {

	protected static final int width = L.getInteger(R.integer.OrderType_TableColumn_width);

	@Override public String shortTitle() {
		return L.getString(R.string.OrderType_TitleShort);
	}

	@Override public boolean removable() {
		return false;
	}
	
	@Override public long getMktDataField() {
		return 0L;
	}
	
	public OrdersTypeColumn() {
		super("o.ty", width, 5, L.getString(R.string.OrderType_TitleLong));
		sorter(Sorter.STRING_SORTER);
	}

	@Override protected String getOrderText(LiveOrderRow row) {
		final String name = row.record().orderType();
		// The record's raw order-type string is used as the lookup key.
		final OrderTypeToken token = OrderTypeToken.getByKey(name);
		// Unknown keys and the NULL token fall back to the raw type string, so a key with no
		// matching token is shown unchanged; known tokens show displayShortName().
		return token == null || token == OrderTypeToken.NULL ? name : token.displayShortName();
	}
}
