/*
 * Shows each position's close value in a right-aligned portfolio column tied to the close data
 * field. The view holder reads Position.close(). It prepares the TextView through PriceRenderer
 * with the row's cash-price support and current text, then hands off to the base update.
 */
package branelia.shared.ui.table.portfolio;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import mktdata.MktDataField;

import portfolio.Position;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.PriceRenderer;

public class PortfolioCloseColumn extends PortfolioMarketColumn {
    /**
     * Static final, so it is taken from resources once per class load.
     */
    private static final int WEIGHT = L.getInteger(R.integer.portfolio_close_width);

    public PortfolioCloseColumn() {
        super("p.close", WEIGHT, Gravity.RIGHT, R.id.COLUMN_6, new String[]{L.getString(R.string.CLOSE)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.close();
            }
            
            // PriceRenderer.prepare runs before super.update, so the base update operates on a
            // TextView already set up for this row.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getText(row));
                super.update(row, mode);
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioCloseColumn());
    }

    /**
     * Single bit, 2^44.
     */
    @Override public long getMktDataField() { return MktDataField.CLOSE; }
}
