/*
 * Runs a screen that imports and syncs watchlists from a device configuration stored in the cloud.
 * Choosing a device from the toggle buttons clears the views, shows a download progress dialog and
 * queues the download on CloudStorageTaskWorker. handleRebuildWatchlists compares a remote
 * watchlist list with the locally stored quote pages, fills a sync list and an import list, and
 * shows the matching operation buttons. Pressing one of those buttons merges the checked items
 * into storage in the chosen mode, then rebuilds the lists and reloads the quote pages on the UI
 * thread. The selected device, mode, info text, remote lists, selections and truncation info are
 * saved to a Bundle and restored from it, and onCreateGuarded must run first because it sets the
 * provider and content view that every view lookup uses.
 */
package branelia.shared.activity.storage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import branelia.shared.R;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.QuotePagePersistentItem;
import branelia.shared.persistent.UserPersistentStorage;
import branelia.shared.ui.BaseProgressDialog;
import branelia.shared.ui.component.ToggleButtonGroupAdapter;

import storage.manager.CloudStorageManager;
import storage.manager.CloudStorageTaskWorker;

import utils.S;

public class WatchlistSyncActLogic {
	private static final String NEWLINE = "\n";
	private static final String KEY_IMPORT_SELECTION = "KEY_IMPORT_SELECTION";
	private static final String KEY_SYNC_SELECTION = "KEY_SYNC_SELECTION";
	private static final String KEY_REMOTE_WATCHLISTS = "KEY_REMOTE_WATCHLISTS";
	private static final String KEY_INFO_TEXT = "KEY_INFO_TEXT";
	private static final String KEY_TRUNCATE_INFO = "KEY_TRUNCATE_INFO";
	private static final String KEY_SELECTED_DEVICE = "KEY_SELECTED_DEVICE";
	private static final String KEY_SELECTED_MODE = "KEY_SELECTED_MODE";

	/**
	 * Mode used when the screen starts, and again each time a device is toggled.
	 */
	private static final int DEFAULT_MODE = R.string.OVERWRITE;

	/**
	 * String resource id of the selected device caption, or null until a device is chosen or
	 * restored; code that unboxes it needs a device to be selected.
	 */
	private Integer m_selectedDevice;
	/**
	 * String resource id of the merge mode (OVERWRITE or APPEND). It is passed to syncWatchlists
	 * and merge, and kept across state saves.
	 */
	private Integer m_selectedMode = DEFAULT_MODE;

	/**
	 * Created in onCreateDialog; while it is null, progress updates are dropped.
	 */
	private ProgressDialog m_progressDialog;
	/**
	 * Copy of the visible info text so it can be saved; null while the info view is hidden.
	 */
	private String m_infoText;

	/**
	 * Each adapter is null while its list is hidden, and a new one replaces it on every rebuild.
	 */
	private WatchlistMultichoiceAdapter m_importMultichoiceAdapter;
	private WatchlistMultichoiceAdapter m_syncMultichoiceAdapter;
	private IWatchlistSyncProvider m_provider;
	private IUserPersistentStorage m_userPersistentStorage = UserPersistentStorage.instance();
	private ToggleButtonGroupAdapter<Integer> m_deviceButtonsAdapter;
	private View m_contentView;
	/**
	 * These resource ids are the captions and also the tags that onToggle receives, so the
	 * selected device is always one of them.
	 */
	private static final Integer[] DEVICE_BUTTON_GROUP_CAPTIONS = { R.string.DESKTOP, R.string.SMARTPHONE, R.string.TABLET };
	
	private SuppressibleDialog m_truncatedItemsDialog;
	/**
	 * Non-null only while truncation details wait for the user's OK; it is saved so the dialog
	 * comes back after recreation.
	 */
	private ArrayList<String> m_truncateInfo;
	
	private static final int BUTTON_FONT_SIZE = 14;
	
	/**
	 * Value handed to the toggle button adapter; subclasses may override it.
	 */
	protected int deviceButtonSize() {
		return BUTTON_FONT_SIZE;
	}
	
	private int pageNumberLimit() {
		return QuotesPageTracker.MAX_PAGE_NUMBER;
	}

