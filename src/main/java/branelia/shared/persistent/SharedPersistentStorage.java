/*
 * Keeps the client's persistent state: quote pages, table layouts, hidden messages and dialogs,
 * market data availability flags, per-host SSL status, ad and loading-screen images, and a
 * read-only access key. Most sections are encoded strings in one PreferencesWrapper store, each
 * under its own string id. The constructor loads every section except feature intros, and the save
 * methods encode them back. Images and the access key are plain files under the app's files
 * directory, and a primary flag chooses between the primary and secondary ad locations. A subclass
 * registers the shared instance through instance(v); destroy() drops it.
 */
package branelia.shared.persistent;

import amc.persistent.QuotePersistentItem;

import android.content.Context;

import auth2.AuthenticationHandler;

import build.BuildId;

import connect.ConmanSslChecker;

import control.Control;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import persistent.AbstractConfigMap;
import persistent.IDecodable;
import persistent.IEncodable;

import branelia.shared.torvenia.AAdImage;
import branelia.shared.app.AWorker;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.ui.table.BaseLayoutManager;

import utils.BaseDeviceInfo;
import utils.Log;
import utils.S;
import utils.StringUtils;

/**
 * Abstract, so a concrete subclass builds it and must register itself with instance(v) before
 * instance() returns anything.
 */
public abstract class SharedPersistentStorage implements IPersistentStorage {

	/**
	 * Stays null until a subclass registers, and becomes null again after destroy().
	 */
	private static SharedPersistentStorage s_instance;

	/**
	 * Each storage name has a tablet and a phone form, chosen by BuildId.IS_TABLET, so the two
	 * build variants use separate preference stores and directories.
	 */
	protected static final String PERSISTANCE_STORAGE = BuildId.IS_TABLET
			? "branelia.tab.app.persistance.storage"
			: "branelia.app.persistance.storage";

	/**
	 * Serves two purposes: it is a preferences key for the ad config string and the name of the
	 * directory under the files dir that holds the ad image files.
	 */
	protected static final String ADS_STORAGE = BuildId.IS_TABLET
			? "branelia.tab.app.ads_storage" : "branelia.app.ads_storage";

	protected static final String ADS_STORAGE_SECONDARY = BuildId.IS_TABLET
			? "branelia.tab.app.ads_storage_secondary" : "branelia.app.ads_storage_secondary";

	protected static final String LOADING_STORAGE = BuildId.IS_TABLET
			? "branelia.tab.app.loading" : "branelia.app.loading";

	protected static final String LOADING_STORAGE_SECONDARY = BuildId.IS_TABLET
			? "branelia.tab.app.loading_secondary" : "branelia.app.loading_secondary";

	/**
	 * Legacy loading-screen locations; checkObsoleteImageFiles moves data out of them and
	 * loadingImage falls back to them.
	 */
	protected static final String LOADING_STORAGE_OLD = BuildId.IS_TABLET
			? "branelia.tab.app.loading_storage" : "branelia.app.loading_storage";

	protected static final String LOADING_STORAGE_SECONDARY_OLD = BuildId.IS_TABLET
			? "branelia.tab.app.loading_storage_secondary" : "branelia.app.loading_storage_secondary";

	protected static final int ADS_CONFIG_ID = 1;

	protected static final String MSG_STORAGE_ID = "messages";
	protected static final String DLG_STORAGE_ID = "dialogs";
	protected static final String DATA_AVAILABILITY_STORAGE_ID = "data_availability";
    protected static final String CONMAN_SSL_STORAGE_ID = "conman_ssl";
    protected static final String QUOTES_STORAGE_ID = "quotes";
	protected static final String LAYOUTS_ID = "layouts";

	/**
	 * File name, under the app files dir, of the stored read-only access key bytes.
	 */
	protected static final String RAW_DATA = "raw_data";

	public static final String THUMBNAIL_STORAGE_ID = "Thumbnail";
	protected static final String FEATURE_INTRO_ID = "feature_intro";

	/**
	 * Read-only access key bytes; null when the file was missing at startup or the key was
	 * cleared.
	 */
	private byte[] m_pst;

