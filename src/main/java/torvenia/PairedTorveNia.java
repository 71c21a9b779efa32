/*
 * Keeps a fixed set of named ad images in a primary AdStorage and an optional secondary one, and
 * refreshes them from the network on a background thread. startUpdate waits m_updateDelay, then
 * loads each name with a conditional request per storage, spacing the requests by m_updateGap. It
 * runs the callback when new data arrived for every storage checked, and finally persists each
 * storage. Only one update runs at a time, and the thread clears its own state and calls
 * finishLoad however it ends. Subclasses supply the loader, image creation, folder choice and the
 * storage that images are read from.
 */
package torvenia;

import dumper.ThreadDumpable;

import java.util.Date;
import java.util.Random;

import utils.ArrayList;
import utils.Log;
import utils.MutableBoolean;
import utils.S;

public abstract class PairedTorveNia {

	protected abstract AdImage createImage(String imgName, byte[] data, String imgType, long time);

	protected abstract void load(String ifModifiedSince, String url, IDataProcessor imgProcessor);
	
	public interface IDataProcessor {
		void processData(byte[] data, String imgType);
	}
	/**
	 * used in the end and reset of the load even in the failed case
	 */
	protected abstract void finishLoad();

	public static final String LOADSCREEN_NAME = "loadscreen.jpg";
	protected static String URL_POST_FIX_PROBLAB = "problab/";
	protected static String URL_POST_FIX_ITWS = "itws/";

	protected static final Runnable NULL_UPDATER = new Runnable() {
		public void run() {}
	};

	protected static String[] LOADING_NAMES = {LOADSCREEN_NAME};
	protected static String[] SPLASH_NAMES = {"ad_01.jpg", "ad_02.jpg", "ad_03.jpg", "ad_04.jpg", "ad_05.jpg"};
	protected static String[] ABOUT_NAMES = {"ad_01.jpg", "ad_02.jpg", "ad_03.jpg", "ad_04.jpg", "ad_05.jpg", 
		"ad_10.jpg", "ad_11.jpg", "ad_12.jpg", "ad_13.jpg", "ad_14.jpg", "ad_15.jpg" };

	protected static String[] PDF_NAMES = {"guide_01.jpg", "guide_02.jpg", "guide_03.jpg",
											"guide_04.jpg", "guide_05.jpg", "guide_06.jpg", 
											"guide_07.jpg", "guide_08.jpg"};

	/**
	 * Gives each updating thread a distinct name suffix and is shared across all instances.
	 */
	private static long					s_counter = 0;
	private static Random				s_random = new Random();

	private boolean 					m_updateStarted;
	
	private ThreadDumpable  			m_updatingThread;

	private final String				m_name;
	private String[]					m_imageNames;
	private AdStorage					m_storagePrimary;
	private AdStorage					m_storageSecondary;
	private long						m_updateDelay;
	private long						m_updateGap;
	private final StorageAccessor		m_storageAccessor;
	private String						m_urlPostFix;
	
	protected AdStorage storagePrimary() {
		return m_storagePrimary;
	}
	
	protected	AdStorage storageSecondary() {
		return m_storageSecondary;
	}

	public boolean updateStarted() { return m_updateStarted; }
	
	public PairedTorveNia(String[] imageNames, AdStorage	storagePort, long udateDelay, long updateGap) {
		// Single-storage form: an empty name, no secondary storage, and the itws postfix through
		// the next constructor.
		this("", imageNames, storagePort, null, udateDelay, updateGap);
	}

	public PairedTorveNia(String name, String[] imageNames, AdStorage storagePrimary, AdStorage storageSecondary, long udateDelay, long updateGap) {
		this(name, imageNames, storagePrimary, storageSecondary, udateDelay, updateGap, URL_POST_FIX_ITWS);
	}

	public PairedTorveNia(String name, String[] imageNames, AdStorage storagePrimary, AdStorage storageSecondary, long udateDelay, long updateGap, String urlPostfix) {
		super();
		m_name = name;
		m_imageNames = imageNames;
		m_storagePrimary = storagePrimary;
		m_storageSecondary = storageSecondary;
		m_updateDelay = udateDelay;
		m_updateGap = updateGap;
		
		// With a secondary storage, an image counts as present only when both storages hold it.
		m_storageAccessor = storageSecondary == null ? new StorageAccessor() : new DoubleStorageAccessor();
		
		m_urlPostFix = S.notNull(urlPostfix);
	}

