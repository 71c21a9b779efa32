package branelia.activity.trades;

import amc.table.BaseTableRow;

import android.view.View;

import branelia.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;

/**
 * Base for trade table columns. Subclasses supply the display text, and sorting uses that same
 * text unless getSortValue is overridden.
 */
public abstract class BaseTradeColumn extends Column implements IMktDataColumn {
    private static final boolean debugEnabled = false;
    public static boolean debugMode = false;

    public BaseTradeColumn(String id, int columnWidth, int weight, String title) {
        super(id, columnWidth, weight, R.id.COLUMN_0, new String[]{ title});
        configurable(this);
    }

    protected Object getSortValue( TradesTableRow row) {
        return getDisplayText(row);
    }

    @Override
    public Object getValueForSort( BaseTableRow row) {
        // Rows that are not TradesTableRow get a null sort value.
        return row instanceof TradesTableRow 
            ? getSortValue( (TradesTableRow)row)
            : null;
    }

    protected abstract String getDisplayText( TradesTableRow row);

    @Override 
    public ViewHolder createViewHolder( final View container) {
        int cellResourceId = cellResourceId();
        return new BaseTradeColumn$TradeViewHolder( this, container, cellResourceId, weight()); // align is retrieved on update
    }
}
