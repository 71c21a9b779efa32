/*
 * Shows each position's price change in a right-aligned portfolio column on the COLUMN_3 cell,
 * tied to the change-price data field. The displayed text comes from
 * Position.changePriceFormatted(), while PriceRenderer is prepared with the separate
 * Position.changePrice() string. Colors follow a fixed order: a frozen color first, else the
 * market color from the text, or the base show-mode color in show mode.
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
import branelia.shared.util.BaseUIUtil;

public class PortfolioChangePriceColumn extends PortfolioMarketColumn {
    /**
     * Protected rather than private like the sibling weights, so subclasses and classes in this
     * package can read it. It is loaded once at class initialisation.
     */
    protected static final int WEIGTH = L.getInteger(R.integer.portfolio_change_price_width_port);

    @Override public String shortTitle() { return L.getString(R.string.CHANGE); }

    public PortfolioChangePriceColumn() {
        super("p.ch", WEIGTH, Gravity.RIGHT, R.id.COLUMN_3, new String[]{L.getString(R.string.CHANGE_FULL)});
        configurable(this);
    }

    @Override protected PortfolioMarketDataViewHolder createMarketDataViewHolder(View v) {
        return new PortfolioMarketDataViewHolder(v, cellResourceId(), weight()) {
            @Override protected String getValue(Position position) {
                return position.changePriceFormatted();
            }
            
            // A frozenColorIfNeeded result of Integer.MAX_VALUE means no frozen color. The color
            // is then chosen by BaseUIUtil.getMarketTextColor from the formatted cell text.
            @Override protected int getFgColor(BaseTableRow row) {
                int fgColor = frozenColorIfNeeded(row);
                if (fgColor == Integer.MAX_VALUE) {
                    fgColor = BaseUIUtil.getMarketTextColor(getText(row));
                }
                return fgColor;
            }
            
            // The TextView is prepared with the unformatted change value, not getText(row), before
            // the base update runs.
            @Override protected void update(BaseTableRow row, int mode) {
                TextView tv = textView();
                PriceRenderer.prepare(getCashPriceSupport(row), tv, getChangeValue(row));
                super.update(row, mode);
            }

            // Returns an empty string when the row yields no Position, so a row without a position
            // never dereferences null here.
            private String getChangeValue(BaseTableRow row) {
                Position position = PortfolioMarketColumn.getTableRowPosition(row);
                return position == null ? "" : position.changePrice();
            }
            
            // A frozen color overrides show mode too. Otherwise the base show-mode color for this
            // mode is used.
            @Override protected int showModeFgColor(BaseTableRow row, int mode) {
                int fgColor = frozenColorIfNeeded(row);
                if (fgColor == Integer.MAX_VALUE) {
                    fgColor = super.showModeFgColor(row, mode);
                }
                return fgColor;
            }
        };
    }
    
    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new PortfolioChangePriceColumn());
    }

    @Override public long getMktDataField() { return MktDataField.CHANGE_PRICE; }
}
