/*
 * The table column for a record's last price, with id "q.lst", right-aligned and requesting
 * LAST_PRICE. Its default width percentage comes from portrait or landscape resources. The view
 * holder falls back to R.id.LAST for the cell. Each update sets a placeholder in mode 4, then has
 * PriceRenderer prepare the price and frozen decoration, and runs the base update last.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import control.AbstractRecord;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class LastColumn extends MktDataColumn {

	/**
	 * Both percentages are read from integer resources once, when the class loads.
	 */
	private static final int WEIGHT = L.getInteger(R.integer.last_column_width_percent);
	private static final int WEIGHT_LANDSCAPE = L.getInteger(R.integer.last_column_width_percent_landscape);

	public LastColumn() {
		this( true);
	}
	
	public LastColumn(boolean portrait) {
		this( portrait ? WEIGHT : WEIGHT_LANDSCAPE);
	}
	
	public LastColumn(int fixedWidthPercent) {
		super( "q.lst", fixedWidthPercent, Gravity.RIGHT, R.id.COLUMN_1, new String[] { L.getString(R.string.LAST) } );
	}

	public static Column<? extends BaseTableRow> configurable() {
	    return configurable( new LastColumn(CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}
	
	@Override protected String obtainRecordValue( AbstractRecord r) {
		return r.lastPrice();
	}
	
	@Override
	public long getMktDataField() {
		return MktDataField.LAST_PRICE;
	}

	@Override
	public ViewHolder createViewHolder(View parent) {
    	int tvRes = cellResourceId();
    	// Falls back to R.id.LAST when cellResourceId() gives no positive id.
    	tvRes = tvRes > 0 ? tvRes : R.id.LAST;
		return new RecordMktColumnViewHolder( parent, tvRes, weight() ) {
			@Override protected String getValue( AbstractRecord record) {
				return LastColumn.this.obtainRecordValue( record);
			}
			@Override protected boolean preserveHaltedColor() {
				return true;
			}
			@Override protected void update( BaseTableRow row, int mode) {
				final TextView tv = textView();
				// In mode 4 the placeholder is set before price preparation; combo rows
				// get empty text.
				if ( mode == 4) {
					tv.setText( row.containsComboLegs() ? "" : L.getString(R.string.N_A) );
				}
				PriceRenderer.prepare( getCashPriceSupport( row), tv, getText( row) );
				PriceRenderer.prepareFrozenDecorationIfNeeded( tv, mode);
				super.update( row, mode);
			}
		};
	}
}
