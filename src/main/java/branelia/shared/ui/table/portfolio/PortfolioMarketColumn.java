/*
 * Base for portfolio table columns that show one market-data value of a row's position.
 * `createViewHolder` hands off to the subclass's `createMarketDataViewHolder`, and the returned
 * holder does the per-row work. The holder gets the `Position` through `getTableRowPosition`,
 * which skips fake rows and rows of other types. It then asks the subclass's `getValue` for the
 * cell text, and derives the show mode and the frozen text colour from the same position.
 */
package branelia.shared.ui.table.portfolio;

import amc.datamodel.portfolio.PortfolioBaseRow;
import amc.table.BaseTableRow;

import android.view.View;
import android.widget.TextView;

import control.MktDataAvailability;

import portfolio.Position;

import branelia.shared.ui.table.BaseMktColumnViewHolder;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.FixedColumnTextView;
import branelia.shared.ui.table.IExtraWidthSupport;
import branelia.shared.ui.table.IFakeRow;
import branelia.shared.ui.table.IMktDataColumn;
import branelia.shared.ui.table.ViewHolder;
import branelia.shared.util.BaseUIUtil;

abstract public class PortfolioMarketColumn extends Column<PortfolioBaseRow> implements IMktDataColumn {

	public PortfolioMarketColumn(int id, int weight, int align,	int cellResourceId, String... header) {
		super(id, weight, align, cellResourceId, header);
	}

	public PortfolioMarketColumn(int weight, int align,	int cellResourceId, String... header) {
		super(weight, align, cellResourceId, header);
	}

	public PortfolioMarketColumn(String id, int weight, int align,	int cellResourceId, String... header) {
		super(id, weight, align, cellResourceId, header);
	}

    @Override public ViewHolder createViewHolder(View parent) {
		return createMarketDataViewHolder(parent);
	}
	
	protected abstract PortfolioMarketDataViewHolder createMarketDataViewHolder(View parent);

	public static abstract class PortfolioMarketDataViewHolder extends BaseMktColumnViewHolder implements IExtraWidthSupport {
		public PortfolioMarketDataViewHolder(View parent, int cellResourceId, int weight) {
			super(parent, cellResourceId, weight);
		}
		
		/**
		 * Rows that are not real portfolio rows keep the default mode 3. Real rows get their mode
		 * from `BaseUIUtil` using the position and this holder's `forceDelayedDisplay` setting.
		 */
		@Override protected int getMktDataShowMode(BaseTableRow tableRow) {
            int showMode = 3;
			if (tableRow instanceof PortfolioBaseRow && !(tableRow instanceof IFakeRow)) {
				PortfolioBaseRow row = (PortfolioBaseRow)tableRow;
				showMode = BaseUIUtil.getMktDataShowMode(row.position(), forceDelayedDisplay());
			}
			return showMode;
		}		
		
		/**
		 * Yields an empty string when the row has no position, so `getValue` implementations are
		 * only ever called with a non-null position.
		 */
		@Override protected String getText(BaseTableRow tableRow) {
			Position position = getTableRowPosition(tableRow);
			return position == null ? "" : getValue(position);
		}
		
		protected abstract String getValue(Position position);
		
		/**
		 * Returns `Integer.MAX_VALUE` whenever `isFrozen` is false for the availability, or for
		 * null when there is no position. Otherwise it returns a colour computed from the
		 * availability and the cell text.
		 */
		protected int frozenColorIfNeeded(BaseTableRow tableRow) {
			Position position = getTableRowPosition(tableRow);
			String mktDataAvailability = position != null ? position.mktDataAvailability() : null;
			return MktDataAvailability.isFrozen(mktDataAvailability) ? BaseUIUtil.changeTextColor(mktDataAvailability, getText(tableRow)) : Integer.MAX_VALUE;
		}

		/**
		 * Only a `FixedColumnTextView` can take the extra width; any other text view ignores the
		 * call.
		 */
		@Override public void extraWidth(int extraWidth) {
			TextView textView = textView();
			if (textView instanceof FixedColumnTextView) {
				FixedColumnTextView fixedColumnTextView = (FixedColumnTextView)textView;
				fixedColumnTextView.extraWidth(extraWidth);
			}			
		}
	}
	
	/**
	 * Shared by `getText` and `frozenColorIfNeeded`; gives null for fake rows and for rows that
	 * are not `PortfolioBaseRow`.
	 */
	public static Position getTableRowPosition(BaseTableRow tableRow) {
		return tableRow instanceof PortfolioBaseRow && !(tableRow instanceof IFakeRow) ? ((PortfolioBaseRow) tableRow).position() : null;
	}
}
