/*
 * Defines the average price column, identified as q.avg.price, right-aligned, sorted as doubles
 * and titled AVG_PX in short form. Its view holder shows the record's average price. After each
 * base update it prepares PriceRenderer with the row's cash price support, the cell text view and
 * the row text.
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

public class AvgPriceColumn extends MktDataColumn {
    @Override
    public String shortTitle() {
        return L.getString( R.string.AVG_PX);
    }
    
	public AvgPriceColumn(int weight) {
        super( "q.avg.price", weight, Gravity.RIGHT, R.id.COLUMN_6, new String[] {L.getString(R.string.AVG_PRICE)});
	}
	
	public static Column<? extends BaseTableRow> configurable() {
		return configurable(new AvgPriceColumn(CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
	}
	
	@Override
	public long getMktDataField() {
	    return MktDataField.AVERAGE_PRICE;
	}

    @Override
    protected String obtainRecordValue(AbstractRecord record){
        // The view holder reads through this method, so the holder and any other caller use the
        // same source.
        return ((Record) record).averagePrice();
    }


	@Override
	public ViewHolder createViewHolder(final View view) {
	    int textFieldId = cellResourceId();
	    return new RecordMktColumnViewHolder(view, textFieldId, weight()) {
            @Override
            protected String getValue(AbstractRecord record) {
                return AvgPriceColumn.this.obtainRecordValue(record);
            }
            
            @Override
            protected void update(BaseTableRow tableRow, int mode) {
                // Here the renderer is prepared after the base update, whereas AskColumn prepares
                // it first.
                super.update(tableRow, mode);
                PriceRenderer.prepare(getCashPriceSupport(tableRow), textView(), getText(tableRow));
            }
        };
	}
}
