/*
 * Shows a contract's live orders as a single-column table using the orders row layout. On each
 * change or invalidate it compares the row count with the last count seen; when it differs, it
 * posts UI-thread work that resizes the orders table, styles the header label, and shows or hides
 * the column header row.
 */
package branelia.activity.contractdetails;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import branelia.R;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;

class ContractOrdersAdapter extends BaseTableModelAdapter {
	
    ContractOrdersAdapter(ContractDetailsActivity activity, ContractDetailsSubscription.OrdersTableModel model) {
        super(activity, model, R.layout.orders_row, new Column[] { new ContractDetailsActivity.OrderColumn() });
    }
    
    @Override public boolean useCompactEmptyView()  { return true; }
    
    /** Returns no table model. */
    @Override protected BaseTableModel createTableModel(BaseTableModelAdapter adapter) {
        return null;
    }

    @Override public void notifyChange() {
        super.notifyChange();
        notifyCountChanged();
    }

    @Override
    protected void notifyInvalidate() {
        super.notifyInvalidate();
        notifyCountChanged();
    }
    
    /**
     * -1 makes the first notification always apply, including an empty table.
     */
    private int m_lastCount = -1;
    private void notifyCountChanged() {
        final int count = getCount();
        if (count != m_lastCount) {
            activity().runOnUiThread( new Runnable() {
                @Override public void run() {
                    ((ContractDetailsActivity)activity()).updateOrdersTableHeight();
                    
                    // Zero rows give a normal dark-gray label; one or more rows give a bold black
                    // one.
                    final boolean empty = count == 0;
                    TextView headerLabel = (TextView)activity().findViewById( R.id.header_orders);
                    headerLabel.setTypeface( headerLabel.getTypeface(), empty ? Typeface.NORMAL : Typeface.BOLD);
                    headerLabel.setTextColor( empty ? activity().getResources().getColor( R.color.darkGray) : Color.BLACK);

                    // INVISIBLE hides the header row but keeps the space it takes up in the
                    // layout.
                    activity().findViewById( R.id.table_orders_header).setVisibility( empty ? View.INVISIBLE : View.VISIBLE);
                    
                    m_lastCount = count;
                }
            });
        }
    }
    
}
