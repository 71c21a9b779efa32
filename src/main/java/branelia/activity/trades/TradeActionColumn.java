/*
 * Column that shows whether each trade was a buy or a sell. The cell text is a localized
 * bought/sold label chosen from the trade's side. Sorting uses the raw side code instead of the
 * label, and the cell is tinted with the row's side colour. The column cannot be removed and sorts
 * as strings.
 */
package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import control.Side;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.Sorter;

import trades.Trade;

public class TradeActionColumn extends BaseTradeColumn {
    protected static final int columnWidth = L.getInteger(R.integer.trade_action_column_weight);
    
    public TradeActionColumn() {
        super( "t.ac", 
               columnWidth, 
               Gravity.RIGHT, 
               L.getString( R.string.ACTION));
        sorter( Sorter.STRING_SORTER);
    }

    @Override public long getMktDataField() { 
        return 4L; 
    }

    @Override public boolean removable() {
        return false;
    }

    /**
     * Side.get maps the raw side code. An unrecognised code gives null and so no text; otherwise
     * isBuySide picks between the two localized labels.
     */
    @Override protected String getDisplayText(TradesTableRow row) {
        Trade trade = row.trade();
        if (trade!=null) {
            Side side = Side.get( trade.side());
            if (side!=null) {
                int buyRid = R.string.BOT;
                int sellRid = R.string.SLD;
                return L.getString( side.isBuySide() ? buyRid : sellRid);
            }
        }
        return null;
    }
    
    /**
     * Sorts on the raw side character's string rather than the localized label, so the order does
     * not depend on the translation in use.
     */
    @Override protected Object getSortValue(TradesTableRow row) {
        Trade trade = row.trade();
        return trade!=null ? trade.side().toString() : null;
    }

    @Override public ViewHolder createViewHolder( View container) {
        return new BaseTradeColumn.TradeViewHolder( TradeActionColumn.this, 
                                                    container,
                                                    cellResourceId(),
                                                    weight()) {
            
            @Override
            public void update( BaseTableRow row) {
                // The colour is set only for rows that have a trade, after the base update has set
                // the text and gravity. Rows without a trade keep the text view's previous colour.
                super.update(row);
                if (row instanceof TradesTableRow) {
                    TradesTableRow trade = (TradesTableRow)row;
                    if (trade.trade()!=null) {
                        int colour = trade.getSideColor();
                        textView().setTextColor(colour);
                    }
                }
            }
            
        };
    }
}
