/*
 * Defines the non-removable contract-details column "p.sy". It sorts by symbol string and shows,
 * for each row, the symbol, the listing exchange and an optional company name. Its view holder
 * limits symbol plus exchange to about 95% of the column's share of the display width.
 */
package branelia.activity.portfolio;

import amc.datamodel.portfolio.PortfolioBaseRow;
import amc.table.BaseTableRow;

import android.view.View;

import contract.SecType;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.BaseContractDetailsViewHolder;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.ui.table.sort.Sorter;
import branelia.util.UIUtil;

import utils.S;

public class PortfolioSymbolColumn extends Column {
	protected static final int columnWidth = L.getInteger(R.integer.portfolio_symbol_width_port);
	public PortfolioSymbolColumn() {
		super( "p.sy", columnWidth, 3, R.id.COLUMN_0, new String[] {L.getString(R.string.SYMBOL)} );
		cellLayoutId(branelia.iblocalci.R.layout.base_contract_details_column_view);
		cellResourceId(branelia.iblocalci.R.id.contract_details);
		sorter(Sorter.STRING_SORTER);
	}
	
	@Override public boolean removable() { return false; }
	@Override public String columnName() { return L.getString(R.string.CONTRACT_DETAILS); }
	@Override public int headerCellLayoutId() { return branelia.iblocalci.R.layout.splittable_column_header_cell; }
	@Override public ViewHolder createViewHolder( View view) { return new PortfolioContractDetailsViewHolder(view, weight()); }
	
	/**
	 * Rows that are not portfolio rows give a null sort value.
	 */
	@Override public Object getValueForSort(BaseTableRow row) {
		Object result = null;
		if (row instanceof PortfolioBaseRow) result = ((PortfolioBaseRow)row).getSymbolStr();
		return result;
	}
	
    static class PortfolioContractDetailsViewHolder extends BaseContractDetailsViewHolder {
        private final int maxSymbolWidth;

        public PortfolioContractDetailsViewHolder( View view, int weight) {
            super(view );
            // Integer division happens before the 0.95 factor. For example, width 1080 and weight
            // 30 give 1080*30/100 = 324, and 324*0.95 = 307.8, which truncates to 307.
            maxSymbolWidth = (int)(UIUtil.getDisplayDimension().widthPixels * weight / 100 * 0.95);
        }

        @Override public void update(BaseTableRow row) {
            // Rows that are not portfolio rows leave the views showing whatever they held before.
            if (!(row instanceof PortfolioBaseRow)) return;
            PortfolioBaseRow portfolioRow = (PortfolioBaseRow) row;
            // Cash rows show no exchange, and a null exchange becomes "" so that setText and
            // measureText always get a string.
            String exchange = (portfolioRow.secType() == SecType.CASH) ? "" : portfolioRow.getListingExchange();
            exchange = (exchange == null) ? "" : exchange;
            addInfo().setText(exchange);
            String symbol = portfolioRow.getSymbolStr();
            symbol().getPaint().setTextSize(symbolTextSize());
            // The symbol's width budget is maxSymbolWidth minus the measured width of the exchange
            // text, so a longer exchange leaves less room for the symbol.
            UIUtil.adjustText(symbol(), symbol, maxSymbolWidth - (int) addInfo().getPaint().measureText(exchange));
            symbol().setText(symbol);
            String companyName = portfolioRow.getDescription2();
            // The position's company name is used only when description2 is empty and Config
            // enables company names.
            if (S.isNull(companyName) && Config.INSTANCE.showCompanyName()) {
                companyName = portfolioRow.position().companyName();
            }
            if (S.isNotNull(companyName)) {
                description().setVisibility(View.VISIBLE);
                description().setText(companyName);
                return;
            }
            // With no name at all, the description is set to GONE so it takes no layout space.
            description().setVisibility(View.GONE);
        }
    }
}
