/*
 * Defines an abstract table column for live order rows in which subclasses supply the cell text
 * through getOrderText. That same text drives both the cell rendering in OrderViewHolder and, by
 * default, the sort value returned from getValueForSort. Cells are bound to the COLUMN_0 view id,
 * and the gravity is set from the column alignment on every update.
 */
package branelia.shared.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.FixedColumnTextViewHolder;
import branelia.shared.ui.table.IExtraWidthSupport;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;

public abstract class BaseOrdersColumn extends Column implements IMktDataColumn {
	
	public BaseOrdersColumn(String columnId, int weight, int align, String title) {
		super(columnId, weight, align, R.id.COLUMN_0, title);
		configurable(this);
	}
	
	/**
	 * By default a row sorts by its displayed text; subclasses can override this to return another
	 * comparable value.
	 */
	protected Object getOrderValueForSort(LiveOrderRow lor) {
		return getOrderText(lor);
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		int textFieldId = cellResourceId();
		return new OrderViewHolder(view, textFieldId, weight()); 
	}
	
	@Override
	public Object getValueForSort(BaseTableRow tableRow) {
		// A row that is not a LiveOrderRow gets a null sort value.
		Object orderValueForSort = null;
		if (tableRow instanceof LiveOrderRow) {
			final LiveOrderRow lor = (LiveOrderRow)tableRow;
			orderValueForSort = getOrderValueForSort(lor);
		}
		return orderValueForSort;
	}
	
	/**
	 * Any exception from stringToDouble is swallowed and gives null, so unparseable text sorts
	 * like a missing value. The row must be a LiveOrderRow, because the cast sits outside the try
	 * block.
	 */
	protected Double getDoubleForSort(BaseTableRow tableRow) {
		final String value = getOrderText((LiveOrderRow)tableRow);
		
		Double ret = null;
		try {
			ret = stringToDouble(value);
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	protected abstract String getOrderText(LiveOrderRow lor);
	
	protected class OrderViewHolder extends FixedColumnTextViewHolder implements IExtraWidthSupport {

		public OrderViewHolder(View parent, int textFieldId, int widthPercentage) {
			super(parent, textFieldId, widthPercentage);
		}
		
		@Override
		protected String getText(BaseTableRow row) {
			String s = null;
			if (row instanceof LiveOrderRow) {
				final LiveOrderRow lor = (LiveOrderRow)row;
				// A row without a record shows null text, and getOrderText is not called for it.
				if (lor.record() != null) {
					s = getOrderText(lor);
				}
			}
			return s;
		}

		@Override
		public void update(BaseTableRow row) {
			super.update(row);
			final TextView textView = textView();
			textView.setGravity(align());
		}

		@Override
		public void extraWidth(int extraWidth) {
			final TextView view = textView();
			if (view instanceof FixedColumnTextView) {
				final FixedColumnTextView adjustableTextField = (FixedColumnTextView)view;
				adjustableTextField.extraWidth(extraWidth);
			}
		}
	}
}
