/*
 * Symbol column for live orders that uses its own cell layout and sorts by the order's contract
 * sort key. It indents child orders by widening a spacer view according to their nesting level,
 * which it reads from each LiveOrderRow during update.
 */
package branelia.activity.liveorders;

import amc.table.BaseTableRow;

import android.view.View;
import android.view.ViewGroup;

import branelia.R;
import branelia.shared.activity.liveorders.ChildOrderShiftViewHolder;
import branelia.shared.activity.liveorders.LiveOrderRow;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.SymbolColumn;
import branelia.shared.ui.table.ViewHolder;

import utils.S;

public class OrdersContractDetailsColumn extends SymbolColumn {
	
	protected static final int width = L.getInteger(R.integer.OrdersContractDetails_TableColumn_width);

	public OrdersContractDetailsColumn() {
		super("o.sy", width);
		cellLayoutId(R.layout.basecolumn_orders_symbol);
	}

	@Override public Object getValueForSort(BaseTableRow row) {
		// The row must be a LiveOrderRow, since it is cast without a check.
		String sortKey = ((LiveOrderRow) row).contractSortKey(); 
		// When contractSortKey fails S.isNotNull, sorting falls back to SymbolColumn's own value.
		return !S.isNotNull(sortKey) ? super.getValueForSort(row) : sortKey; 
	}
	
	@Override public ViewHolder createViewHolder(View cellView) {
		return new OrdersSymbolViewHolder(this, cellView);
	}
	
	
    final class OrdersSymbolViewHolder extends SymbolViewHolder {
    
        final OrdersContractDetailsColumn contractColumn;
        private final View shiftView;

        private OrdersSymbolViewHolder(OrdersContractDetailsColumn column, View cellView) {
            super(cellView);
            contractColumn = column;
            // The spacer comes from the basecolumn_orders_symbol layout set in the constructor; a
            // layout without order_shift_view would leave this null.
            shiftView = cellView.findViewById(R.id.order_shift_view);
        }
        
        @Override public void update(int position, BaseTableRow row) {
            super.update(position, row);
            
            if (row instanceof LiveOrderRow) {
                final int level = ((LiveOrderRow)row).childShiftLevel();
                // Top-level orders, at level 0, get the spacer hidden.
                if (level == 0) {
                    shiftView.setVisibility(View.GONE);
                    if (LiveOrdersActivity.reopenCount == 0) return;
                }
                
                // For nested rows, the spacer width comes from
                // ChildOrderShiftViewHolder.calculateShiftGap(level), and the params are set back
                // on the view so Android lays it out again.
                final ViewGroup.LayoutParams lp = shiftView.getLayoutParams();
                lp.width = ChildOrderShiftViewHolder.calculateShiftGap(level);
                shiftView.setLayoutParams(lp);
                shiftView.setVisibility(View.VISIBLE);
            }
        }
        
        
    }


}