	public void onCreateGuarded(IWatchlistSyncProvider provider, View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
		m_provider = provider;
		m_contentView = contentView;
		ViewGroup deviceButtonsPanel = (ViewGroup)findViewById(R.id.device_buttons);
		ToggleButtonGroupAdapter.Callback<Integer> deviceCallback = new ToggleButtonGroupAdapter.Callback<Integer>() {
			@Override
			public void onToggle(final Integer captionTag) {
				// Stale lists from the previous device are hidden before the new device is stored,
				// the mode is reset and the new download starts.
				resetViews();
				m_selectedDevice = captionTag;
				m_selectedMode = DEFAULT_MODE;
				importDeviceConfiguration(captionTag);
			}

			@Override
			public Context context() {
				return m_provider.getActivity();
			}
		};
		m_deviceButtonsAdapter = new ToggleButtonGroupAdapter<Integer>(deviceCallback, deviceButtonSize(), deviceButtonsPanel, DEVICE_BUTTON_GROUP_CAPTIONS);
		// No device appears chosen until one is restored or picked automatically below.
		m_deviceButtonsAdapter.uncheckAll();

		TextView startImportHeaderLabel = (TextView)findViewById(R.id.section_header_label);
		startImportHeaderLabel.setText(R.string.START_IMPORT);

		View syncItemList = findViewById(R.id.sync_item_list);
		TextView syncItemListLabel = (TextView)syncItemList.findViewById(R.id.watchlist_multichoice_label);
		syncItemListLabel.setText(R.string.WATCHLISTS_TO_SYNCHRONIZE);

		View importItemList = findViewById(R.id.import_item_list);
		TextView importItemListLabel = (TextView)importItemList.findViewById(R.id.watchlist_multichoice_label);
		importItemListLabel.setText(R.string.WATCHLISTS_TO_IMPORT);
		
		// The import button, shown when nothing is left to sync, runs the same OVERWRITE mode as
		// the overwrite button.
		initStartOperationButton(R.id.import_button, R.string.OVERWRITE);
		initStartOperationButton(R.id.overwrite_button, R.string.OVERWRITE);
		initStartOperationButton(R.id.append_button, R.string.APPEND);
		
		// Auto-selection happens only on a fresh start; after recreation loadInstanceState
		// restores the device and lists without downloading again.
		if (savedInstanceState == null) {
			// A stored list of desktop page names takes priority and selects the desktop. If there
			// is none, any earlier import selects this device's own configuration. If neither
			// applies, the user must pick a device.
			if (m_userPersistentStorage.desktopImportedPageNames() != null) {
				m_deviceButtonsAdapter.setChecked(R.string.DESKTOP);
				deviceCallback.onToggle(R.string.DESKTOP);
			} else {
				if (m_userPersistentStorage.hasImported()) {
					m_deviceButtonsAdapter.setChecked(currentDevice());
					deviceCallback.onToggle(currentDevice());
				}
			}
		}
		
		// Built once here and handed to the activity through onCreateDialog.
		final SuppressibleDialog dialog = new SuppressibleDialog(m_provider.getActivity(), SharedDialogId.WATCHLIST_IMPORT_AND_SYNC_TRUNCATED, true, false);
		dialog.setPositiveButton(L.getString(R.string.OK), new Runnable() {
			@Override
			public void run() {
				// Clearing the backup stops onSaveInstanceStateGuarded from showing the dialog
				// again after the user has confirmed it.
				m_truncateInfo = null;
				dialog.dismiss();
			}
		});
		m_truncatedItemsDialog = dialog;
	}

