/*
 * Last-price column of the live-orders table. It shows the record's last price, sorts it
 * numerically with the double sorter through getDoubleForSort, and requests market-data field 1L.
 */
package branelia.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.R;
import branelia.shared.activity.liveorders.BaseOrdersColumn;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.PriceRenderer;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.Sorter;

public class OrdersLastColumn extends BaseOrdersColumn {
	
	protected static final int width = L.getInteger(R.integer.OrdersLast_TableColumn_width);
	
	@Override
	public long getMktDataField() {
		return 1L;
	}
	
	public OrdersLastColumn() {
		super("o.lst", width, 5, L.getString(R.string.Last_TableColumnTitle));
		sorter(Sorter.DOUBLE_SORTER);
	}
	
	@Override protected String getOrderText(LiveOrderRow row) {
		return row.record().lastPrice();
	}
	
	@Override public Object getValueForSort(BaseTableRow row) {
		return getDoubleForSort(row);
	}
	
	@Override public ViewHolder createViewHolder(View cellView) {
		final int cellResourceId = cellResourceId();
		return new OrderViewHolder(cellView, cellResourceId, weight()) {
			// Overrides the single-argument update, not the positional one used by the other order
			// columns. The row is cast to LiveOrderRow unchecked.
			@Override public void update(BaseTableRow row) {
				final TextView textView = textView();
				final LiveOrderRow orderRow = (LiveOrderRow)row;
				// PriceRenderer prepares the text view before the base update runs.
				PriceRenderer.prepare(orderRow, textView, getOrderText(orderRow));
				super.update(row);
			}
		};
	}






}
