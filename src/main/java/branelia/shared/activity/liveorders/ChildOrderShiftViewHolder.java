/*
 * Indents child order rows by resizing a gap view whose width is the row's child shift level times
 * a step read from a dimension resource. At level 0 the gap is hidden. If the gap view is missing,
 * this is logged at construction and every later update does nothing.
 */
package branelia.shared.activity.liveorders;

import amc.datamodel.orders.BaseOrderRow;
import amc.table.BaseTableRow;

import android.view.View;
import android.view.ViewGroup;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.ViewHolder;

import utils.S;

public class ChildOrderShiftViewHolder extends ViewHolder {

	private final static int ORDER_SHIFT_STEP    = L.getDimensionPixels(R.dimen.child_order_shift_step);
	private final View       m_childGap;
	
	public ChildOrderShiftViewHolder(View view) {
		super(view);
		m_childGap = view.findViewById(R.id.child_order_gap);
		if (m_childGap == null) {
			S.err("Unable to find order child gap view");
		}
	}

	@Override
	public void update(BaseTableRow row) {
		if (row instanceof BaseOrderRow) {
			final BaseOrderRow baseOrderRow = (BaseOrderRow)row;
			update(baseOrderRow);
		}
	}

	public void update(final BaseOrderRow baseOrderRow) {
		if (m_childGap != null) {			
			final int childShiftLevel = baseOrderRow.childShiftLevel();
			// GONE removes the gap from layout entirely, so a level-0 row gets no indentation at
			// all.
			if (childShiftLevel == 0) {
				m_childGap.setVisibility(View.GONE);
			}
			else {
				ViewGroup.LayoutParams params = m_childGap.getLayoutParams();
				params.width = calculateShiftGap(childShiftLevel);
				m_childGap.setLayoutParams(params);
				m_childGap.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * For example, a step of 10 px at level 2 gives a 20 px gap; a level of 0 gives 0.
	 */
	public static int calculateShiftGap(final int childShiftLevel) {
		return ORDER_SHIFT_STEP * childShiftLevel;
	}

}
