package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.FixedColumnTextViewHolder;
import branelia.shared.ui.table.IExtraWidthSupport;

/**
 * Text cell shared by the trade columns. It asks its owning column for the text and the alignment.
 */
public class BaseTradeColumn$TradeViewHolder extends FixedColumnTextViewHolder implements IExtraWidthSupport  {
    final BaseTradeColumn column;

    public BaseTradeColumn$TradeViewHolder(final BaseTradeColumn column, View cell, int cellResourceId, int weight) {
        super( cell, cellResourceId, weight);
        this.column = column;
    }

    @Override protected String getText(BaseTableRow row) {
        String text = null;
        if (row instanceof TradesTableRow) {
            TradesTableRow trade = (TradesTableRow)row;
            // Rows of another type and rows without a trade get null text, so getDisplayText is
            // called here only when trade() is non-null.
            text = trade.trade()!=null 
                 ? column.getDisplayText(trade)
                 : null;
        }
        return text;
    }

    @Override 
    public void update( BaseTableRow row) {
        super.update( row);
        // Gravity is set after super.update on every update, so a recycled cell always takes this
        // column's current align().
        textView().setGravity( column.align());
    }
    
    @Override
    public void extraWidth(int width) {
        TextView view = textView();
        // Extra width is passed on only to a FixedColumnTextView; any other text view ignores it.
        if (view instanceof FixedColumnTextView) {
            ((FixedColumnTextView)view).extraWidth(width);
        }
    }
}
