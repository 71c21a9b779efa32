/*
 * Defines a non-removable market data column that shows whether a row is a buy or a sell as
 * localized bought or sold text. The text is right-aligned, sorted as strings and colored with the
 * row's side color. Subclasses can replace the string keys by overriding getStringKey.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

import android.view.Gravity;
import android.view.View;

import control.Side;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.sort.Sorter;

public abstract class ActionColumn extends BaseMktDataColumn implements
        IMktDataColumn {
    /**
     * Default weight used when a subclass passes only a column id.
     */
    private static final int WEIGTH = 15;

    public ActionColumn(String columnId) {
        this( columnId, WEIGTH);
    }

    public ActionColumn(String columnId, int weight) {
        // The alignment is passed through unchanged with the column id, weight and title.
        super(columnId, weight, Gravity.RIGHT, L.getString( R.string.ACTION));
        sorter(Sorter.STRING_SORTER);
    }

    @Override
    public boolean removable() {
        return false;
    }

    @Override
    protected String getMktDataText(IMktDataRow mktDataRow) {
        // The side character is mapped through Side.get; a character with no matching side yields
        // null, leaving the cell without text.
        Character sideChr = mktDataRow.side();
        Side side = Side.get(sideChr);
        if( side != null) {
            boolean isBuySide = side.isBuySide();
            return L.getString(getStringKey(isBuySide));
        }
        return null;
    }

    protected int getStringKey(boolean isBuy) {
        return isBuy ? R.string.BOT : R.string.SLD;
    }

    @Override
    public ViewHolder createViewHolder(final View view) {
        int textFieldId = cellResourceId();
        return new BaseMktTextViewHolder(view, textFieldId, weight()){
            @Override
            public void update(BaseTableRow row) {
                super.update(row);
                // Only market data rows carry a side color; other rows keep the color set by the
                // base update.
                if( row instanceof IMktDataRow) {
                    IMktDataRow mdr = (IMktDataRow)row;
                    int sideColor = mdr.getSideColor();
                    textView().setTextColor( sideColor);
                }
            }
        };
    }
}
