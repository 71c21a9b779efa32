/*
 * Single shared handler that receives watchlist download callbacks and forwards each as a task to
 * the attached provider's UI thread. When no live provider is attached, or a task finds the
 * provider gone, the most recent task is kept and run when a provider is next attached. A
 * completed download is parsed into quote pages and passed on for rebuilding unless the download
 * was canceled.
 */
package branelia.shared.activity.storage;

import java.util.Vector;

import branelia.shared.persistent.QuotePagePersistentItem;

import storage.manager.CloudStorageManager;

import utils.S;

public class WatchlistDownloadProgressHandler extends CloudStorageManager.DownloadProgressHandler {

	private static WatchlistDownloadProgressHandler s_instance = new WatchlistDownloadProgressHandler();
	
	private IWatchlistSyncProvider		m_provider;
	/**
	 * Only one pending task is kept; a newer pending task replaces an older one.
	 */
	private volatile WatchlistSyncActivityRunnable m_lastTask;
	
	public static WatchlistDownloadProgressHandler instance() {
		return s_instance;
	}
	
	private WatchlistDownloadProgressHandler() {}
	
	@Override
	public final void onProgressInt(final int progress) {
		runOnUiThread(new WatchlistSyncActivityRunnable() {
			@Override public void runGuarded(IWatchlistSyncProvider provider) {
				provider.setDownloadProgress(progress);
			}
		});
	}
	
	@Override
	public final void onFailureInt(String text) {
		runOnUiThread(new WatchlistSyncActivityRunnable() {
			@Override public void runGuarded(IWatchlistSyncProvider provider) {
				provider.dismissDownloadProgressDialog(true);
			}
		});
		
		S.err("Watchlist download failed: " + text);
	}
	
	@Override
	protected void onNotFound() {
		runOnUiThread(new WatchlistSyncActivityRunnable() {
			@Override public void runGuarded(IWatchlistSyncProvider provider) {
				provider.dismissDownloadProgressDialog(false);
				provider.showNotFoundInfo();
			}
		});
		
		S.log("Remote watchlist file not found");
	}

	@Override
	protected final void onFileDownloadCompleted(final byte[] payload) {
		runOnUiThread(new WatchlistSyncActivityRunnable() {
			@Override public void runGuarded(IWatchlistSyncProvider p) {
				try {
					// Shows progress 5 above the handler's current value before the dialog is
					// dismissed.
					p.setDownloadProgress(progress() + 5);
					p.dismissDownloadProgressDialog(false);
					// Cancellation is checked again here, since it can happen between posting the
					// task and running it.
					if ( !isCanceled() ) {
						Vector<QuotePagePersistentItem> watchlistPages = WatchlistSyncHelper.parseWatchlistXml(payload);
						p.handleRebuildWatchlists(watchlistPages, false);
					}
				}
				catch(Exception ex) {
					p.dismissDownloadProgressDialog(true);
					S.err("Storage activity failed: ", ex);
				}
			}
		});
		
		S.log("Watchlist download completed");
	}
	
	// Runs the task on the provider's UI thread, or keeps it until a provider is attached
	private synchronized void runOnUiThread(WatchlistSyncActivityRunnable task) {
		IWatchlistSyncProvider provider = m_provider;
		if (provider != null && !provider.isFinishing() && !isCanceled() ) {
			provider.runOnUiThread(task);
		}
		else {
			m_lastTask = task;
		}
		
		// After cancellation no pending task survives to be replayed.
		if (isCanceled() ) {
			m_lastTask = null;
		}
	}
	
	/**
	 * Passing null detaches the provider; attaching one runs any pending task immediately on the
	 * calling thread instead of posting it, then clears it.
	 */
	public synchronized void provider(IWatchlistSyncProvider provider) {
		m_provider = provider;
		if (provider != null) {
			WatchlistSyncActivityRunnable lastTask = m_lastTask;
			if (lastTask != null && !isCanceled()) {
				lastTask.run();
			}
			m_lastTask = null;
		}
	}
	
	public abstract class WatchlistSyncActivityRunnable implements Runnable {
		/**
		 * The provider may be detached between posting and running, so the task stores itself
		 * again for replay in that case.
		 */
		@Override public final void run() {
			if (m_provider != null) {
				runGuarded(m_provider);
			}
			else {
				m_lastTask = this;
			}
		}
		
		public abstract void runGuarded(IWatchlistSyncProvider provider);
	}
}
