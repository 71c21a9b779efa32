/*
 * Defines the ask size column, identified as q.ask.sz, right-aligned, sorted as doubles and given
 * the short ASK_SZ title. Its view holder shows the record's ask size string unchanged.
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

public class AskSizeColumn extends MktDataColumn { 
	@Override
	public String shortTitle() {
		return L.getString( R.string.ASK_SZ);
	}
	
	public AskSizeColumn(int weight) {
		super( "q.ask.sz", weight, Gravity.RIGHT, R.id.COLUMN_6, new String[] {L.getString(R.string.ASK_SIZE)});
	}

	public static Column<? extends BaseTableRow> configurable() {
	    return configurable( new AskSizeColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}
	
    @Override
    public long getMktDataField() {
        return MktDataField.ASK_SIZE;
    }

    @Override
    protected String obtainRecordValue(AbstractRecord record){
        // The cast expects a Record; any other AbstractRecord throws ClassCastException.
        return ((Record) record).askSize();
    }
	
	@Override
	public ViewHolder createViewHolder(final View view) {
	    // The cell id is passed as given, with no fallback view id as in AskColumn.
	    int textFieldId = cellResourceId();
	    return new RecordMktColumnViewHolder(view, textFieldId, weight()) {
	        @Override
	        protected String getValue(AbstractRecord record) {
	            return AskSizeColumn.this.obtainRecordValue(record);
	        }
	    };
	}
}