	private final FeatureIntroStorage      m_featureIntroStorage = FeatureIntroStorage.instance();
	/**
	 * Replaced rather than mutated by the saveQuotePages overloads, so earlier references to the
	 * old vector stop reflecting saves.
	 */
	protected Vector<QuotePagePersistentItem> m_quotePages = new Vector<QuotePagePersistentItem>();
	/**
	 * Cache of combo leg items keyed by the leg's conid string; emptied only by clearCache.
	 */
	private final Map<String, QuotePersistentItem> m_comboLegsItems = new HashMap<String, QuotePersistentItem>();
	/**
	 * Both config maps hold string values through STRING_PARSER and are persisted under
	 * MSG_STORAGE_ID and DLG_STORAGE_ID.
	 */
	private final AbstractConfigMap m_messages =
			new AbstractConfigMap() { @Override protected IParser getParser() { return STRING_PARSER; } };
	private final AbstractConfigMap m_dialogs =
			new AbstractConfigMap() { @Override protected IParser getParser() { return STRING_PARSER; } };
	private final DataAvailabilityStorage   m_dataAvailabilityStorage = new DataAvailabilityStorage();
	private final ConmanSslStatusStorage    m_conmanSslStorage = new ConmanSslStatusStorage();
	private final Context m_appContext;
	protected final PreferencesWrapper m_persistanceStorage;

	/**
	 * Config.init and the preferences wrapper must exist before the init calls, because initEmail
	 * uses Config and the other loaders read m_persistanceStorage. Feature intros are not loaded
	 * here; initFeatureIntro must be called separately.
	 */
	protected SharedPersistentStorage(Context appContext) throws Exception {
		m_appContext = appContext;
		Config.init(m_appContext);
		m_persistanceStorage = new PreferencesWrapper(PERSISTANCE_STORAGE, m_appContext);
		initReadOnlyAccessKey();
		initQuotePages();
		initMessages();
		initDialogs();
		initDataAvailability();
		initEmail();
		initConmanSsl();
		initLayouts();
	}

    /**
     * Returns null before a subclass registers an instance and after destroy().
     */
    public static IPersistentStorage instance() {
		return s_instance;
	}

	@Override
	public Vector<QuotePagePersistentItem> quotePages() {
		// Returns the live vector, so changes made by the caller change the stored state directly.
		return m_quotePages; // see initQuotePages
	}

	@Override
	public AbstractConfigMap getHiddenDialogs() { return m_dialogs; }

	@Override
	public AbstractConfigMap getHiddenMessages() { return m_messages; }

	@Override
	public byte[] readOnlyAccessKey() {
		return m_pst;
	}

	@Override
	public boolean userSpecific() {
		return false;
	}

	protected static void instance(SharedPersistentStorage v) {
		s_instance = v;
	}

	public static void destroy() {
		s_instance = null;
	}

	/**
	 * A missing file is an expected case: it is logged and leaves m_pst null. Any other read error
	 * is also only logged.
	 */
	private void initReadOnlyAccessKey() {
		try {
			File f = new File(m_appContext.getFilesDir().getAbsolutePath() + '/' + RAW_DATA);
			m_pst = readBinaryFile(f);
		} catch (FileNotFoundException e) {
			S.log("raw_data file not found.", true);
		} catch (IOException e) {
			S.err("Failed to init " + RAW_DATA, e);
		}
	}

	/**
	 * Creates an e-mail only when Config has none, so it runs once per install. Any exception,
	 * such as a refused phone-info request, is logged as a warning and not rethrown.
	 */
	private void initEmail() {
		try {
			if (Config.INSTANCE.email() == null) {
				Config.INSTANCE.email(BaseDeviceInfo.instance().composePhoneEmail());
				S.log(StringUtils.concatAll("Generated e-mail: ", Config.INSTANCE.email()), true);
			}
		} catch (Exception e) {
			S.warning(StringUtils.concatAll("Phone info denied: ", e));
		}
	}

    @Override
    public void initLayouts() {
	    // The reset comes before parsing, so when storage is empty no layouts from an earlier load
	    // survive.
	    BaseLayoutManager.reset();
		String content = m_persistanceStorage.getStr(LAYOUTS_ID);
		if (!S.isNull(content))
			BaseLayoutManager.parseLayouts(content);
		else
			S.log("'" + LAYOUTS_ID + "' storage is empty", true);
    }

