/*
 * Binds a list view, found by an id the subclass supplies, to a table-model adapter: bindTable
 * installs the adapter and then has it bind its model, and unbindTable has it unbind.
 */
package branelia.ui.table;

import android.widget.ListView;

import branelia.activity.base.BaseActivity;
import branelia.shared.ui.table.BaseTableModelAdapter;

public abstract class TableListActivity extends BaseActivity {
	
	public static boolean sFlag;
	
	abstract protected BaseTableModelAdapter getTableAdapter();
	abstract protected int getListViewId();
	
	protected ListView findListView() {
		return (ListView)findViewById( getListViewId() );
	}
	
	public void bindTable() {
		bindTable( findListView(), getTableAdapter() );
	}

	public void bindTable( ListView listView, BaseTableModelAdapter tableAdapter) {
		
		// bind the list and adapter to the table model
		listView.setAdapter( tableAdapter);
		tableAdapter.bindModel();
	}
	
	/**
	 * The adapter is fetched again here, so this only unbinds the adapter that was bound if
	 * getTableAdapter returns the same instance each time.
	 */
	public void unbindTable() {
		unbindTable( getTableAdapter() );
	}

	public void unbindTable( BaseTableModelAdapter tableAdapter) {
		tableAdapter.unbindModel();
	}

}
