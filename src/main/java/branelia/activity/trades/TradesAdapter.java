/*
 * Turns the TradesDataModel's trades into table rows for the trades list. Each Trade becomes a
 * TradesTableRow, and an empty list becomes a single NoDataRow whose label reads loading until the
 * model reports a response and no data after that. The sort column and direction are static, so
 * they are shared by all adapter instances: onSort records them and applyDefSort replays them.
 * Each instance applies that default sort once, on the first dataChanged after a response has
 * arrived.
 */
package branelia.activity.trades;

import amc.datamodel.trades.TradesDataModel;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

import branelia.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.Column;
import branelia.shared.ui.table.sort.SortingModel;

import trades.Trade;

public class TradesAdapter extends BaseTableRowAdapter {
   private TradesDataModel dataModel;			

   private final ListView listView;
	
   private boolean defSortApplied;
   
   /**
    * These are shared across instances and stay null until onSort or reserSorting sets them.
    */
   private static String sortColumn;
	private static Boolean sortAscending;
	
   public void dataModel( TradesDataModel dataModel) {
      this.dataModel = dataModel;
   }
   
	@Override
	protected SortingModel createSortModel() {
	  return new SortingModel<>(this, false);
   }
   
   public TradesAdapter(Activity activity) {
		super(activity, R.layout.twslab_trades_table_row, BaseLayoutManager.getTradesLayout() );
      // The adapter attaches itself to the list, so constructing it is enough to show its rows.
      // The activity's content view must already be set for this lookup to work.
      listView = (ListView) activity.findViewById(R.id.twslab_trades_table_list);
      listView.setAdapter(this);
		
	   adjustHeaders();
   }
   
   public void dataChanged() {
	  boolean d = BaseTradeColumn.debugMode;
	   
      if (dataModel != null) {
         // The base class's row list is cleared and rebuilt in place on every change.
         ArrayList rows = rows();
         rows.clear();

         utils.ArrayList records = dataModel.tradesList();
         // The model's list is copied into a typed java.util.ArrayList so it can be walked with a
         // Trade iterator.
         ArrayList< Trade > recordsList = new ArrayList<Trade>(records);
         
         for (Iterator< Trade > it = recordsList.iterator(); it.hasNext();) {
            Trade trade = it.next();
            TradesTableRow row = new TradesTableRow(trade);
            rows.add(row);
            if(d)break;
         }
         
         // An empty list gets one placeholder row. Before any response it reads loading; after a
         // response it reads no data.
         if (recordsList.isEmpty()) {
            String label = dataModel.responceReceived() ? 
                  L.getString( R.string.twslab_trades_no_data) : L.getString( R.string.twslab_loading);
            TradesTableRow row = new TradesTableRow.NoDataRow( label);
            rows.add(row);
         }

         // The list takes focus only when it holds real trades.
         listView.setFocusable( !recordsList.isEmpty());
         
         resetSortedRows();
         // The first time a response is seen, the default sort is applied and the flag is set, so
         // later updates skip this branch.
         if (defSortApplied == false) {
            if (dataModel.responceReceived()) {
               defSortApplied = true;
               applyDefSort();
               if( !d) return;
            }
         }
         
         // Later updates re-sort the rebuilt rows whenever a sort is active.
         if (m_sortModel.isSorted() ) {
            updateSortedRows();
         }
      }
	
   }
   
   @Override
	public boolean isEnabled(int position) {
		// Placeholder rows report false here, so the list disables them.
		TradesTableRow row = (TradesTableRow)rows().get( position); 
		return row.isTradeRow();
	}
	
	public void applyDefSort() {
	  // Replays the static column and direction, which are shared with other instances.
	  initialSort(sortColumn, sortAscending);
	  sortRowsAndNotify();
   }	
	
	@Override public void onSort(Column column, Boolean ascending) {
	  super.onSort(column, ascending);
	  // The chosen column id and direction are stored statically, so a new adapter sorts the same
	  // way.
	  sortColumn = column.columnId();
	  sortAscending = ascending;
	}
	
	public static void reserSorting() {
	  // Resets the shared sort to column id t.tm in descending order.
	  sortColumn = "t.tm";
	  sortAscending = Boolean.FALSE;
   }
}