	@Override
    public void saveLayouts() {
	    String toWrite = BaseLayoutManager.instance().saveLayouts();
	    // Empty output is not written, so the previously stored layouts remain in that case.
	    if( S.isNotNull(toWrite) ) {
		    m_persistanceStorage.put( LAYOUTS_ID, toWrite);
	    }
    }

    private void initQuotePages() {
		// Cleared first so a repeated load does not append duplicate pages.
		m_quotePages.removeAllElements();
		String content = m_persistanceStorage.getStr(QUOTES_STORAGE_ID);
		if (!S.isNull(content)) {
			Vector<QuotePagePersistentItem> pages = QuotePagePersistentItem.parsePages(content);
			m_quotePages.addAll(pages);
		}
		else
			S.log("'" + QUOTES_STORAGE_ID + "' storage is empty", true);

	}

	@Override
	public void saveQuotePages(Vector<QuotePagePersistentItem> quotePages) {
		// Runs synchronously and keeps the caller's vector itself as the current pages. The pages
		// are written only when the encoded string is non-empty.
		m_quotePages = quotePages;
		String toWrite = QuotePagePersistentItem.encodePages(quotePages);
			if( S.isNotNull(toWrite) ) {
				m_persistanceStorage.put( QUOTES_STORAGE_ID, toWrite);
			}
        }

