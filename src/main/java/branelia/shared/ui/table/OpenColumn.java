/*
 * Defines the right-aligned open-price column. Its sort value and its cell text both come from the
 * record's open() string, and each cell update also sets the pips count used to draw the trailing
 * digits smaller.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import control.AbstractRecord;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public class OpenColumn extends MktDataColumn {
	public OpenColumn(int weight) {
		super( "q.open", weight, Gravity.RIGHT, R.id.COLUMN_6, L.getString( R.string.OPEN) );
	}
	
	/**
	 * Builds the configurable variant with CONFIGURABLE_WEIGHT and sorts it as doubles.
	 */
	public static Column<? extends BaseTableRow> configurable(){
		return configurable( new OpenColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}

	@Override public long getMktDataField() {
		return MktDataField.OPEN;
	}

	@Override protected String obtainRecordValue(AbstractRecord record) {
		// The record must be a Record, since it is cast without a check.
		return ((Record)record).open();
	}

	@Override public ViewHolder createViewHolder( View view) {
		int id = cellResourceId();
		return new RecordMktColumnViewHolder( view, id, weight() ) {
			@Override protected String getValue( AbstractRecord rec) {
				return obtainRecordValue( rec);
			}

			@Override protected void update(BaseTableRow row, int mode ) {
				super.update(row, mode) ;
				// Runs after the base update so the pips count is computed from the text just set;
				// prepare acts only when the text view is an ICashPriceTextView.
				PriceRenderer.prepare( getCashPriceSupport( row), textView(), getText( row) );
			}
		};
	}
}