	private void initStartOperationButton(int id, final int mode) {
		Button button = (Button)findViewById(id);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is stored before merging so it survives a state save.
				m_selectedMode = mode;
				handleMerge(m_selectedMode);
			}			
		});
	}
	
	protected void handleMerge(final int modeId) {
		S.log("handleMerge(modeId=" + modeId + ")");
		// The remote watchlists of both adapters, kept so the lists can be rebuilt from them after
		// saving.
		final Vector<QuotePagePersistentItem> remoteWatchlists = WatchlistSyncHelper.extractAdapterWatchlists(m_syncMultichoiceAdapter, m_importMultichoiceAdapter);
		S.log(" extractAdapterWatchlists=" + remoteWatchlists);
		Vector<QuotePagePersistentItem> toSync = new Vector<QuotePagePersistentItem>();
		Vector<QuotePagePersistentItem> toImport = new Vector<QuotePagePersistentItem>();
		WatchlistSyncHelper.extractFromAdapter(m_syncMultichoiceAdapter, toSync, true);
		S.log(" toSync=" + toSync);
		WatchlistSyncHelper.extractFromAdapter(m_importMultichoiceAdapter, toImport, true);
		S.log(" toImport=" + toImport);
		// Only desktop imports record the selected page names; other devices pass null to
		// desktopImportedPageNames after the save.
		final List<String> pageNames = m_selectedDevice == R.string.DESKTOP ? WatchlistSyncHelper.extractSelectedNames(m_syncMultichoiceAdapter, m_importMultichoiceAdapter) : null; 
		S.log(" pageNames=" + pageNames);
		final ArrayList<String> truncateInfo = new ArrayList<String>();
		// merge combines local pages with the checked sync and import items, and adds a line to
		// truncateInfo for each item it cuts.
		final Vector<QuotePagePersistentItem> merged = WatchlistSyncHelper.merge(m_userPersistentStorage.quotePages(), toSync, toImport, modeId, truncateInfo);
		S.log(" merge()... runcateInfo=" + truncateInfo);
		S.log(" userPersistentStorage.saveQuotePages()... merged=" + merged);
		m_userPersistentStorage.saveQuotePages(merged, new Runnable() {
			@Override
			public void run() {
				S.log(" saveQuotePages.run()");
				m_userPersistentStorage.desktopImportedPageNames(pageNames);
				m_userPersistentStorage.markImported();
				// The quote pages dirty flag is reset only when this device's own configuration
				// overwrote the local pages.
				if (m_selectedDevice == currentDevice() && modeId == R.string.OVERWRITE) {
					m_userPersistentStorage.resetQuotePagesDirty();
				}
				// The save completes through a callback, so the view work is routed through the
				// activity's UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Selection is not preserved, so the lists are rebuilt from the merged
						// local state with default selection.
						handleRebuildWatchlists(remoteWatchlists, false);
						displayTruncatedInfo(truncateInfo);
						refreshWatchlistView();
						Toast.makeText(m_provider.getActivity(), R.string.WATCHLIST_SYNC_COMPLETE, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Does nothing when no quotes subscription exists.
	 */
	protected void refreshWatchlistView() {
		IQuotesSubscription qSubscription = SharedFactory.getSubscriptionMgr().quotesSubscription();
		S.log("refreshWatchlistView()  qSubscription=" + qSubscription);
		if (qSubscription != null) {
			S.log(" reLoadPages()...");
			qSubscription.pageTracker().reLoadPages();
		}
	}

	/**
	 * Builds a header line followed by one line per entry, so the entries "a" and "b" produce
	 * header, newline, a, newline, b. An empty list shows nothing and leaves the backup as it is.
	 */
	private void displayTruncatedInfo(ArrayList<String> truncateInfo) {
		if (!truncateInfo.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			sb.append(L.getString(R.string.ITEMS_TRUNCATED));
			for (String string : truncateInfo) {
				sb.append(NEWLINE).append(string);
			}
			m_truncateInfo = truncateInfo; // backup for onSaveInstanceState
			m_truncatedItemsDialog.setMessage(sb.toString());
			m_truncatedItemsDialog.showDialog();
		}
	}

	/**
	 * Restores in a fixed order. The device comes first because rebuilding labels uses it, and the
	 * lists come before their selections because applySelection needs the adapters. getInt returns
	 * 0 for a missing key, and a device id of 0 is treated as no device.
	 */
	public void loadInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int deviceId = savedInstanceState.getInt(KEY_SELECTED_DEVICE);
			if (deviceId != 0) {
				m_selectedDevice = deviceId;
				m_deviceButtonsAdapter.setChecked(deviceId);
			}

			m_selectedMode = savedInstanceState.getInt(KEY_SELECTED_MODE);

			String infoText = savedInstanceState.getString(KEY_INFO_TEXT);
			if (S.isNotNull(infoText)) {
				showInfo(infoText);
			}

			String remoteWatchlists = savedInstanceState.getString(KEY_REMOTE_WATCHLISTS);
			if (S.isNotNull(remoteWatchlists)) {
				// Selection is not preserved here because the saved selections are applied right
				// after.
				handleRebuildWatchlists(QuotePagePersistentItem.parsePages(remoteWatchlists), false);
				applySelection(m_syncMultichoiceAdapter, savedInstanceState.getBooleanArray(KEY_SYNC_SELECTION));
				applySelection(m_importMultichoiceAdapter, savedInstanceState.getBooleanArray(KEY_IMPORT_SELECTION));
			}

			m_truncateInfo = savedInstanceState.getStringArrayList(KEY_TRUNCATE_INFO);
			if (m_truncateInfo != null) {
				displayTruncatedInfo(m_truncateInfo);
			}
		}
	}

	/**
	 * The handler's provider is cleared while paused and set again in onResumeGuarded.
	 */
	public void onPause() {
		WatchlistDownloadProgressHandler handler = WatchlistDownloadProgressHandler.instance();
		if (handler != null) {
			handler.provider(null);
		}
	}

	public void onResumeGuarded() {
		WatchlistDownloadProgressHandler handler = WatchlistDownloadProgressHandler.instance();
		if (handler != null) {
			handler.provider(m_provider);
		}
	}

	/**
	 * Skipped if the list is hidden (null adapter) or nothing was saved for it.
	 */
	private void applySelection(WatchlistMultichoiceAdapter adapter, boolean[] selection) {
		if (adapter != null && selection != null) {
			adapter.applySelection(selection);
		}
	}

	/**
	 * Writes the keys that loadInstanceState reads. Remote watchlists are encoded into one string
	 * only when at least one exists, and a selection array is stored only for a list that is
	 * present.
	 */
	public void onSaveInstanceStateGuarded(Bundle outState) {
		if (m_selectedDevice != null) {
			outState.putInt(KEY_SELECTED_DEVICE, m_selectedDevice);
		}
		outState.putInt(KEY_SELECTED_MODE, m_selectedMode);
		if (S.isNotNull(m_infoText)) {
			outState.putString(KEY_INFO_TEXT, m_infoText);
		}
		Vector<QuotePagePersistentItem> watchlists = WatchlistSyncHelper.extractAdapterWatchlists(m_syncMultichoiceAdapter, m_importMultichoiceAdapter);
		if (!watchlists.isEmpty()) {
			outState.putString(KEY_REMOTE_WATCHLISTS, QuotePagePersistentItem.encodePages(watchlists));
			if (m_syncMultichoiceAdapter != null) {
				outState.putBooleanArray(KEY_SYNC_SELECTION, m_syncMultichoiceAdapter.selection());
			}
			if (m_importMultichoiceAdapter != null) {
				outState.putBooleanArray(KEY_IMPORT_SELECTION, m_importMultichoiceAdapter.selection());
			}
		}
		if (m_truncateInfo != null) {
			outState.putStringArrayList(KEY_TRUNCATE_INFO, m_truncateInfo);
		}
	}

	/**
	 * Hides both lists, the sync panel and the info text.
	 */
	protected void resetViews() {
		findViewById(R.id.sync_item_list).setVisibility(View.GONE);
		findViewById(R.id.import_item_list).setVisibility(View.GONE);
		findViewById(R.id.sync_panel).setVisibility(View.GONE);
		resetInfoText();
	}

	private void resetInfoText() {
		findViewById(R.id.info_text).setVisibility(View.GONE);
		m_infoText = null;
	}

	/**
	 * The handler is reset and an existing dialog is set to the handler's progress before the
	 * dialog is shown. On first show the activity creates it through onCreateDialog. The download
	 * then runs on the cloud storage worker, using a file name derived from the device id.
	 */
	protected void importDeviceConfiguration(final int deviceResId) {
		final WatchlistDownloadProgressHandler progressHandler = WatchlistDownloadProgressHandler.instance();
		progressHandler.reset();
		if (m_progressDialog != null) {
			m_progressDialog.setProgress(progressHandler.progress());
		}
		m_provider.getActivity().showDialog(SharedDialogId.WATCHLIST_IMPORT_DOWNLOAD_PROGRESS);
		CloudStorageTaskWorker.instance().addTask(new Runnable() {
			@Override
			public void run() {
				CloudStorageManager storageManager = Control.instance().storageManager();
				// The storage manager is looked up when the task runs, not when it is queued, so
				// it can be null by then.
				if (storageManager == null) {
					// CloudStorageManager may already be destroyed here, so only log it
					S.debug("'importDeviceConfiguration' failed since CloudStorageManager is already destroyed.");
				} else {
					storageManager.downloadFile(WatchlistSyncHelper.storageFileName(deviceResId), progressHandler);
				}
			}
		});
	}

	/**
	 * Ignored until the progress dialog exists.
	 */
	public void setDownloadProgress(int progress) {
		if (m_progressDialog != null) {
			m_progressDialog.setProgress(progress);
		}
	}

	/**
	 * removeDialog drops the managed dialog, so the next showDialog builds a new one through
	 * onCreateDialog.
	 */
	public void dismissDownloadProgressDialog(boolean showErrorInfo) {
		m_provider.getActivity().removeDialog(SharedDialogId.WATCHLIST_IMPORT_DOWNLOAD_PROGRESS);
		if (showErrorInfo) {
			showInfo(L.getString(R.string.ERROR_GETTING_CLOUD_CONFIGURATION));
		}
	}

	public void showNotFoundInfo() {
		// Unboxing requires a selected device.
		int deviceResId = m_selectedDevice;
		String deviceLower = L.getString(deviceResId).toLowerCase();
		String configGuide = L.getString(deviceResId == R.string.DESKTOP ? R.string.WATCHLIST_SYNC_DESKTOP_CONFIG : R.string.WATCHLIST_SYNC_HANDHELD_CONFIG);
		// The lowercased device name fills two placeholders and a desktop or handheld guide fills
		// the third.
		String text = L.getString(R.string.WATCHLIST_SYNC_PLEASE_UPGRADE, deviceLower, deviceLower, configGuide);
		showInfo(text);
	}

	protected void showInfo(String text) {
		TextView textView = (TextView)findViewById(R.id.info_text);
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
		m_infoText = text;
	}

	/**
	 * An empty remote list only shows the not-found info and leaves the current lists untouched.
	 */
	public void handleRebuildWatchlists(Vector<QuotePagePersistentItem> remoteWatchlists, boolean preserveSelection) {

		if (remoteWatchlists.isEmpty()) {
			S.warning("Configuration with no watchlists retrieved from cloud");
			showNotFoundInfo();
		} else {

			// save selection states if we're not in operation from scratch
			boolean[] syncSelection = preserveSelection && m_syncMultichoiceAdapter != null ? m_syncMultichoiceAdapter.selection() : null;
			boolean[] importSelection = preserveSelection && m_importMultichoiceAdapter != null ? m_importMultichoiceAdapter.selection() : null;

			findViewById(R.id.sync_panel).setVisibility(View.VISIBLE);

			TextView deviceWatchlistsLabel = (TextView)findViewById(R.id.device_watchlists_label);
			deviceWatchlistsLabel.setText(L.getString(R.string.DEVICE_WATCHLISTS, L.getString(m_selectedDevice.intValue())));

			Vector<QuotePagePersistentItem> localWatchlists = m_userPersistentStorage.quotePages();
			List<SyncModel> outSync = new ArrayList<SyncModel>();
			List<SyncModel> outImport = new ArrayList<SyncModel>();
			// Splits the remote watchlists, according to the current mode, into sync candidates
			// and import candidates.
			WatchlistSyncHelper.syncWatchlists(m_selectedMode, localWatchlists, remoteWatchlists, outSync, outImport);
			boolean hasSomethingToSync = false;
			if (!outSync.isEmpty()) {
				m_syncMultichoiceAdapter = showWatchlistView(R.id.sync_item_list, outSync);
				// A sync list made only of disabled items is still shown but counts as nothing to
				// sync.
				hasSomethingToSync = containsEnabled(outSync);
				if (syncSelection != null) {
					m_syncMultichoiceAdapter.applySelection(syncSelection);
				} else if (m_selectedDevice == R.string.DESKTOP) {
					m_syncMultichoiceAdapter.applySelection(WatchlistSyncHelper.restoreSelection(m_userPersistentStorage.desktopImportedPageNames(), outSync));
				}
			} else {
				cleanupSyncViewItems();
			}
			if (!outImport.isEmpty()) {
				m_importMultichoiceAdapter = showWatchlistView(R.id.import_item_list, outImport);
				if (importSelection != null) {
					m_importMultichoiceAdapter.applySelection(importSelection);
				} else {
					// Preselection happens only on a first import from this device's own
					// configuration. The number checked is capped by the page limit; with a limit
					// of 10 and 4 stored pages, 8 offered items get the first 6 checked and 5
					// offered items get all 5 checked.
					if (m_selectedDevice == currentDevice() && !m_userPersistentStorage.hasImported()) {
						boolean[] selection = new boolean[outImport.size()];
						int cnt = persistedWatchlists();
						// preselect only as many watchlists as still fit under the page limit
						Arrays.fill(selection, 0, selection.length + cnt > pageNumberLimit() ? pageNumberLimit() - cnt : selection.length, true);
						m_importMultichoiceAdapter.applySelection(selection);
					}
				}
			} else {
				cleanupImportViewItems();
			}

			// Nothing enabled to sync and nothing to import means the lists are in sync. The panel
			// is hidden only if the sync list is entirely empty, because disabled items still stay
			// visible.
			if (!hasSomethingToSync && outImport.isEmpty()) {
				showInfo(L.getString(R.string.WATCHLISTS_ARE_IN_SYNC, L.getString(m_selectedDevice.intValue())));
				if (outSync.isEmpty()) {
					findViewById(R.id.sync_panel).setVisibility(View.GONE);
				}
			}

			// Either the single import button or the append/overwrite pair is visible, never both.
			findViewById(R.id.import_button).setVisibility(!hasSomethingToSync ? View.VISIBLE : View.GONE);
			findViewById(R.id.append_button).setVisibility(hasSomethingToSync ? View.VISIBLE : View.GONE);
			findViewById(R.id.overwrite_button).setVisibility(hasSomethingToSync ? View.VISIBLE : View.GONE);

			// Button enablement follows the initial selection of whichever lists were shown.
			if (!outSync.isEmpty() || !outImport.isEmpty()) {
				checkMergeStartButtonEnabled();
			}
		}
	}

	/**
	 * Returns true at the first item that is not disabled, and false for an empty list.
	 */
	private boolean containsEnabled(List<SyncModel> outSync) {
		for(SyncModel sm : outSync){
			if (!sm.disabled()) return true;
		}
		return false;
	}

	private void cleanupImportViewItems() {
		findViewById(R.id.import_item_list).setVisibility(View.GONE);
		m_importMultichoiceAdapter = null;
	}

	private void cleanupSyncViewItems() {
		findViewById(R.id.sync_item_list).setVisibility(View.GONE);
		m_syncMultichoiceAdapter = null;
	}

	/**
	 * A new adapter is created on each call and inflates its rows into the list's item_list
	 * container.
	 */
	private WatchlistMultichoiceAdapter showWatchlistView(int listId, List<SyncModel> itemList) {
		View listView = findViewById(listId);
		listView.setVisibility(View.VISIBLE);
		WatchlistMultichoiceAdapter adapter = new WatchlistMultichoiceAdapter(m_provider, itemList);
		adapter.inflate((LinearLayout)listView.findViewById(R.id.item_list));
		return adapter;
	}

	public static int currentDevice() {
		return WatchlistSyncHelper.currentDevice();
	}

	/**
	 * The buttons are enabled if either list has an enabled item selected; a null adapter counts
	 * as no selection.
	 */
	public void checkMergeStartButtonEnabled() {
		boolean enabled = (m_syncMultichoiceAdapter != null && m_syncMultichoiceAdapter.hasEnabledSelection()) ||     
				(m_importMultichoiceAdapter != null && m_importMultichoiceAdapter.hasEnabledSelection());
		
		findViewById(R.id.import_button).setEnabled(enabled);
		findViewById(R.id.append_button).setEnabled(enabled);
		findViewById(R.id.overwrite_button).setEnabled(enabled);
		
	}

	/**
	 * Checks if maximum number of watchlists specified by {@link QuotesPageTracker#MAX_PAGE_NUMBER} is not exceeded
	 * @return if {@link QuotesPageTracker#MAX_PAGE_NUMBER} is exceeded
	 */
	public boolean numWatchlistsExceeded() {
		// Example: 4 stored user watchlists plus 7 selected imports give 11, which is over a limit
		// of 10, so a toast is shown and true is returned.
		int cnt = persistedWatchlists();
		if (m_importMultichoiceAdapter != null) {
			cnt += m_importMultichoiceAdapter.numSelected();
		}
		boolean exceeded = cnt > pageNumberLimit();
		if (exceeded) {
			Toast.makeText(m_provider.getActivity(), L.getString(R.string.WATCHLIST_IMPORT_LIMIT_EXCEEDED, Integer.toString(pageNumberLimit())), Toast.LENGTH_SHORT).show();
		}
		return exceeded;
	}

	/**
	 * Number of persisted watchlists that are not predefined
	 * 
	 * @return number of persisted watchlists that are not predefined.
	 */
	private int persistedWatchlists() {
		// Predefined pages don't count toward the limit, and a null page list counts as 0.
		int cnt = 0;
		Vector<QuotePagePersistentItem> persisted = m_userPersistentStorage.quotePages();
		if (persisted != null) {
			for (QuotePagePersistentItem item : persisted) {
				if (!item.predefined()) {
					cnt++;
				}
			}
		}
		return cnt;
	}

	/**
	 * A new progress dialog is built on each call, taking its starting progress from the handler
	 * so a recreated dialog shows the current value. Cancelling it cancels the handler. Ids other
	 * than these two return null.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog retVal = null;
		if (id == SharedDialogId.WATCHLIST_IMPORT_DOWNLOAD_PROGRESS) {
			m_progressDialog = createDownloadProgressDialog();
			m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					WatchlistDownloadProgressHandler.instance().cancel();
				}});
			m_progressDialog.setProgress(WatchlistDownloadProgressHandler.instance().progress());
			retVal = m_progressDialog;
		} else if (id == SharedDialogId.WATCHLIST_IMPORT_AND_SYNC_TRUNCATED) {
			retVal = m_truncatedItemsDialog;
		}
		return retVal;
	}

	public void onPostCreate(Bundle savedInstanceState) {
		// A non-null dialog means onCreateDialog already built the progress dialog, so the handler
		// is pointed at this provider again.
		if (m_progressDialog != null) {
			WatchlistDownloadProgressHandler.instance().provider(m_provider);
		}
	}

	/**
	 * The back key can cancel the dialog but a touch outside it cannot, and the horizontal style
	 * shows the numeric progress.
	 */
	private ProgressDialog createDownloadProgressDialog() {
		ProgressDialog progressDialog = new BaseProgressDialog(m_provider.getActivity());
		progressDialog.setMessage(L.getString(R.string.DOWNLOADING_CLOUD_CONFIGURATION));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * Every lookup is relative to the content view stored in onCreateGuarded.
	 */
	protected View findViewById(int id) {
		return m_contentView.findViewById(id);
	}

	/**
	 * Activity.runOnUiThread runs the task at once when called on the UI thread, and otherwise
	 * posts it there.
	 */
	private void runOnUiThread(Runnable runnable) {
		m_provider.getActivity().runOnUiThread(runnable);
		
	}

}
