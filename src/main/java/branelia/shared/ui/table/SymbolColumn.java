/*
 * Symbol column that cannot be removed, uses its own cell and header layouts, and sorts rows as
 * strings. The sort key is the symbol plus the combo-leg summary, while the cell shows only the
 * symbol and, for non-combos, the listing exchange. Both the sort key and the cell skip rows that
 * are not IMktDataRow and rows that are IFakeRow.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import contract.SecType;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

import utils.S;

public class SymbolColumn extends Column {
	private final static int DEF_SYMBOL_MAX_WIDTH = L.getDimensionPixels( R.dimen.contract_symbol_max_width );
	private final static int COMBO_SYMBOL_MAX_WIDTH = L.getDimensionPixels( R.dimen.contract_symbol_max_width_for_combos );

	
	/**
	 * The cell layout and the string sorter are set once, at construction.
	 */
	public SymbolColumn(String columnId, int widthWeight) {
		super( columnId, widthWeight, Gravity.LEFT, R.id.COLUMN_0, L.getString( R.string.SYMBOL ) );
		cellLayoutId( R.layout.contract_and_addinfo );
		sorter( Sorter.STRING_SORTER );
	}

	@Override public boolean removable() {
		return false;
	}
	
	@Override public String columnName() {
		return L.getString( R.string.SYMBOL );
	}

	@Override public int headerCellLayoutId() {
		return R.layout.symbol_header_cell;
	}
	
	@Override public ViewHolder createViewHolder(View parent) {
		return new SymbolViewHolder( parent );
	}
	
	/**
	 * Returns null for rows without market data and for IFakeRow rows. For combos the key is the
	 * symbol, a space and the description4 legs, so "ABC" with "x" sorts as "ABC x". For other
	 * rows the key is the symbol alone, or empty when it is null.
	 */
	@Override public Object getValueForSort(final BaseTableRow tableRow) {
		if ( !( tableRow instanceof IMktDataRow ) )
			return null;
		else {
			if ( tableRow instanceof IFakeRow )
				return null;
		
			final IMktDataRow qRow = (IMktDataRow)tableRow;
			StringBuilder symContent = new StringBuilder( S.notNull( qRow.getSymbolOnlyString() ) );
			
			//subItems
			final boolean isCombo = qRow.containsComboLegs(); 
			if ( isCombo ) {
				String legs = qRow.description4();
				if ( !S.isNull( legs ) )
					symContent.append( " " ).append( S.isNull( legs ) ? "" : legs );
			}
			
			return symContent.toString();
		}
	}

	public static class SymbolViewHolder extends BaseSymbolAddInfoViewHolder {
		public SymbolViewHolder(View parent) {
			super( parent );
		}

		@Override public void update(BaseTableRow tableRow) {
			if ( !( tableRow instanceof IMktDataRow ) || tableRow instanceof IFakeRow ) return;

			final IMktDataRow qRow = (IMktDataRow)tableRow;
			
			final String symbolText = qRow.getSymbolOnlyString();
			TextView symbolTextView = symbol();
			// Combos use the combo width limit and other rows use the default limit.
			symbolTextView.setMaxWidth( qRow.containsComboLegs() ? COMBO_SYMBOL_MAX_WIDTH : DEF_SYMBOL_MAX_WIDTH );
			symbolTextView.setText( symbolText );

			//hiding "addInfo" for combos
			boolean containsLegs = tableRow.containsComboLegs(); 
			addInfo().setVisibility( containsLegs ? View.GONE : View.VISIBLE );
			
			final String text = qRow.listingExchange();
			// The exchange is shown in gray unless it is empty or the contract is CASH. In those
			// cases the label is cleared so a reused holder drops the old text; for combos this
			// text is set even though the label is hidden.
			if ( S.isNotNull( text ) && !SecType.CASH.key().equals( qRow.secType() ) ) {
				addInfo().setText( text );
				addInfo().setTextColor( L.getColor( R.color.GRAY ) );
			} else {
				addInfo().setText( "" );
			}
		}
	}
}
