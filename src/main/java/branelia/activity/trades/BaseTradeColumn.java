/*
 * Base for the trade-table columns. Each subclass supplies only getDisplayText for a
 * TradesTableRow, and this class turns that text into both the sort value and the cell text.
 * createViewHolder builds a TradeViewHolder that keeps a reference back to its column. On each
 * update the holder asks the column for the text and re-applies the column's current alignment.
 */
package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import branelia.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.FixedColumnTextViewHolder;
import branelia.shared.ui.table.IExtraWidthSupport;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;

public abstract class BaseTradeColumn extends Column implements IMktDataColumn {
    private static final boolean debugEnabled = false;
    /**
     * Public and mutable. TradeColumn and TradeDetailsActivity both read it to change what they
     * show.
     */
    public static boolean debugMode = false;

    public BaseTradeColumn(String id, int weight, int gravity, String title) {
        // Every trade column shares the same cell view id and passes its single title as a
        // one-element array.
        super(id, weight, gravity, R.id.COLUMN_0, new String[]{ title});
        configurable(this);
    }

    /**
     * Defaults to the display text, so columns sort by their shown strings unless they override
     * this, as TradeActionColumn does.
     */
    protected Object getSortValue( TradesTableRow row) {
        return getDisplayText(row);
    }

    @Override
    public Object getValueForSort( BaseTableRow row) {
        // Rows of any other type get a null sort value.
        return row instanceof TradesTableRow 
            ? getSortValue( (TradesTableRow)row)
            : null;
    }

    protected abstract String getDisplayText( TradesTableRow row);

    @Override 
    public ViewHolder createViewHolder( final View container) {
        int cellResourceId = cellResourceId();
        return new TradeViewHolder( this, container, cellResourceId, weight()); // align is retrieved on update
    }

    public static class TradeViewHolder extends FixedColumnTextViewHolder implements IExtraWidthSupport  {
        final BaseTradeColumn column;

        public TradeViewHolder(final BaseTradeColumn column, View cell, int cellResourceId, int weight) {
            super( cell, cellResourceId, weight);
            this.column = column;
        }

        /**
         * Returns null both for rows of other types and for rows whose trade is still null, so
         * this path reaches getDisplayText only with a non-null trade.
         */
        @Override protected String getText(BaseTableRow row) {
            String text = null;
            if (row instanceof TradesTableRow) {
                TradesTableRow trade = (TradesTableRow)row;
                text = trade.trade()!=null 
                     ? column.getDisplayText(trade)
                     : null;
            }
            return text;
        }

        @Override 
        public void update( BaseTableRow row) {
            super.update( row);
            // Runs after the base update on every bind, so the text just set by super.update
            // always gets the column's alignment as it stands at that moment.
            textView().setGravity( column.align());
        }

        @Override
        public void extraWidth(int width) {
            TextView view = textView();
            if (view instanceof FixedColumnTextView) {
                ((FixedColumnTextView)view).extraWidth(width);
            }
        }
    }
}
