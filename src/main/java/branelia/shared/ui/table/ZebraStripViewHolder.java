/*
 * Holder that stripes rows: it gives even positions the gray zebra selector background and odd
 * positions none, and it acts only through the index-aware update.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.graphics.drawable.Drawable;
import android.view.View;

import branelia.shared.R;
import branelia.shared.i18n.L;

class ZebraStripViewHolder extends ViewHolder {
	private final View m_view;
	private final Drawable m_bg;

	ZebraStripViewHolder( View view) {
		super(view);

		m_view = view;
		m_bg = L.getDrawable(R.drawable.selector_zebra_gray);
	}

	public void update(BaseTableRow row) {
	}

	@Override
	public void update(int position, BaseTableRow row) {
		m_view.setBackgroundDrawable(position % 2 == 0 ? m_bg : null);
	}
}
