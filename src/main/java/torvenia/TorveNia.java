/*
 * Downloads a fixed list of ad images into an AdStorage and serves random ones from it.
 * startUpdate runs a background thread that waits a delay and then, for each name, has the
 * subclass load it from a size-specific folder, conditional on the stored copy's time. Any
 * returned bytes are stored through createImage, with a pause between names. Afterwards the thread
 * saves the storage, clears the running flag and calls finishLoad.
 */
package torvenia;

import dumper.ThreadDumpable;

import java.util.Date;
import java.util.Random;

import utils.ArrayList;
import utils.BaseDeviceInfo;
import utils.MutableBoolean;

public abstract class TorveNia {
	private static String BASE_URL = "https://www.broker.example/";
	private static String DEV_BASE_URL = "http://www.broker.example/";

    /**
     * No-op callback used by the argument-less startUpdate.
     */
    protected static final Runnable NULL_UPDATER = new Runnable() { public void run() {}; };

	protected static String[] SPLASH_NAMES = new String[] {
		"ad_01.jpg", "ad_02.jpg", "ad_03.jpg", "ad_04.jpg", "ad_05.jpg" };

	protected static String[] ABOUT_NAMES = new String[] {
			"ad_01.jpg", "ad_02.jpg", "ad_03.jpg", "ad_04.jpg", "ad_05.jpg",
			"ad_10.jpg", "ad_11.jpg", "ad_12.jpg", "ad_13.jpg", "ad_14.jpg", "ad_15.jpg"};

    public int width() {
        return m_width;
    }

    public int height() {
        return m_height;
    }

    public void width(int width) {
        m_width = width;
    }

    public void height(int height) {
        m_height = height;
    }

    public boolean updateStarted() {
    	return m_updateStarted;
    }

	/**
	 * Set while an update thread runs, so a second startUpdate call is ignored; it is cleared in
	 * the thread's finally block.
	 */
	private boolean m_updateStarted;

	private String[] m_imageNames;
	private AdStorage m_storage;
	private long m_updateDelay;
	private long m_updateGap;
	private int m_width;
	private int m_height;
	private static Random s_random = new Random();

    public TorveNia( String[] imageNames, AdStorage storage,
			long updateDelay, long updateGap, int width, int height ) {
		m_imageNames = imageNames;
		m_storage = storage;
		m_updateDelay = updateDelay;
		m_updateGap = updateGap;
        m_width = width;
        m_height = height;
	}

	/**
	 * Counts every stored image, including ones whose names are not in this instance's list.
	 */
	public boolean isAdsAvailable() {
	    return m_storage.size() != 0;
	}

	public AdImage getRandomImage() {
		ArrayList list = getImageList();
		return list.size() == 0 ? null : (AdImage) list.get( s_random.nextInt( list.size() ) );
	}

	/**
	 * Keeps the order of the name list and skips names that have no stored image.
	 */
	public ArrayList getImageList() {
		ArrayList list = new ArrayList();
		for ( int i = 0; i < m_imageNames.length; i++ ) {
			final AdImage image = m_storage.getImage( m_imageNames[i] );
			if ( image != null )
				list.add( image );
		}
		return list;
	}

    public void startUpdate() {
        startUpdate( NULL_UPDATER );
    }

    /*
     * loads all images in a background thread, one after another,
     * then saves the storage
     */
    public void startUpdate( final Runnable updateCallback ) {
        if ( !m_updateStarted ) {
            m_updateStarted = true;
            new ThreadDumpable( new Runnable() {
                public void run() {
                    try {
                        Thread.sleep( m_updateDelay );

                        // A mutable holder, because the anonymous processor cannot assign a
                        // captured local; OR-ing keeps it true once any image is stored.
                        final MutableBoolean saveAds = new MutableBoolean();
                        for ( int i = 0; i < m_imageNames.length; i++ ) {
                            final AdImage image = m_storage.getImage( m_imageNames[i] );
                            String ifModifiyedSince = null;
                            if ( image != null ) ifModifiyedSince = image.getTimeStr();
                            // Final copy of the loop index for use inside the anonymous class.
                            final int idx=i;
                            load( ifModifiyedSince, makeURL( m_imageNames[i] ), new IDataProcessor() {
                                public void processData(byte[] data, String mimeType) {
                                    // Null data stores nothing and skips the callback.
                                    if ( data != null ) {
                                        AdImage newImage = createImage( m_imageNames[idx],
		                                        data, mimeType, new java.util.Date().getTime() );
                                        saveAds.value( m_storage.putImage( newImage ) || saveAds.value() );
                                        updateCallback.run();
                                    }
                                }
                            } );
                            // Sleeps only between names: five names give four gaps.
                            if ( (i + 1) < m_imageNames.length )
                                Thread.sleep( m_updateGap );
                        }
                        m_storage.saveToPersistent( saveAds.value() );
                    } catch ( InterruptedException e ) {
                        e.printStackTrace();
                    } finally {
                        m_updateStarted = false;
                        finishLoad();
                    }
                }
            }, "TorveNia" ).start();
        }
    }

    protected String chooseFolder() {
        // The default follows the screen's orientation, and a square screen gets the portrait
        // default, as in ImageSize.isPortrait. A 720x1280 screen resolves to the 600x1024 folder.
        ImageSize size = m_width > m_height ? ImageSize.S_320x240 : ImageSize.S_240x320;
        return ImageSize.chooseFolder( m_width, m_height, ImageSize.ALL, size);
    }

    /**
     * @param imgName
     * @return URL for given image.
     */
    protected String makeURL(String imgName) {
        // Joins the base address, the folder, a slash and the image name, for example folder
        // 600x1024 followed by /ad_01.jpg.
        StringBuffer buffer = new StringBuffer();
        buffer.append( baseUrl() );
        buffer.append( chooseFolder() );
        buffer.append( '/' );
        buffer.append( imgName );
        return buffer.toString();
    }

    static String baseUrl() {
        return BaseDeviceInfo.instance().isDevelopmentVersion() ? DEV_BASE_URL : BASE_URL;

    }

    protected abstract AdImage createImage( String name, byte[] data, String mimeType, long time );

    /**
     * ifModifiedSince is null when no copy is stored; otherwise it is the stored time as an HTTP
     * date.
     */
    protected abstract void load(String ifModifiedSince, String url, IDataProcessor action);

    /**
     * Runs on the update thread at the end of every run, whether it was interrupted or not.
     */
    protected abstract void finishLoad();

    public static interface IDataProcessor  {
        void processData(byte[] data, String mimeType);
    }
}
