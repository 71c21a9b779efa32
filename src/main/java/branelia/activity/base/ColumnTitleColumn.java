package branelia.activity.base;

import android.view.View;

import branelia.R;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.ViewHolder;

public class ColumnTitleColumn extends Column {
    public ColumnTitleColumn() {
    }

    @Override
    public ViewHolder createViewHolder(View rowView) {
        // Title cells show each row's caption, so every row of this table must be a
        // ColumnsEditorTableRow.
        return new ColumnTitleColumn$1(this, rowView, R.id.row_text);
    }
}
