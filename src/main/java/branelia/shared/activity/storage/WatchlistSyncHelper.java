/*
 * Keeps the user's watchlists (quote pages) in step with a per-device file in cloud storage.
 * Downloaded XML is parsed into pages, and syncWatchlists compares them with local pages to build
 * SyncModel entries: same-named pages are offered for sync and new pages for import, with per-page
 * contract limits applied. After the user picks entries in the multichoice adapters, merge
 * combines local, synced and imported pages under APPEND or OVERWRITE mode and collects localized
 * truncation messages. Export goes through tryRunExport, which checks several conditions and then
 * uploads generated bytes that leave out predefined pages. onUserLogin sets up storage once from
 * shared and predefined pages.
 */
package branelia.shared.activity.storage;

import amc.persistent.QuotePersistentItem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import build.BuildId;

import connect.Connection;

import control.Control;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import branelia.shared.R;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.FeatureIntroDialog;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.FeatureIntro;
import branelia.shared.persistent.IQuotePageStorage;
import branelia.shared.persistent.IUserPersistentStorage;
import branelia.shared.persistent.QuotePagePersistentItem;
import branelia.shared.persistent.UserPersistentStorage;

import storage.manager.CloudStorageManager;

import utils.ArString;
import utils.BaseDeviceInfo;
import utils.S;
import utils.StringUtils;

/**
 * Holds only static routines and constants; the singleton returned by instance has no fields, so
 * all state lives in the storage objects and in Control.
 */
public final class WatchlistSyncHelper {
	private static final boolean DEBUG = true;

	private static final String CONFIG_FILE_EXTENSION = ".wlist";
	/**
	 * storageFileName maps a device resource id to one of these names, and currentDevice only
	 * yields the tablet or phone ids.
	 */
	private static final String FILE_NAME_DESKTOP = "tws" + CONFIG_FILE_EXTENSION;
	private static final String FILE_NAME_SMARTPHONE = "phone" + CONFIG_FILE_EXTENSION;
	private static final String FILE_NAME_TABLET = "tablet" + CONFIG_FILE_EXTENSION;

	/**
	 * parsePredefinedFormatPages uses these delimiters: semicolon between pages, comma between a
	 * page name and its contracts, and @ between a conid and its exchange.
	 */
	private static final String PREDEFINED_DELIMITER_COMMA = ",";
	private static final String PREDEFINED_DELIMITER_SEMICOLON = ";";
	private static final String PREDEFINED_DELIMITER_AT = "@";
	private static final WatchlistSyncHelper s_instance = new WatchlistSyncHelper();
	
	public static WatchlistSyncHelper instance() {
		return s_instance;
	}
	
	private static Control control() {
		return Control.instance();
	}
	
	/**
	 * merge adds imported pages only while the merged list is below this count, and reports the
	 * rest as skipped.
	 */
	private static int watchlistNumberLimit() {
		return QuotesPageTracker.MAX_PAGE_NUMBER;
	}
	
	/**
	 * Every truncation decision in sync, importItem, append and overwrite is measured against this
	 * per-page contract count.
	 */
	private static int contractNumberLimit() {
		return QuotePage.MAX_QUOTE_ITEMS;
	}

	private WatchlistSyncHelper() {
	}
	
