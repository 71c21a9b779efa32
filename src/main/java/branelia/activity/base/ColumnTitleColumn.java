/*
 * Table column that shows each row's caption in the R.id.row_text view; its view holder casts
 * every row to ColumnsEditorTableRow, so it fits only tables built from those rows.
 */
package branelia.activity.base;

import amc.table.BaseTableRow;

import android.view.View;

import branelia.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.TextColumnViewHolder;
import branelia.shared.ui.table.ViewHolder;

public class ColumnTitleColumn extends Column {
    public ColumnTitleColumn() {
    }

    @Override
    public ViewHolder createViewHolder(View rowView) {
        return new TitleViewHolder(this, rowView, R.id.row_text);
    }

    static class TitleViewHolder extends TextColumnViewHolder {
        final ColumnTitleColumn column;

        TitleViewHolder(ColumnTitleColumn column, View view, int textViewId) {
            super(view, textViewId);
            this.column = column;
        }

        @Override
        protected String getText(BaseTableRow rowItem) {
            // Caption is the column's name, or an empty string for a row without a column.
            return ((ColumnsEditorTableRow)rowItem).getCaption();
        }
    }
}
