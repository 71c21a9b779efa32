package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.R;
import branelia.shared.ui.table.ViewHolder;

class TradeDetailsActivity$TradeDetailColumn$TradeViewHolder extends ViewHolder {
    private final TextView nameView;
    private final TextView valueView;

    public TradeDetailsActivity$TradeDetailColumn$TradeViewHolder( View view) {
        super( view);
        nameView = (TextView)view.findViewById( R.id.trade_detail_name);
        valueView = (TextView)view.findViewById( R.id.value);
    }

    /**
     * Only TradeTableRow rows are drawn. Any other row leaves the name and value views showing
     * their earlier text.
     */
    @Override public void update( BaseTableRow row) {
        if (row instanceof TradeDetailsActivity$TradeTableRow) {
            TradeDetailsActivity$TradeTableRow tradeRow = (TradeDetailsActivity$TradeTableRow)row;
            nameView.setText( tradeRow.name());
            valueView.setText( tradeRow.value());
        } 
    }
}
