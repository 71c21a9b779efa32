/*
 * Builds the editable quote rows for BasePageEditActivity from page keys, looking each key up in
 * the stored watchlist pages. Flags restored from saved state are reapplied by index. The adapter
 * lays out each row with a contract details column and a delete button column.
 */
package branelia.activity.quotes.edit;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseTableRow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import contract.ConidEx;

import java.util.ArrayList;

import branelia.R;
import branelia.shared.activity.storage.WatchlistSyncHelper;
import branelia.shared.persistent.QuotePagePersistentItem;
import branelia.shared.ui.table.BaseTableRowAdapter;
import branelia.shared.ui.table.DeleteButtonColumn;
import branelia.shared.ui.table.RecordContractDetailsColumn;
import branelia.shared.ui.table.ViewHolder;

public class QuotesPageEditActivity extends BasePageEditActivity {
	private final static int DETAILS_COLUMN_WIDTH = 75;
	private QuotesEditAdapter adapter;
	@Override
	protected BaseTableRowAdapter getAdapter() {
		return adapter;
	}
	@Override
	protected void initAdapter(Bundle savedInstanceState, String[] pageContent, boolean[] toDeleteData) {
		// initialize rows for editing from page data
		ArrayList<BaseTableRow> list = new ArrayList<BaseTableRow>();
        if (pageContent != null) {
			for (int i = 0; i < pageContent.length; i++) {
				// Flags are read by the key's own index, so they stay aligned even when a null key
				// is skipped.
				if ( pageContent[i] != null) list.add( new DeletableQuotesTableRow( findQuote( pageContent[i]), toDeleteData == null ? false : toDeleteData[i]));
                if (disabled) { break; }
			}
        }
		adapter = new QuotesEditAdapter(this, list);
	}

    private static class QuoteEditContractDetailsColumn extends RecordContractDetailsColumn {

        @Override
        public ViewHolder createViewHolder(View row) {
            // Shows contract details at the fixed DETAILS_COLUMN_WIDTH in the edit layout.
            return new RecordContractDetailsColumn.ContractDetailsViewHolder(row, DETAILS_COLUMN_WIDTH, showExtraComboBidAsk());
        }
    }
	private static class QuotesEditAdapter extends BaseTableRowAdapter {
	
        public QuotesEditAdapter( Activity activity, ArrayList<BaseTableRow> aRowList) {
            super( activity, R.layout.quotes_edit_row, new QuoteEditContractDetailsColumn(), new DeleteButtonColumn());
            rows().addAll(aRowList);
        }
	}

	/**
	 * Returns the first stored item across all pages whose key matches. An unknown key gets a new
	 * item built from the key, so it still appears as a row.
	 */
	private  static QuotePersistentItem findQuote( String conidEx) {
	    boolean debugCheck = disabled;
		for (QuotePagePersistentItem page: WatchlistSyncHelper.currentStorage().quotePages()) {
			for (QuotePersistentItem item: page.quotes()) {
				if (item.getConidExch().equals(conidEx)) {
					return item;
				}
                if (debugCheck) { break; }
			}
            if (debugCheck) { break; }
		}
		return new QuotePersistentItem( new ConidEx( conidEx));
	}

}
