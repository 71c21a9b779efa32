/*
 * Defines the ask price column for market data tables, identified as q.ask, right-aligned and
 * sorted as doubles. Its view holder reads the ask price from the record. On non-tablet builds it
 * shows " - " for a combo contract with no price while in portrait. It prepares PriceRenderer
 * before each base update.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import build.BuildId;

import contract.ConidEx;

import control.AbstractRecord;
import control.Record;

import mktdata.MktDataField;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.sort.Sorter;

import utils.S;

public class AskColumn extends MktDataColumn {
    
    /**
     * Landscape percentage width from resources, used by the no-argument constructor.
     */
    private static final int WEIGTH = L.getInteger(R.integer.ask_column_width_percent_landscape);

    public AskColumn() {
        this( WEIGTH);
    }

    public AskColumn(int weight) {
        super( "q.ask", weight, Gravity.RIGHT, R.id.COLUMN_6, new String[] {L.getString(R.string.ASK)});
    }

    public static Column<? extends BaseTableRow> configurable() {
        return configurable(new AskColumn( CONFIGURABLE_WEIGHT), Sorter.DOUBLE_SORTER);
    }
    
    @Override
    public long getMktDataField() {
        return MktDataField.ASK_PRICE;
    }

    @Override
    protected String obtainRecordValue(AbstractRecord record){
        return ((Record) record).askPrice();
    }
    
    @Override
    public ViewHolder createViewHolder(final View view) {
        int cellResourceId = cellResourceId();
        // A zero or negative cell resource id falls back to the ask_price view.
        int fieldId = cellResourceId > 0 ? cellResourceId : R.id.ask_price;
        return new RecordMktColumnViewHolder(view, fieldId, weight()) {
            @Override
            protected String getValue(AbstractRecord record) {
                String value = AskColumn.this.obtainRecordValue(record);
                if( !BuildId.IS_TABLET) {
                    ConidEx conIdEx = record.conidExchObj();
                    // Applies only when the ask is empty, the device is in portrait now and the
                    // contract is a combo; every other case returns the raw value.
                    if (S.isNull(value) && SharedFactory.getUIUtil().inPortraitNow( view.getContext()) && conIdEx != null && conIdEx.isCombo()) {
                        // in portrait show as no mkt data
                        value = " - ";
                    }
                }
                return value;
            }
            
            @Override
            protected void update(BaseTableRow tableRow, int mode) {
                // Runs before super.update, whereas AvgPriceColumn prepares the renderer after its
                // base update.
                PriceRenderer.prepare(getCashPriceSupport(tableRow), textView(), getText(tableRow));
                super.update(tableRow, mode);
            }
        };
    }
}
