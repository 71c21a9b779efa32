/*
 * Column that shows the symbol plus a secondary grey line holding the listing exchange. It uses
 * its own cell layout and text id. Its view holder fills the main text through the base holder and
 * fills the secondary line itself. That line is left blank for cash securities or when no listing
 * exchange is given.
 */
package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import contract.SecType;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.Sorter;

import trades.Trade;

import utils.S;

public class TradeSymbolColumn extends BaseTradeColumn {
    protected static final int columnWidth = L.getInteger(R.integer.trade_symbol_column_weight);
    
    public TradeSymbolColumn() {
        super( "t.sy", 
               columnWidth, 
               Gravity.LEFT,
               L.getString(R.string.SYMBOL)
               );
        // The custom layout must provide both SYMBOL for the main text and ADD_INFO for the
        // exchange line that createViewHolder looks up.
        cellLayoutId( R.layout.contract_and_addinfo);
        cellResourceId( R.id.SYMBOL);
        sorter( Sorter.STRING_SORTER);
    }

    @Override public long getMktDataField() { 
        return 425986L;
    }
    
    @Override protected String getDisplayText(TradesTableRow row) {
        // Unlike most columns, this reads the row's symbol rather than the trade, so sorting still
        // gets a value when the trade is null.
        return row.getSymbol().toString();
    }

    @Override 
    public ViewHolder createViewHolder( View container) {
        int cellResourceId = cellResourceId();
        // The exchange view is found and coloured once per container, and the anonymous holder
        // captures it.
        final TextView exchangeView = (TextView)container.findViewById( R.id.ADD_INFO);
        exchangeView.setTextColor( L.getColor( R.color.GRAY));

        return new BaseTradeColumn.TradeViewHolder( TradeSymbolColumn.this, container, cellResourceId, weight()) {
            @Override 
            public void update( BaseTableRow row) {
                super.update( row);
                // Starts blank, so rows of other types or rows without a trade clear any earlier
                // exchange text.
                String listingEx = "";
                String secType = "";
                if (row instanceof TradesTableRow) {
                    Trade trade = ((TradesTableRow)row).trade();
                    if (trade!=null) {
                        listingEx = trade.listingExchange();
                        secType = trade.secType();
                        // no listing exchange is shown for cash
                        boolean suppressExchange = SecType.CASH.key().equals( secType);
                        // A cash trade with a listing exchange still shows blank, while a non-cash
                        // trade with one shows it. The equals call on the constant also handles a
                        // null secType.
                        listingEx = S.isNotNull( listingEx) && !suppressExchange
                                    ? listingEx
                                    : ""; 
                    }
                }
                exchangeView.setText( listingEx);
            }
        };
    } 
}
