/*
 * Close price column: it reports the close market-data field and reads the close from a Record.
 * Unlike the bid column, it prepares PriceRenderer after the base update instead of before.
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

public class CloseColumn extends MktDataColumn {

	public CloseColumn(int weight) {
		super("q.close", weight, Gravity.RIGHT, R.id.COLUMN_6, L.getString( R.string.CLOSE) );
	}

    public static Column<? extends BaseTableRow> configurable() {
        // The configurable variant uses CONFIGURABLE_WEIGHT and Sorter.DOUBLE_SORTER.
        return configurable( new CloseColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
    }
    
	@Override
	public long getMktDataField() {
		return MktDataField.CLOSE;
	}

	@Override
	protected String obtainRecordValue(AbstractRecord rec) {
		return ((Record)rec).close();
	}
	
	@Override
	public ViewHolder createViewHolder(View view) {
		// The cell id is passed as is, with no fallback view id.
		final int textFieldId =  cellResourceId();
		return new RecordMktColumnViewHolder(view, textFieldId, weight()) {
			@Override
			protected String getValue(AbstractRecord rec) {
				return CloseColumn.this.obtainRecordValue(rec);
			}
			@Override
			protected void update(BaseTableRow rowObj, int mode) {
				super.update(rowObj, mode);
				// This runs after super.update, so the cell's text has already been written when
				// PriceRenderer.prepare receives getText for the row.
				PriceRenderer.prepare( getCashPriceSupport(rowObj), textView(), getText(rowObj) );
			}	
		};
	}
}