	@Override
	public void saveQuotePages(Vector<QuotePagePersistentItem> quotePages, final Runnable onSaveListener) {
		// Each page is copied on the calling thread, so edits the caller makes after this call
		// cannot reach the background encoding.
		final Vector<QuotePagePersistentItem> itemsCopy = new Vector<>();
		for (QuotePagePersistentItem quotePagePersistentItem : quotePages)
			itemsCopy.add(new QuotePagePersistentItem(quotePagePersistentItem));
		AWorker.instance().addTask(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread: it swaps in the copies, writes them when the encoding
				// is non-empty, then calls the listener on that same thread. The listener runs
				// even when nothing was written.
				m_quotePages = itemsCopy;
				String toWrite = QuotePagePersistentItem.encodePages(itemsCopy);
				if (S.isNotNull(toWrite))
					m_persistanceStorage.put(QUOTES_STORAGE_ID, toWrite);
				if (onSaveListener != null) onSaveListener.run();
			}
		});
	}

	@Override
    public boolean checkObsoleteImageFiles(ArrayList<AAdImage> images, boolean primary) {
		String adsStorage = primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY;
        boolean ret = false;
        try {
	        File storageDir = getStorageDir(m_appContext, adsStorage);

	        String oldStorage;
	        oldStorage = primary ? LOADING_STORAGE_OLD : LOADING_STORAGE_SECONDARY_OLD;
	        // forseMkDirs is false so that checking the legacy location never creates an empty
	        // legacy directory.
	        File loading = new File(getStorageDir(m_appContext, oldStorage, false),  "loadscreen.jpg");
	        if( loading.exists() ) {
	        	loading.renameTo(new File( storageDir, "loadscreen.jpg"));
		        moveSetting(oldStorage, primary ? LOADING_STORAGE : LOADING_STORAGE_SECONDARY);
	        	ret = true;
	        }

	        int nextId = 1;
            for( AAdImage image: images ) {
            	// The pre-increment from 1 makes the first file name "2". With three images, files
            	// 2, 3 and 4 are renamed to each image's name in list order.
            	String key = Integer.toString( ++nextId);
            	File f = new File( storageDir, key);
           		if( f.exists() ) {
           			f.renameTo(new File( storageDir, image.name()));
           		}
            }
        }
        catch(Exception e) {
			S.err("Can't rename ads: ", e);
        }
        return ret;
    }

	/**
	 * Copies only a non-empty value and then removes the old key. When the value is empty, neither
	 * key changes.
	 */
	private void moveSetting(String oldKey, String newKey) {
		String value = m_persistanceStorage.getStr(oldKey);
		if (S.isNotNull(value)) {
			m_persistanceStorage.put(newKey, value);
			m_persistanceStorage.remove(oldKey);
		}
	}

	/**
	 * White-labeled and standalone builds get no loading image. Otherwise it tries the ads
	 * directory first, and on a null result or a logged IOException it tries the legacy directory.
	 */
	public static byte[] loadingImage( Context context, boolean primary) {
		if( Control.whiteLabeled() || Control.standaloneProbLab() )  return null;

		String adsStorage = primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY;

		byte[] ret = null;
		try {
			ret = loadImage( context, "loadscreen.jpg", adsStorage);
		} catch (IOException e) {
			S.err( "error loading LOADSCREEN image: " + e, e);
		}
		if( ret == null ) {
			String oldStorage;
			oldStorage = primary ? LOADING_STORAGE_OLD : LOADING_STORAGE_SECONDARY_OLD;
			try {
				ret = loadImage(context, "loadscreen.jpg", oldStorage);
			} catch (IOException e) {
				S.err("error loading LOADSCREEN image: " + e, e);
			}
		}
		return ret;
	}

	@Override
    public byte[] loadImage(String key, boolean primary) {
		String adsStorage = primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY;

		byte[] ret = null;
		try {
			ret = loadImage( m_appContext, key, adsStorage);
		} catch (IOException e) {
			S.err( "error loading image: " + e, e);
		}
		return ret;
	}

	/**
	 * Returns null when the file is absent. Looking up the directory creates it if needed, so an
	 * IOException can come from mkdirs as well as from reading.
	 */
	private static byte[] loadImage(Context context, String key, String storageName) throws IOException {
		File imagesDir = getStorageDir( context, storageName);
		File imageFile = new File( imagesDir, key);
		return imageFile.exists() ? readBinaryFile(imageFile) : null;
	}

	/**
	 * Reads in 128-byte chunks until read returns -1. The stream is closed in finally, even when a
	 * read throws.
	 */
	private static byte[] readBinaryFile(File imageFile) throws IOException {
		FileInputStream is = new FileInputStream(imageFile);
		try {
			ByteArrayOutputStream array = new ByteArrayOutputStream();
			byte[] buf = new byte[128];
			while (true) {
				int readed = is.read( buf);
				if( readed == -1) break;
				array.write( buf, 0, readed);
			}
			return array.toByteArray();
		} finally {
			is.close();
		}
    }

	/**
	 * Loads files named "2", "3" and so on, stopping at the first missing one. With files 2, 3 and
	 * 5 it returns two images. Any exception empties the result, so the caller gets either every
	 * image in the run or none.
	 */
	public Vector<byte[]> adsImages(boolean primary) {
		String adsStorage = primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY;
		Vector<byte[]> res = new Vector<byte[]>();
		int nextId = 1;
		while( true ) {
			try {
				String key = Integer.toString( ++nextId);
				byte[] bytes = loadImage( m_appContext, key, adsStorage);
				if( bytes != null) {
					res.add( bytes);
					continue;
				}
			} catch( Exception e) {
				res.removeAllElements();
				S.err("Can't load ads: ", e);
			}
			break;
		}
		return res;
	}

	@Override
	public String getAdsConfig(boolean primary) {
		// S.notNull wraps the stored value before the emptiness check. An empty result is only
		// logged, and callers receive it to build a new config.
		String adsConfig = S.notNull( m_persistanceStorage.getStr(primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY));
		if( S.isNull( adsConfig) ) S.log( "Creating new config", true);
		return adsConfig;
	}

	@Override
    public String getLoadingConfig(boolean primary) {
		return S.notNull( m_persistanceStorage.getStr(primary ? LOADING_STORAGE : LOADING_STORAGE_SECONDARY));
    }

	@Override
	public void saveAdConfig(boolean primary, String imgConfig) {
		String adsStorage = primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY;
		m_persistanceStorage.put(adsStorage, imgConfig);
    }

	@Override
	public void saveImage(String key, AAdImage image, boolean primary) {
		saveImage(key, image, primary ? ADS_STORAGE : ADS_STORAGE_SECONDARY);
	}

	/**
	 * Write errors are logged and not rethrown, so the caller cannot tell whether the image was
	 * saved.
	 */
	private void saveImage(String key, AAdImage image, String storageName) {
        try {
	        File storageDir = getStorageDir(m_appContext, storageName);
            File imageFile = new File( storageDir, key);
            writeBinaryData(image.data(), imageFile);
        }
        catch (IOException e) {
            S.err("Error saving image: key="  + key + ": " + e, e);
        }
    }

    /**
     * The stream is closed in finally, so a failed write does not leak the file handle.
     */
    private void writeBinaryData(byte[] data, File file) throws FileNotFoundException, IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write( data);
            out.flush();
        }
        finally {
            out.close();
        }
    }

    private static File getStorageDir(Context context, String storageName) throws IOException {
    	return getStorageDir( context, storageName, true);
    }

    /**
     * mkdirs is attempted only when forseMkDirs is true and the directory is absent. If it fails,
     * an IOException is thrown. When forseMkDirs is false, the returned File may not exist.
     */
    private static File getStorageDir(Context context, String storageName, boolean forseMkDirs) throws IOException {
        File dir = context.getFilesDir();
        File storageDir = new File( dir, storageName);
        if( !storageDir.exists() && forseMkDirs) {
            boolean mkdirs = storageDir.mkdirs();
            if( !mkdirs) {
                throw new IOException("unable to create storage dir: " + dir.getCanonicalPath());
            }
        }
        return storageDir;
    }

	private void initDataAvailability() {
		loadSingleEncodable(m_dataAvailabilityStorage, DATA_AVAILABILITY_STORAGE_ID);
	}

	@Override
	public void saveDataAvailability() {
		saveSingleEncodable(m_dataAvailabilityStorage, DATA_AVAILABILITY_STORAGE_ID);
	}

	@Override
	public void addDataAvailability(String secType, String exchange, boolean allowed) {
		m_dataAvailabilityStorage.addItem(new DataAvailabilityPersistentItem(secType, exchange, allowed));
	}

	@Override
	public boolean checkDataAvailability(String secType, String exchange) {
		DataAvailabilityPersistentItem item = findDataAvailability( secType, exchange);
		// A pair that was never recorded counts as not allowed.
		return item != null ? item.allowed() : false;
	}

	@Override
	public DataAvailabilityPersistentItem findDataAvailability( String secType, String exchange) {
		return m_dataAvailabilityStorage.findItem( secType, exchange);
	}

	private void initMessages() {
		loadSingleEncodable(m_messages, MSG_STORAGE_ID);
	}

	private void initDialogs() {
		loadSingleEncodable(m_dialogs, DLG_STORAGE_ID);
	}

	@Override
	public void saveHiddenDialogs() { saveSingleEncodable(m_dialogs, DLG_STORAGE_ID); }

	@Override
	public void saveHiddenMessages() { saveSingleEncodable(m_messages, MSG_STORAGE_ID); }

	@Override
	public void resetSuppressedMessages() {
		try {
			m_messages.clear();
			m_dialogs.clear();
			saveHiddenMessages();
			saveHiddenDialogs();

			IClient client = SharedFactory.getClient();
			if (client != null) {
				client.onResetSuppressedMessages();
			}
		} catch (Exception ex) {
			Log.errorDetails(ex);
		}
	}

	@Override
	public void clearDelayedMdSettings() {
		// Clears only the in-memory data; it stays on disk until saveDataAvailability is called.
		m_dataAvailabilityStorage.clear();
	}

	@Override
	public boolean readOnlyAccessEnabled() {
		return S.isNotNull(Config.INSTANCE.readOnlyUser());
	}

	@Override
	public void clearReadOnlyAccessKey() {
		boolean result = false;
		if (m_pst != null) {
			m_pst = null;
			result = m_appContext.deleteFile(RAW_DATA);
		}
		S.log("Permanent cleared:" + result, true);
	}

	@Override
	public void readOnlyAccessKey(String userName, byte[] pst) throws InvalidParameterException {
		if (S.isNull(userName) || pst == null || pst.length == 0) {
			S.err("Failed to save permanent for " + userName);
			clearReadOnlyAccessKey();
			throw new InvalidParameterException();
		}

		if (!Arrays.equals(m_pst, pst)) {
			// The in-memory key is set before the write, so it changes even when writing the file
			// fails. The user name is stored only after a successful write.
			m_pst = pst;
			FileOutputStream out = null;
			try {
				out = m_appContext.openFileOutput(RAW_DATA, Context.MODE_PRIVATE);
				out.write(pst);
				out.flush();
				S.log("Permanent saved", true);
				// The key length is logged only when the authentication secrets flag allows it.
				if (AuthenticationHandler.logAuthSecrets())
					S.log("Permanent saved, length:" + pst.length, true);
				Config.INSTANCE.readOnlyUser(userName);
			} catch (IOException e) {
				S.err("Failed to save " + RAW_DATA, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e1) {}
				}
			}
		}
	}

	@Override
	public void disableReadOnlyAccess() {
		clearReadOnlyAccessKey();
		Config.INSTANCE.readOnlyUser(null);
	}

	protected void saveSingleEncodable(IEncodable encodable, String storageId) {
		saveSingleEncodable(encodable.encode(), storageId);
	}

	protected void saveSingleEncodable(String encodedStr, String storageId) {
		m_persistanceStorage.put(storageId, encodedStr);
	}

	/**
	 * Decodes only non-empty stored content. An empty store leaves the target object in its
	 * default state and logs the fact.
	 */
	protected void loadSingleEncodable(IDecodable encodable, String storageId) {
		String content = m_persistanceStorage.getStr(storageId);
		if (!S.isNotNull(content)) {
			S.log("'" + storageId + "' storage is empty", true);
		} else {
			encodable.decode(m_persistanceStorage.getStr(storageId));
		}
	}

	@Override
	public QuotePersistentItem getOrCreateComboLeg(String legConidEx) {
		if (S.isNull(legConidEx))
			return null;
		else {
			QuotePersistentItem quoteItem = m_comboLegsItems.get(legConidEx);
			if (quoteItem == null) {
                int conId = StringUtils.parseConid(legConidEx);
                String exchange = StringUtils.parseExchange(legConidEx);
				quoteItem = new QuotePersistentItem(conId, exchange);
				m_comboLegsItems.put(legConidEx, quoteItem);
			}
			return quoteItem;
		}
	}

	@Override
	public void clearCache() {
		m_comboLegsItems.clear();
	}

	@Override
	public int quotePageIndex() {
		return Config.INSTANCE.quotePageIndex();
	}

	@Override
	public void quotePageIndex(int pageInd) {
		Config.INSTANCE.quotePageIndex(pageInd);
	}

	@Override
	public boolean initialized() {
		// Reports initialized while Config's resetQuotes flag is false; markInitialized sets that
		// flag to false.
		return !Config.INSTANCE.resetQuotes();
	}

	@Override
	public void markInitialized() {
		Config.INSTANCE.resetQuotes(false);
	}

	// stub
	@Override
	public void saveThumbnails(Vector<? extends IEncodable> rows) {
	}

	@Override
	public boolean hasThumbnails() {
		return false;
	}

    /**
     * Not called by the constructor, so feature intro state stays unloaded until a subclass
     * invokes this.
     */
    protected void initFeatureIntro() {
		loadSingleEncodable(m_featureIntroStorage, FEATURE_INTRO_ID);
	}

	@Override
    public void saveFeatureIntro() {
		saveSingleEncodable(m_featureIntroStorage, FEATURE_INTRO_ID);
	}

	private void initConmanSsl() {
		loadSingleEncodable(m_conmanSslStorage, CONMAN_SSL_STORAGE_ID);
	}

	@Override
	public void saveConmanSsl() {
		saveSingleEncodable(m_conmanSslStorage, CONMAN_SSL_STORAGE_ID);
	}

	@Override
	public void setConmanSslStatus(long timestamp, String hostPort, ConmanSslChecker.SslStatus status) {
		m_conmanSslStorage.setConmanSSLStatusData(timestamp, hostPort, status);
		saveConmanSsl();
	}

	@Override
	public boolean conmanSslEnabled(String hostPort) {
		// A null host is treated as not SSL-enabled. A host with no recorded status defaults to
		// enabled.
		if (hostPort == null)
			return false;
		else {
			ConmanSslStatusStorage.ConmanSSLStatusData data = m_conmanSslStorage.findData(hostPort);
			return data != null ? data.sslStatus().sslEnabled() : true;
		}
	}

	@Override
	public ConmanSslStatusStorage.ConmanSSLStatusData conmanSslStatus(String hostPort) {
		return m_conmanSslStorage.findData(hostPort);
	}

	@Override
	public String conmanSslStatusLog() {
		// Returns the whole SSL status storage in its encoded persistence form.
		return m_conmanSslStorage.encode();
	}

	@Override
	public void conmanSslStatusClear() {
		// The clear is saved at once, so the status history does not survive a restart.
		m_conmanSslStorage.clear();
		saveConmanSsl();
	}
}
