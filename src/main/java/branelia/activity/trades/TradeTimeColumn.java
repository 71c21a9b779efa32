/*
 * Column that shows each trade's time string from getTradeTimeHMS, left-aligned and sorted as
 * text. It cannot be removed and uses the symbol header cell layout for its header.
 */
package branelia.activity.trades;

import android.view.Gravity;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class TradeTimeColumn extends BaseTradeColumn {
    protected static final int columnWidth = L.getInteger(R.integer.trade_time_column_weight);
    
    public TradeTimeColumn() {
        super( "t.tm", 
               columnWidth,
               Gravity.LEFT,
               L.getString(R.string.TIME));
        sorter( Sorter.STRING_SORTER);
    }
    
    @Override public boolean removable() {
        return false;
    }
    
    @Override public int headerCellLayoutId() {
        return R.layout.symbol_header_cell;
    }
    
    @Override public long getMktDataField() { return 16L; }
    
    @Override protected String getDisplayText(TradesTableRow row) {
        // The time comes from the row rather than the trade, so the value does not depend on the
        // row's trade being present, and sorting compares these strings.
        return row.getTradeTimeHMS();
    }
}
