/*
 * Base view holder for change columns: subclasses supply the text from a Record through
 * getRecordValue, and this class picks the text color. When the record's market data availability
 * is frozen, both color paths use BaseUIUtil.changeTextColor. Otherwise getFgColor takes the color
 * from the text through getMarketTextColor, and showModeFgColor defers to the base class.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.View;

import control.AbstractRecord;
import control.MktDataAvailability;
import control.Record;

import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

abstract class BaseChangeColumnViewHolder extends RecordMktColumnViewHolder {
    BaseChangeColumnViewHolder(View view, int textField, int pctWidth) {
        super(view, textField, pctWidth);
    }

    @Override
    protected String getValue(AbstractRecord aRecord) {
        // Rows whose record is not a Record show an empty string rather than null.
        String text = "";
        if( aRecord instanceof Record) {
            Record record = (Record) aRecord;
            text = getRecordValue( record);
        }
        return text;
    }

    protected abstract String getRecordValue(Record record);

    @Override
    protected int getFgColor(BaseTableRow tableRow) {
        int fgColor = frozenColorIfNeeded(tableRow);
        if( fgColor == Integer.MAX_VALUE) {
            fgColor = SharedFactory.getUIUtil().getMarketTextColor( getText( tableRow));
        }
        return fgColor;
    }

    @Override
    protected int showModeFgColor(BaseTableRow tableRow, int showMode) {
        int fgColor = frozenColorIfNeeded(tableRow);
        if( fgColor == Integer.MAX_VALUE) {
            fgColor = super.showModeFgColor(tableRow, showMode);
        }
        return fgColor;
    }

    /**
     * Returns Integer.MAX_VALUE as the not-frozen marker that both color methods test before
     * falling back; a null record passes a null availability to isFrozen.
     */
    private int frozenColorIfNeeded(BaseTableRow tableRow) {
        AbstractRecord record = MktDataColumn.getTableRowRecord(tableRow);
        String mktDataAvailability = record != null ? record.mktDataAvailability() : null;
        boolean isFrozen = MktDataAvailability.isFrozen( mktDataAvailability);
        return isFrozen ? BaseUIUtil.changeTextColor( mktDataAvailability, getText( tableRow)) : Integer.MAX_VALUE;
    }
}