	public boolean isAdsAvailable() {
		boolean ret = false;
		for (int i=0; i<m_imageNames.length; i++) {
			if (m_storageAccessor.hasImage(m_imageNames[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * @return a random image of the available ones, or null if none is available
	 */
	public AdImage getRandomImage() {
		AdImage image = null;
		ArrayList list = getImageList();
		if (list.size() !=0) 
			image  = (AdImage)list.get(s_random.nextInt(list.size())); 
		return image; 
	}

	public String getRandomImageName() {
		// Throws NullPointerException when no image is available, because getRandomImage then
		// returns null.
		return getRandomImage().name();
	}

	/**
	 * @return list of images available in storage
	 */
	public ArrayList getImageList() {
		// Presence is checked through the accessor, but the image itself comes from
		// getCurrentStorage, so the check and the fetch may use different storages.
		ArrayList list = new ArrayList();
		for (int i=0; i<m_imageNames.length; i++) {
			if (m_storageAccessor.hasImage(m_imageNames[i])) {
				list.add(m_storageAccessor.getImage(m_imageNames[i]));
				
			}
		}
		return list;
	}

	public void startUpdate() {
		startUpdate(NULL_UPDATER);
	}

	public void startUpdate(final Runnable updateCallback) {
		// A second call while an update is running does nothing, and the callback passed with it
		// is dropped.
		if (m_updateStarted) {
			
		}
		else {
			m_updateStarted = true;
			// For example, name "x" and counter 3 give the thread name PairedTorveNia-x-3.
			m_updatingThread = new ThreadDumpable("PairedTorveNia-" + m_name + "-" + (s_counter++)) {
				public void runGuarded() {
					try {
						Thread.sleep(m_updateDelay);
						// Each flag ends up true if any putImage into its storage returned true,
						// and it is handed to that storage's saveToPersistent at the end.
						MutableBoolean saveAdsForPrimary = new MutableBoolean();
						MutableBoolean saveAdsForSecondary = new MutableBoolean();
						for(int i=0; i<m_imageNames.length && active(); i++) {
							final String imgName = m_imageNames[i];
							boolean updated = updateImage(imgName, m_storagePrimary, saveAdsForPrimary);
							if(m_storageSecondary != null) {
								Thread.sleep(m_updateGap);
								// &= does not short-circuit, so the secondary is loaded even when
								// the primary got nothing, and updated stays true only if both
								// storages received data.
								updated &= updateImage(imgName, m_storageSecondary, saveAdsForSecondary);
							}
							if(updated) {
								updateCallback.run();
							}
							
							// Sleeps only between names, not after the last one. For example,
							// three names with a secondary storage sleep five gaps: one per name
							// between the two storages plus two between names.
							if((i + 1) < m_imageNames.length) Thread.sleep(m_updateGap);
						}
						
						// Storages are persisted only if the thread is still active after the
						// loop.
						if(active()) m_storagePrimary.saveToPersistent(saveAdsForPrimary.value());

						if(active() && m_storageSecondary != null) m_storageSecondary.saveToPersistent(saveAdsForSecondary.value());
					}
					catch (InterruptedException e) {
						String msg = "PairedTorveNia update was interrupted";
						S.log(msg);
						// Falls back to standard output when no Log instance exists.
						if (Log.instance() == null) System.out.println(msg);
					}
					catch(Exception ex) {
						String msg = "Uncaught exception while updating images: " + ex.getMessage();
						S.log(msg);
						if(Log.instance() == null) System.out.println(msg);
					}
					finally { 
						// Runs on every exit, so a later startUpdate can begin again and
						// finishLoad is reached even after a failure.
						m_updateStarted = false;
						m_updatingThread = null;
						finishLoad();
					}
				}
			};
			
			m_updatingThread.start();
		}
	}

	/**
	 * Sends the stored image's time as the if-modified-since value, or null when the storage lacks
	 * the image. updated is read right after load returns, so only a processor call made during
	 * load counts toward the result.
	 */
	private boolean updateImage(final String imgName, final AdStorage storage, final MutableBoolean saveAds) {
		final AdImage image = storage.getImage(imgName);
		String ifModifiyedSince = null;
		if (image != null) {
			ifModifiyedSince = image.getTimeStr();
		}
		final MutableBoolean updated = new MutableBoolean();
		load(ifModifiyedSince, makeURL(imgName, storage), new IDataProcessor() { 
			public void processData(byte[] data, String imgType) {
				// Null data means nothing new arrived, so the stored image and both flags stay as
				// they were.
				if (data != null) {
					final AdImage newImage = createImage(imgName, data, imgType, new Date().getTime());
					// ORs in the putImage result, so one true keeps the save flag set for the rest
					// of the run.
					saveAds.value(storage.putImage(newImage) || saveAds.value());
					updated.value(true); //image / ad was changed	
				}
			}
		});//end load		
		return updated.value();
	}

	protected String makeURL(String imgName, AdStorage storage) {
		// For example, with base URL B, postfix itws/, folder F and name ad_01.jpg, the result is
		// B followed by itws/F/ad_01.jpg.
		StringBuffer buffer = new StringBuffer();
		buffer.append(TorveNia.baseUrl());
		buffer.append(S.notNull(m_urlPostFix));
		buffer.append(chooseFolder(storage.width(), storage.height()));
		buffer.append('/');
		buffer.append(imgName);
		return buffer.toString(); 
	}
	
	protected abstract String chooseFolder(int width, int height);
	

	protected abstract AdStorage getCurrentStorage();
	
	public void destroy() {
		// An interrupt that arrives during a sleep ends the update through the
		// InterruptedException handler, and the finally block then resets the state.
		if(m_updatingThread != null) m_updatingThread.interrupt();
	}

	private class StorageAccessor {
		
		public boolean hasImage(String name) {
			// Presence is checked in the primary storage only, while images are fetched from
			// getCurrentStorage.
			return m_storagePrimary.hasImage(name);
		}
		
		public AdImage getImage(String name) {
			return getCurrentStorage().getImage(name);
		}
	}
	
	// an image counts as available only when both storages have it
	private class DoubleStorageAccessor extends StorageAccessor {
		
		public boolean hasImage(String name) {
			return m_storagePrimary.hasImage(name) && m_storageSecondary.hasImage(name);
		}
		
		
	}
	

}
