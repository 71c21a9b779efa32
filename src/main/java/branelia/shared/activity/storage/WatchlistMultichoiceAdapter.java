/*
 * Lists watchlist pages as checkboxes with labels that mark already-synced or truncated pages, and
 * enforces the provider's watchlist limit when a box is checked.
 */
package branelia.shared.activity.storage;

import android.widget.CompoundButton;

import java.util.List;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.persistent.QuotePagePersistentItem;

import utils.S;

public class WatchlistMultichoiceAdapter extends BaseMultichoiceAdapter<QuotePagePersistentItem, SyncModel> {
	private final IWatchlistSyncProvider m_watchlistSyncProvider;
	private static final String INFO_DELIMITER = " ";
	
	public WatchlistMultichoiceAdapter(IWatchlistSyncProvider watchlistSyncProvider, List<SyncModel> modelList) {
		super(modelList);
		m_watchlistSyncProvider = watchlistSyncProvider;
	}
	
	/**
	 * Example: a disabled page with 50 of 200 processed gets the SYNCED text, a space, then
	 * TRUNCATED filled with 50 and 200, wrapped with the page name by SYNC_LABEL_WITH_INFO.
	 */
	@Override protected String getItemLabel(SyncModel model) {
		String info = null;
		if (model.disabled()) {
			info = L.getString(R.string.SYNCED);
		}
		
		if (model.partiallyProcessed() != null) {
			String trunc = L.getString(R.string.TRUNCATED, String.valueOf(model.partiallyProcessed()), String.valueOf(model.total()) );
			if (S.isNull(info)) {
				info = trunc;
			}
			else {
				info = info + INFO_DELIMITER + trunc;
			}
		}
		
		String label = model.item().pageName();
		if (S.isNotNull(info)) {
			label = L.getString(R.string.SYNC_LABEL_WITH_INFO, label, info);
		}
		
		return label;
	}

	@Override
	protected void onCheckChanged(CompoundButton button, SyncModel wrapper) {
		// Unchecking here fires the listener again with false, which reaches the else branch and
		// refreshes the merge button.
		if (button.isChecked() && m_watchlistSyncProvider.numWatchlistsExceeded()) {
			wrapper.selected(false);
			button.setChecked(false);
		}
		else {
			m_watchlistSyncProvider.checkMergeStartButtonEnabled();
		}
	}

	/**
	 * Disabled pages are ignored, since they are shown as already synced.
	 */
	public boolean hasEnabledSelection() {
		for (SyncModel model : modelList()) {
			if (!model.disabled() && model.selected()) {
				return true;
			}
		}
		
		return false;
	}
}
