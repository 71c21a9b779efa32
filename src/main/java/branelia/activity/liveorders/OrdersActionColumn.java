/*
 * Defines the fixed, non-removable Action column of the live-orders table. It shows a localized
 * Buy or Sell for each order and colors the text with the row's side color. It requests no
 * market-data field and uses the string sorter.
 */
package branelia.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import control.Side;

import branelia.R;
import branelia.shared.activity.liveorders.BaseOrdersColumn;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.Sorter;

public class OrdersActionColumn extends BaseOrdersColumn {
	
	private static final int width = L.getInteger(R.integer.Action_TableColumn_width);
	
	@Override public long getMktDataField() {
		return 0L;
	}
	
	@Override public boolean removable() {
		return false;
	}
	
	public OrdersActionColumn() {
		super("o.ac", width, 5, L.getString(R.string.Action_TitleLong));
		sorter(Sorter.STRING_SORTER);
	}
	
	@Override protected String getOrderText(LiveOrderRow row) {
		// Side.get maps the row's side code, and any side that is not a buy side is labeled Sell.
		return L.getString(Side.get(row.side()).isBuySide() ? R.string.Buy : R.string.Sell);	
	}

	@Override public ViewHolder createViewHolder(View cellView) {
		final int cellResourceId = cellResourceId();
		return new OrderViewHolder(cellView, cellResourceId, weight()) {
			@Override public void update(int position, BaseTableRow row) {
				super.update(position, row);
				// Only LiveOrderRow rows carry a side color; other rows keep the base styling.
				if (row instanceof LiveOrderRow) {
					final TextView textView = textView();
					textView.setTextColor(((LiveOrderRow)row).getSideColor());
				}
			}
		};
	}

}