	/**
	 * Wraps the bytes in a stream and runs a SAX reader with a WatchlistXMLContentHandler, which
	 * turns the elements into pages and returns them through result(). Parser and IO exceptions
	 * propagate to the caller.
	 */
	public static Vector<QuotePagePersistentItem> parseWatchlistXml(byte[] bytes) throws Exception {
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// do not resolve external entities of the downloaded content
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		WatchlistXMLContentHandler handler = new WatchlistXMLContentHandler();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(bis));
		return handler.result();
	}

	/**
	 * Indexes old pages by name, so a later duplicate name replaces an earlier one. Each new page
	 * with a matching local page goes to outSync through sync, and every other new page goes to
	 * outImport. Both lists are appended to and never cleared. Example: old {A, B} and new {B, C}
	 * add B to outSync and C to outImport, and A is not reported at all.
	 */
	public static void syncWatchlists(
		int modeId,
		Vector<QuotePagePersistentItem> oldItems,
		Vector<QuotePagePersistentItem> newItems,
		List<SyncModel> outSync,
		List<SyncModel> outImport) {

		Map<String, QuotePagePersistentItem> oldByName = new LinkedHashMap<String, QuotePagePersistentItem>();
		for (QuotePagePersistentItem oldItem : oldItems) {
			oldByName.put(oldItem.pageName(), oldItem);
		}
		
		for (QuotePagePersistentItem newItem : newItems) {
			QuotePagePersistentItem local = oldByName.get(newItem.pageName());
			SyncModel m;
			if (local == null) {
				outImport.add(wrapOverwrite(newItem));
			}
			else {
				m = sync(modeId, local, newItem, contractNumberLimit());
				outSync.add(m);
			}
		}
	}
	
	/**
	 * Treats the page as replacing an empty page, so only its own size is checked against the
	 * limit: 0 plus its contract count.
	 */
	private static SyncModel wrapOverwrite(QuotePagePersistentItem newItem) {
		SyncModel m = new SyncModel(newItem, false, false);
		m = handlePartial(m, 0, m.item().quotes().size(), contractNumberLimit());
		return m;
	}

	/**
	 * Marks the model partial only when the result would pass the limit. Example: limit 50,
	 * curSize 0, toAppend 60 gives partiallyProcessed(50) and total(60); with toAppend 40 the
	 * model is returned unchanged.
	 */
	private static SyncModel handlePartial(SyncModel m, int curSize, int toAppend, int limit) {
		if (curSize + toAppend > limit) {
			m.partiallyProcessed(limit - curSize);
			m.total(toAppend);
		}
		return m;
	}
	
	/**
	 * Sync watchlist with the restrictions applied
	 * @param limit - maximum allowed number of contracts per page.
	 */
	private static SyncModel sync(int modeId, QuotePagePersistentItem local, QuotePagePersistentItem remote, int limit) {
		// modeId is the R.string.OVERWRITE or R.string.APPEND resource value
		SyncModel m;
		// Under OVERWRITE, differing counts (after capping the remote count at the limit) already
		// prove the pages differ. Example: local 10, remote 12, limit 50 compares 10 with 12 and
		// takes this branch, leaving the model enabled.
		if (modeId == R.string.OVERWRITE && 
			local.quotes().size() != Math.min(remote.quotes().size(), limit)) {
			m = wrapOverwrite(remote);
		}
		else if (modeId == R.string.APPEND) {
			// excNum counts remote contracts missing locally. The model is disabled when there is
			// nothing new to add or the local page is already at or above the limit.
			int excNum = numExcessive(local.quotes(), remote.quotes());
			boolean disabled = excNum == 0 || local.quotes().size() >= limit;
			m = new SyncModel(remote, false, disabled);
			
			int numLocal = local.quotes().size();
			int numRemote = remote.quotes().size();
			
			// A full local page can absorb nothing new, so only the contracts already present
			// count as processed. Example: limit 50, local 50, remote 20 with 5 new gives 15 of
			// 20.
			if (numLocal == limit) {
				m.partiallyProcessed(numRemote - excNum);
				m.total(numRemote);
			}
			else if (excNum > 0 && numLocal + excNum > limit) {
				m.partiallyProcessed(limit - numLocal);
				m.total(numRemote);
			}
		}
		else if (modeId == R.string.OVERWRITE) {
			// Reached only for OVERWRITE when the capped counts are equal. match then compares
			// contracts position by position, and an identical page is disabled.
			boolean disabled = match(local, remote, limit);
			m = new SyncModel(remote, false, disabled);
			m = handlePartial(m, 0, remote.quotes().size(), limit);
		}
		else {
			// Callers must pass exactly one of the two mode resource ids; any other value fails
			// here rather than producing a model.
			throw new IllegalArgumentException("Unsupported mode " + modeId);
		}
		return m;
	}
	
	/**
	 * This method is used by APPEND strategy to count contracts of the remote list
	 * that are not present in the local list
	 */
	private static int numExcessive(Vector<QuotePersistentItem> local,
			Vector<QuotePersistentItem> remote) {
		// Scans the whole local list for every remote contract, comparing getConidExch values.
		// Each repeated remote entry counts again. Example: local {1, 2} and remote {2, 3, 3} give
		// 2.
		int num = 0;
		
		for (QuotePersistentItem r : remote) {
			boolean found = false;
			for (QuotePersistentItem l : local) {
				if (S.equals(l.getConidExch(), r.getConidExch())) {
					found = true;
					break;
				}
			}
			
			if (!found) {
				num++;
			}
		}
		
		return num;
	}

	/**
	 * Throws for any id other than the three device resource ids, so callers cannot get a default
	 * file name.
	 */
	public static String storageFileName(int deviceId) {
			final String fileName;
			if (deviceId == R.string.DESKTOP) {
				fileName = FILE_NAME_DESKTOP;
			}
			else if (deviceId == R.string.SMARTPHONE) {
				fileName = FILE_NAME_SMARTPHONE;
			}
			else if (deviceId == R.string.TABLET) {
				fileName = FILE_NAME_TABLET;
			}
			else {
				throw new IllegalArgumentException("Unsupported device type resource id " + deviceId);
			}
			return fileName;
	}
	/**
	 * Reports notDone when there is no user storage. Otherwise it works on a new Vector, so
	 * removing predefined pages here leaves the stored page list untouched.
	 */
	private static final void handleSilentExport(final ResultHandler handler) {
	        final IUserPersistentStorage userStorage = UserPersistentStorage.instance();
	        if (userStorage == null) {
		    handler.notDone();
		} else {
		    Vector<QuotePagePersistentItem> pagesToExport = new Vector<QuotePagePersistentItem>(userStorage.quotePages());
		    
		    // exclude predefined watchlists from export
		    for (Iterator<QuotePagePersistentItem> iter = pagesToExport.iterator(); iter.hasNext(); ) {
			    if (iter.next().predefined()) {
				iter.remove();
			    }
		    }
		    
		    byte[] buff = null;
			try {
				// If generation fails, the method reports notDone and returns before any upload is
				// attempted.
				buff = ConfigFileGenerator.process(pagesToExport);
			} catch (Exception e) {
				S.err("Error generating config file content", e);
				handler.notDone();
				return;
			}
	        // The dirty flag is reset only when the upload completes, so after a failed upload the
	        // pages stay dirty and a later tryRunExport call passes its dirty check again.
	        CloudStorageManager.UploadProgressHandler progressHandler = new CloudStorageManager.UploadProgressHandler() {
			@Override
			protected void onProgressInt(int progress) {
			}
			@Override
			public void onFailureInt(String error) {
			    S.err("Silent watchlist export failed: " + error);
			    if (handler != null) {
				handler.notDone();
			    }
			}
	
			@Override
			protected void onFileUploadCompleted() {
			    userStorage.resetQuotePagesDirty();
			    S.log("Silent watchlist export completed", true);
			    if (handler != null) {
				handler.done();
			    }
			}
		};
	
		CloudStorageManager storageMgr = control().storageManager();
		if (storageMgr != null) {
		    try {
		    	// The file is named after the running device. A synchronous exception from the
		    	// upload call is passed to the same progress handler's onFailure entry, so the
		    	// caller's handler sees one kind of failure report.
		    	storageMgr.uploadFile(storageFileName(currentDevice()), buff, progressHandler);
		    } catch(Exception ex) {
			S.err("Can't sync to S3 Cloud", ex);
			progressHandler.onFailure("Can't sync to S3 Cloud due:" + ex.getMessage());
		    }
		} else {
		    // A missing storage manager is also reported through onFailure instead of being
		    // skipped silently.
		    progressHandler.onFailure("CloudStorageManager is null.");
		}
	    }
	}
	
	/**
	 * After a successful delete, it calls deleteCloudFile(false) on the storage and marks the
	 * pages dirty if they are not already, so the next tryRunExport sees dirty pages. Progress and
	 * failure callbacks do nothing, so a failed delete changes no storage state.
	 */
	private static class ADeleteProgressHandler extends CloudStorageManager.DeleteProgressHandler {
	    
	    private final IUserPersistentStorage m_storage;
	    
	    private ADeleteProgressHandler(IUserPersistentStorage storage) {	
		m_storage = storage;
	    }
	    @Override
	    protected void onFileDeleted() {
		S.log("Phone configuration deleted from the cloud", true);
		m_storage.deleteCloudFile(false);
		if (!m_storage.isQuotePagesDirty(false)) {
		    m_storage.setQuotePagesAsDirty();
		}
	    }
	    @Override
	    protected void onProgressInt(int progress) {
	    }

	    @Override
	    public void onFailureInt(String error) {
	    }
	    
	}
	
	/**
	 * Deletes the file named by currentDevice(), which is the tablet file on tablet builds.
	 * storageManager() is used without a null check; onUserLogin checks it before calling.
	 */
	public static void handleDeleteSmartphoneConfig(final IUserPersistentStorage storage) {
	     S.log("Deleting Phone configuration from the cloud", true);
	     control().storageManager().deleteFile(storageFileName(currentDevice()), new ADeleteProgressHandler(storage));
	 }

	/**
	 * Try to export Quoteboard pages (watchlists).
	 * If passed handler is null, only checks for the condition and attempts to export,
	 * other information is not returned.
	 * If handler is not null and export is not possible due conditions are not
	 * met, corresponding method is called on passed handler
	 * @param isSaveToConfig - passed to the dirty state check of the quote pages
	 * @param handler
	 */
	public static void tryRunExport(boolean isSaveToConfig, ResultHandler handler) {
	        // All conditions must hold: storage manager present, user storage present, pages
	        // dirty, cloud saving enabled, network coverage, login done and an open connection. &&
	        // stops at the first false one, and a null handler simply gets no report.
	        IUserPersistentStorage storage = UserPersistentStorage.instance();

		Connection conn = Control.instance().connection();		
			
		boolean canExport = control().storageManager() != null && storage != null &&	storage.isQuotePagesDirty(isSaveToConfig) &&	
				
	 	storage.saveWatchlistsToCloud() &&	 BaseDeviceInfo.instance().haveCoverage() &&
				SharedFactory.getClient().isLoginDone() && conn != null && conn.isConnected();
			
		
		if (canExport) {
			S.log("Starting user quote storage silent export", true);
			handleSilentExport(handler);
		}
		else {
			if (handler != null) {
			    handler.notDone();
			}
		}
	}

	/**
	 * Starts from local pages keyed by name, keeping their order. Each synced page is combined
	 * with its same-named entry by append or overwrite, and synced pages with no entry are logged
	 * and dropped. Predefined pages are then removed, and imports are added in order until the
	 * page limit is reached. Example: limit 10, 9 pages left after removal, imports X and Y: X is
	 * added (trimmed if needed) and Y is reported as skipped.
	 */
	public static Vector<QuotePagePersistentItem> merge(
			Vector<QuotePagePersistentItem> local,
			Vector<QuotePagePersistentItem> synchronised,
			Vector<QuotePagePersistentItem> imported,
			int modeId,
			List<String> outTruncationInfo) {
		
		Map<String, QuotePagePersistentItem> map = new LinkedHashMap<String, QuotePagePersistentItem>(local.size() + synchronised.size() + imported.size());
		for (QuotePagePersistentItem i : local) {
			map.put(i.pageName(), i);
		}
		
		for (QuotePagePersistentItem i : synchronised) {
			String pageName = i.pageName();
			if (map.containsKey(pageName)) {
				if (modeId == R.string.APPEND) {
					i = append(map.get(pageName), i, outTruncationInfo);
					map.put(pageName, i);
				}
				else if (modeId == R.string.OVERWRITE) {
					i = overwrite(map.get(pageName), i, outTruncationInfo);
					map.put(pageName, i);
				}
				else {
					throw new IllegalArgumentException("Unsupported mode " + modeId);
				}
			}
			else {
				S.warning("Synchronized page " + pageName + " is not present in map");
			}
		}
		
		Vector<QuotePagePersistentItem> merged = new Vector<QuotePagePersistentItem>(map.values());
		
		// exclude predefined watchlists from original list
	    for (Iterator<QuotePagePersistentItem> iter = merged.iterator(); iter.hasNext(); ) {
	    	    QuotePagePersistentItem item = iter.next();
		    if (item.predefined()) {
			    iter.remove();
		    }
	    }
		
		for (QuotePagePersistentItem i : imported) {	
			// The lookup uses the map, not merged, so an import named like a local predefined page
			// removed above is still rejected as a duplicate.
			QuotePagePersistentItem curItem = map.get(i.pageName());
			if (curItem != null) {
				S.warning("Imported key " + i.pageName() + " already present in map");
			}
			else {
				if (merged.size() < watchlistNumberLimit()) {
					i = importItem(i, outTruncationInfo);
					merged.add(i);
				}
				else {
					outTruncationInfo.add(L.getString(R.string.SKIPPED_PAGES_INFO, i.pageName()));
				}
			}
		}
		
		return merged;
	}
	
	/**
	 * Makes changes in imported page respecting the MAX_QUOTE_ITEMS restriction
	 * @return - modified imported item
	 */
	private static QuotePagePersistentItem importItem(QuotePagePersistentItem i,
			List<String> outTruncationInfo) {
		// Keeps the first limit contracts in their original order and builds a fresh page with the
		// same name. Example: 60 contracts with limit 50 keeps 50 and reports 50 of 60.
		Vector<QuotePersistentItem> items = i.quotes();
		if (items.size() > contractNumberLimit()) {
			outTruncationInfo.add(truncatedString(i, contractNumberLimit(), items.size()));
			Vector<QuotePersistentItem> quotes = new Vector<QuotePersistentItem>();
			for (int qiIndex = 0; qiIndex < contractNumberLimit(); qiIndex++) {
				QuotePersistentItem qi = items.get(qiIndex);
				quotes.add(qi);
			}
			i = createItem(i.pageName(), quotes);
		}
		return i;
	}

	/**
	 * Local contracts come first, keyed by getConidExch, so repeated local keys collapse to one
	 * slot. Remote contracts not yet present are appended until the map holds limit entries, and
	 * the rest are counted as truncated. Example: limit 50, local 48, remote 7 with 5 new gives 2
	 * appended and reports 2 of 7.
	 */
	private static QuotePagePersistentItem append(
			QuotePagePersistentItem local,
			QuotePagePersistentItem remote,
			List<String> outTruncationInfo) {
	
		Map<String, QuotePersistentItem> quotes = new LinkedHashMap<String, QuotePersistentItem>();
		for (QuotePersistentItem local_qi : local.quotes()) {
			quotes.put(local_qi.getConidExch(), local_qi);
		}
		
		int truncated = 0;
		int appended = 0;
		for (QuotePersistentItem remote_qi : remote.quotes()) {
			if (quotes.containsKey(remote_qi.getConidExch())) {
				continue;
			}
			if (quotes.size() < contractNumberLimit()) {
				quotes.put(remote_qi.getConidExch(), remote_qi);
				appended++;
			}
			else {
				truncated++;
			}
		}
		
		if (truncated > 0) {
			outTruncationInfo.add(truncatedString(remote, appended, remote.quotes().size()));
		}
		return createItem(remote.pageName(), new Vector<QuotePersistentItem>(quotes.values()));
	}
	
	/**
	 * Takes remote contracts in remote order until the map holds limit distinct keys; a repeated
	 * remote key replaces the earlier value without using a new slot. Local items whose key
	 * survived then replace the remote objects in place, keeping the remote order. Example: remote
	 * 55 distinct, limit 50 gives truncated 5 and reports 50 of 55.
	 */
	private static QuotePagePersistentItem overwrite(
			QuotePagePersistentItem local,
			QuotePagePersistentItem remote,
			List<String> outTruncationInfo) {
		
		Map<String, QuotePersistentItem> quotes = new LinkedHashMap<String, QuotePersistentItem>();

		int truncated = 0;
		for (QuotePersistentItem remote_qi : remote.quotes()) {
			if (quotes.size() < contractNumberLimit()) {
				if (quotes.containsKey(remote_qi.getConidExch())) {
					S.warning("New page " + remote.pageName() + " contains multiple entries with same conidex " + remote_qi.getConidExch());
				}
				quotes.put(remote_qi.getConidExch(), remote_qi);
			}
			else {
				truncated++;
			}
		}
		
		for (QuotePersistentItem local_qi : local.quotes()) {
			if (quotes.containsKey(local_qi.getConidExch())) {
				quotes.put(local_qi.getConidExch(), local_qi);
			}
		}
		
		if (truncated > 0) {
			outTruncationInfo.add(truncatedString(remote, remote.quotes().size() - truncated, remote.quotes().size()));
		}
		return createItem(local.pageName(), new Vector<QuotePersistentItem>(quotes.values()));
	}

	private static QuotePagePersistentItem createItem(String pageName,
			Vector<QuotePersistentItem> quotes) {
		
		// Always builds a new page object from the name and contract list instead of changing
		// either input page.
		QuotePagePersistentItem pi = new QuotePagePersistentItem(new QuotePage(pageName, false, false));	
		pi.quotes(quotes);
		return pi;
	}
	
	/**
	 * Fills the localized message with the page name, the kept count and the total count, in that
	 * order.
	 */
	private static String truncatedString(QuotePagePersistentItem page, int imported, int total) {
		return L.getString(R.string.TRUNCATED_CONTRACTS_INFO, page.pageName(), Integer.toString(imported), Integer.toString(total));		
	}

	/**
	 * Extracts currently selected pages from adapters.
	 * An adapter that is null is skipped.
	 */
	public static List<String> extractSelectedNames(
			WatchlistMultichoiceAdapter adapter1,
			WatchlistMultichoiceAdapter adapter2) {
		// Names from adapter1 come before those from adapter2, and each adapter keeps its own
		// model order.
		List<String> result = new ArrayList<>();
		selectedPageNames(adapter1, result);
		selectedPageNames(adapter2, result);
		return result;
	}
	
	private static void selectedPageNames(WatchlistMultichoiceAdapter adapter, List<String> result) {
		if (adapter == null) return;
		for (SyncModel e : adapter.modelList()) {
			if (e.selected()) {
				result.add(e.item().pageName());
			}
		}
	}
	
	/**
	 * Generates boolean array corresponding to passed list of models.
	 * states[i] is true when the page is disabled or its name is present in selectedNames;
	 * all states are false when selectedNames is null.
	 * Used to restore watchlist selection in sync/import dialog window. Disabled watchlists
	 * also appear as selected in the list.
	 */
	public static boolean[] restoreSelection(
			List<String> selectedNames,
			List<SyncModel> models) {
		
		// Example: models [A disabled, B, C] with selectedNames [C] give [true, false, true]. With
		// null names, every entry is false, disabled ones included.
		boolean[] states = new boolean[models.size()];
		if (selectedNames != null) {
			for (int i = 0; i < models.size(); i++) {
				SyncModel m = models.get(i);
				if (m.disabled() || selectedNames.contains(m.item().pageName())) {
					states[i] = true;
				}
			}

		}
		return states;
	}
	
	/**
	 * Collects pages from the adapters
	 * An adapter that is null is skipped.
	 */
	public static Vector<QuotePagePersistentItem> extractAdapterWatchlists(
			WatchlistMultichoiceAdapter adapter1,
			WatchlistMultichoiceAdapter adapter2) {
		Vector<QuotePagePersistentItem> watchlists = new Vector<QuotePagePersistentItem>();
		// With checked false, every model's page is collected whatever its selection or disabled
		// state.
		extractFromAdapter(adapter1, watchlists, false);
		extractFromAdapter(adapter2, watchlists, false);
		return watchlists;
	}
	
	public static void extractFromAdapter(WatchlistMultichoiceAdapter adapter, Vector<QuotePagePersistentItem> pages, boolean checked) {
		if (adapter != null) {
			for (SyncModel e : adapter.modelList()) {
				// With checked true, only pages that are both enabled and selected are added.
				if (!checked || (!e.disabled() && e.selected())) {
					pages.add(e.item());
				}
			}
		}
	}

	/**
	 * Returns either singleton user specific persistent storage or shared persistent storage
	 * if user specific storage is not available
	 */
	public static IQuotePageStorage currentStorage() {
		// User storage is preferred. The shared store from SharedFactory is used only when no user
		// storage instance exists.
		IQuotePageStorage storage = UserPersistentStorage.instance();
		
		if (storage == null) {
			storage = SharedFactory.getPersistentStorage();
		}
		return storage;
	}

	// ======================================================== 
	// Supporting routines

	private static boolean match(QuotePagePersistentItem left, QuotePagePersistentItem right, Integer limit) {
		// Two null pages match and one null page does not. A non-null limit caps both counts
		// before comparing, and contracts are compared position by position, so the same contracts
		// in a different order do not match. Example: limit 50 with sizes 60 and 55 compares only
		// the first 50. joinWatchlists passes null to compare the full lists.
		if (left == null && right == null) {
			return true;
		}

		if (left == null || right == null) {	
			return false;
		}
		
		Vector<QuotePersistentItem> vLeft = left.quotes();
		Vector<QuotePersistentItem> vRight = right.quotes();
		int qcl = vLeft.size();
		int qcr = vRight.size();
		if (limit != null) {
			qcl = Math.min(limit, qcl);
			qcr = Math.min(limit, qcr);
		}
		
		if (qcl != qcr) {
			return false;
		}
		
		for (int i = 0; i < qcl; i++) {
			QuotePersistentItem l = vLeft.get(i);
			QuotePersistentItem r = vRight.get(i);
			if (!S.equals(l.getConidExch(), r.getConidExch())) {
				return false;
			}
		}
		
		return true;
	}

	public static Dialog createWatchlistImportAndSyncDialog(final Activity activity,int dlgId) {	
		// One dialog serves two ids: the new-feature intro uses the intro body and "try it" label,
		// and any other id uses the plain body and "yes".
		final boolean featuresIntro = SharedDialogId.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE == dlgId;
		int bodyMessageResId = featuresIntro  ? R.string.WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE_BODY : R.string.WATCHLIST_IMPORT_AND_SYNC_BODY;
		int positiveButtonStringResId = featuresIntro ?  R.string.TRY_IT : R.string.YES;
		final FeatureIntroDialog dialog = new FeatureIntroDialog(activity, dlgId, false, false, L.getString(R.string.WATCHLIST_IMPORT));
		dialog.setOkButtonBlueBackGround();
		dialog.setMessage(L.getString(bodyMessageResId));
		dialog.setPositiveButton(L.getString(positiveButtonStringResId), new Runnable() {
			@Override
			public void run() {				
				dialog.dismiss();
				// Tablet builds trigger import through the main tab provider, while other builds
				// open the watchlist sync activity.
				if (BuildId.IS_TABLET) {
					SharedFactory.getTabMainProvider(activity).clickImport();
				}
				else {
					activity.startActivity(new Intent(activity, SharedFactory.getClassProvider().getWatchlistSyncActivity()));
				}
			}
		} );
		final boolean finalNewFeature = featuresIntro;
		dialog.setNegativeButton(L.getString(R.string.NO_THANKS), new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				//if featuresIntro == true this is a new feature, 
				//and if the user press "No thanks" we don't want to show it again 
				// so we mark the feature as seen. 
				if (finalNewFeature)
				    FeatureIntro.SYNC_WATCHLIST_REMIND.markShown();

			}
		} );

		dialog.setNeutralButton(L.getString(R.string.REMIND_ME), new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				// The reminder is scheduled only for the plain dialog; the intro flavor's neutral
				// button just closes it.
				if (!finalNewFeature)
				    FeatureIntro.SYNC_WATCHLIST_REMIND.showLater();
			}
		} );

		return dialog;
	}

	private static boolean allowUserSpecificConfig() {
		return true;
	}

	/**
	 * Handles the transition between shared watchlist storage and user storage
	 * on user login.
	 */
	public static void onUserLogin() {
		IQuotePageStorage storage = currentStorage();
		if (storage.userSpecific() && !allowUserSpecificConfig() && !storage.initialized()) {
			// reset user specific pages config back to shared
			UserPersistentStorage.reset();
		}

		// processes 1 time situation when pages were not saved previously
		final IQuotePageStorage currentStorage = currentStorage();
		// First-time setup for this storage. The page set saved here also includes predefined
		// pages parsed from Control.
		if (!currentStorage.initialized()) {
			
			Vector<QuotePagePersistentItem> sharedWatchlists = SharedFactory.getPersistentStorage().quotePages();// shared storage
			if (currentStorage.userSpecific()) {
				// user watchlists should be deep-copy of shared ones
				sharedWatchlists = QuotePagePersistentItem.parsePages(QuotePagePersistentItem.encodePages(sharedWatchlists));
			} else {
				// Shared storage starts from predefined pages only, because joinWatchlists returns
				// them unchanged when given null.
				sharedWatchlists = null;
			}
			
			Vector<QuotePagePersistentItem> predefinedWatchlists = parsePredefinedFormatPages(control().predefinedContracts());
			Runnable onSaveListener = new Runnable() {
				@Override
				public void run() {
					currentStorage.markInitialized();
				}
			};
			// markInitialized runs only in the save callback, so a save that never completes
			// leaves the storage uninitialized and this branch runs again at the next login.
			currentStorage.saveQuotePages(joinWatchlists(sharedWatchlists, predefinedWatchlists), onSaveListener);
			if(currentStorage.userSpecific()) {
				// mark that user watchlist config is migrated
				Config.INSTANCE.setUseUserSpecificWatchlists();
				S.log("User watchlists config migrated to specific file", true);
			} else {
				S.log("Watchlists SHARED config initialized", true);
			}
		} else {
			if (currentStorage.userSpecific()) {
				IUserPersistentStorage userStorage = UserPersistentStorage.instance();
				// An already initialized user storage deletes its cloud file when a delete is
				// requested and cloud saving is off.
				if (control().storageManager() != null && userStorage.deleteCloudFile() && !userStorage.saveWatchlistsToCloud()) {
			    		handleDeleteSmartphoneConfig(userStorage);
			    	}
			}
		}
	}

	/**
	 * Returns the shared pages themselves, renamed and flagged in place; predefined pages are used
	 * only as a lookup and are never added. In the user-specific case the changes apply to the
	 * copies made in onUserLogin.
	 */
	private static Vector<QuotePagePersistentItem> joinWatchlists(
		Vector<QuotePagePersistentItem> sharedWatchlists,
		Vector<QuotePagePersistentItem> predefinedWatchlists) {

		if (sharedWatchlists == null || sharedWatchlists.isEmpty()) {
			return predefinedWatchlists;
		}

		// make sure there are no duplicate names
		Set<String> exists = new HashSet<String>(sharedWatchlists.size());

		Map<String, QuotePagePersistentItem> predefinedMap = new HashMap<String, QuotePagePersistentItem>();		
		for(QuotePagePersistentItem predefined : predefinedWatchlists) {
			predefinedMap.put(predefined.pageName(), predefined);
		}
		
		for(QuotePagePersistentItem shared : sharedWatchlists) {
			String name = shared.pageName();
			int counter = 1;
			String testName = name;
			// Repeated names get a counter suffix. Example: [A, A, A] becomes A, A (1), A (2), and
			// the renamed pages are flagged as name-edited and skip the predefined lookup.
			while(exists.contains(testName)) {
				testName = name + " (" + counter + ")";
				counter++;
			}
			if (!S.equals(name, testName)) {
				// renamed, custom
				shared.pageName(testName);
				shared.nameEdited(true);
			} else {
				// search for predefined matching watchlist
				QuotePagePersistentItem predefined = predefinedMap.get(shared.pageName());
				// A page keeps the predefined flag only when a predefined page of the same name
				// holds exactly the same contracts in the same order.
				if (predefined != null && match(shared, predefined, null)) {
					// predefined watchlist has the same contracts as shared - preserve predefined only flag
					shared.predefined(true);
				}
			}
			exists.add(testName);
		}
		return sharedWatchlists;
	}

	private static Vector<QuotePagePersistentItem> parsePredefinedFormatPages(String s) {
		Vector<QuotePagePersistentItem> predefinedPages = new Vector<QuotePagePersistentItem>();
		// Expected input is pages separated by semicolons, each a comma list whose first token is
		// the name with its first character dropped. Example: the page token "#Tech,123@EX,456"
		// gives page Tech with (123, EX) and (456, no exchange). A non-numeric conid makes
		// Integer.parseInt throw out of this method.
		if (s != null) {
			ArString pages = StringUtils.stringSplit(s, PREDEFINED_DELIMITER_SEMICOLON);
			for (int i = 0; i < pages.size(); i++) {
				String page = pages.getString(i);
				ArString contracts = StringUtils.stringSplit(page, PREDEFINED_DELIMITER_COMMA);
				String pageName = contracts.getString(0);
				QuotePage quotePage = new QuotePage(pageName.substring(1), false, false);			
				for (int j = 1; j < contracts.size(); j++) {
					String conidEx = contracts.getString(j);
					int separatorIndex = conidEx.indexOf(PREDEFINED_DELIMITER_AT);
					final int conId = Integer.parseInt(separatorIndex == -1 ? conidEx : conidEx.substring(0,separatorIndex));
					final String exchange = separatorIndex == -1? null : conidEx.substring(separatorIndex + 1);
					QuotePersistentItem qi = new QuotePersistentItem(conId, exchange);
					quotePage.addQuote(qi);
				}
				// On tablets, the Thumbnail page is not returned as a watchlist. Its contracts are
				// stored reversed as thumbnails, and only when none are stored yet.
				if (BuildId.IS_TABLET && S.equals(quotePage.name(), "Thumbnail")) {
					if (!SharedFactory.getPersistentStorage().hasThumbnails()) {
						Vector<QuotePersistentItem> items = quotePage.quoteItems();
						// thumbnails are saved in reversed order
						Collections.reverse(items);
						SharedFactory.getPersistentStorage().saveThumbnails(items);
					} 			
				} else {
					QuotePagePersistentItem pageItem = new QuotePagePersistentItem(quotePage);
					pageItem.predefined(true);
					predefinedPages.add(pageItem);
				}
			}
		}
		return predefinedPages;
	}
	

	/**
	 * Returns only the tablet or smartphone id, so exports and deletes never use the desktop file
	 * name.
	 */
	public static int currentDevice() {
		return BuildId.IS_TABLET ? R.string.TABLET : R.string.SMARTPHONE;
	}
}
