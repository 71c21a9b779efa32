/*
 * Fill-price column of the live-orders table. It shows the order record's average price as text,
 * sorts it numerically through getDoubleForSort with the double sorter, and renders each cell
 * through PriceRenderer. It asks for market-data field 4096L.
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

public class OrdersFillPriceColumn extends BaseOrdersColumn {
	
 	protected static final int width = L.getInteger(R.integer.OrdersFillPrice_TableColumn_width);
	
	public OrdersFillPriceColumn() {
		super("o.fp", width, 5, L.getString(R.string.Fill_TitleLong));
		sorter(Sorter.DOUBLE_SORTER);
	}
	
	@Override public long getMktDataField() {
		return 4096L;
	}

	@Override protected String getOrderText(LiveOrderRow row) {
		return row.record().avgPrice();
	}
	
	@Override public Object getValueForSort(BaseTableRow row) {
		return getDoubleForSort(row);
	}

	@Override public ViewHolder createViewHolder(View cellView) {
		final int cellResourceId = cellResourceId();
		return new OrderViewHolder(cellView, cellResourceId, weight()) {
			@Override public void update(int position, BaseTableRow row) {
				// The base update runs first, then PriceRenderer formats the text view from the
				// row and its average-price string.
				super.update(position, row);
				// Rows are cast to LiveOrderRow without a check.
				final LiveOrderRow orderRow = (LiveOrderRow)row;
				final TextView textView = textView();
				PriceRenderer.prepare(orderRow, textView, getOrderText(orderRow));
			}
		};
	}
}
