/*
 * Column that shows each trade's size as a decimal integer. It cannot be removed and offers a
 * longer name through columnName.
 */
package branelia.activity.trades;

import android.view.Gravity;

import branelia.R;
import branelia.shared.i18n.L;

import trades.Trade;

public class TradeQtyColumn extends BaseTradeColumn {
    private static final int columnWidth = L.getInteger(R.integer.trade_qty_column_weight);
    @Override public String columnName() { return L.getString( R.string.QUANTITY);  }
    
    public TradeQtyColumn() {
        super("t.qt", 
               columnWidth,
               Gravity.RIGHT, 
               L.getString(R.string.QTY_));
    }

    @Override public long getMktDataField() { return 32L; }

    @Override public boolean removable() {
        return false;
    }

    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        Integer size = trade.size();
        // A null size gives no text; otherwise Integer.toString is used, so a size of 100 shows as
        // "100". By the base default this string is also the sort value.
        return size==null ? null : size.toString();
    }
}
