package branelia.activity.base;

import android.app.Activity;

import java.util.ArrayList;

import branelia.R;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.SelectCheckboxColumn;

class ColumnsEditorActivity$ColumnEditorAdapter
extends BaseTableRowAdapter {
	
	/**
	 * Each row has two cells, caption and selection checkbox; rows are added to the adapter's own
	 * list in the order given.
	 */
	public ColumnsEditorActivity$ColumnEditorAdapter(Activity activity, ArrayList arraylist) {
		super(activity, R.layout.column_editor_row, new ColumnTitleColumn(), new SelectCheckboxColumn());
		rows().addAll(arraylist);
	}

}
