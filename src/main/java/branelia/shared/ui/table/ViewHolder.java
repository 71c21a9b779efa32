/*
 * Base for cell binders; the index-aware update passes on to update(row) unless a subclass
 * overrides it.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;

import ui.table.IExpanderDataProvider;

public abstract class ViewHolder<T extends IExpanderDataProvider, P> {
	public ViewHolder(View view) {
	}

	public abstract void update(BaseTableRow<T, P> row);

	public void update(int rowIdx, BaseTableRow<T, P> row) {
		update(row);
	}
}
