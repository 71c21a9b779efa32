/*
 * Callbacks through which the download handler and watchlist adapter reach the hosting screen:
 * UI-thread posting, progress and dialog updates, watchlist rebuild, merge-button state and the
 * watchlist limit check.
 */
package branelia.shared.activity.storage;

import android.app.Activity;

import java.util.Vector;

import branelia.shared.persistent.QuotePagePersistentItem;

public interface IWatchlistSyncProvider {
	void runOnUiThread(Runnable runnable);
	void handleRebuildWatchlists(Vector<QuotePagePersistentItem> items, boolean usingTempFile);
	void setDownloadProgress(int progress);
	void showNotFoundInfo();
	void dismissDownloadProgressDialog(boolean isError);
	void checkMergeStartButtonEnabled();
	Activity getActivity();
	boolean isFinishing();
	boolean numWatchlistsExceeded();
}
