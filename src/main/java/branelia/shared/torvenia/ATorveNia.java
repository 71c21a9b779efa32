/*
 * Android side of the paired ad and splash image loader: it builds portrait and landscape
 * AdStorage instances from the display size and creates the shared LOADING, SPLASH, ABOUT and PDF
 * instances in init. Images are fetched over HttpURLConnection with If-Modified-Since, wrapped as
 * AAdImage and decoded into Bitmaps. getCurrentStorage picks the storage by the current
 * orientation. startUpdate records the load time in Config before the base update runs, and
 * destroyAll tears down LOADING, SPLASH and ABOUT.
 */
package branelia.shared.torvenia;

import torvenia.AdImage;
import torvenia.AdStorage;
import torvenia.ImageSize;
import torvenia.PairedTorveNia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import control.Control;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;

import branelia.shared.interfaces.ISubscriptionMgr;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.Log;
import utils.S;
import utils.StringUtils;

public class ATorveNia extends PairedTorveNia {
	private Runnable m_finishLoadCallback;

	public void finishLoadCallback(Runnable finishLoadCallback) {
		m_finishLoadCallback = finishLoadCallback;
	}
	
	/**
	 * Set by init and cleared by destroyAll; LOADING, SPLASH and ABOUT stay null when
	 * Control.standaloneProbLab() is true.
	 */
	public static ATorveNia LOADING;
	public static ATorveNia SPLASH;
	public static ATorveNia ABOUT;
	public static ATorveNia PDF;
	
	/**
	 * 24*60*60*1000 = 86,400,000 milliseconds, which is one day.
	 */
	public final static long SPLASH_REFRESH_PERIOD = 24*60*60*1000;
	
	/**
	 * A single shared instance, so loadImage can recognise a 404 by identity and log it with S.log
	 * rather than as an error.
	 */
	private final static IOException HTTP_NOT_FOUND_EXCEPTION = new IOException("HTTP response code: " + HttpURLConnection.HTTP_NOT_FOUND);

	/**
	 * Delays and gaps for each instance, handed to the base constructor; LOADING uses a delay of 0
	 * together with the splash gap.
	 */
	private static long SPLASH_UPDATE_DELAY = 30*1000L;
	private static long ABOUT_UPDATE_DELAY = 1000L;
	private static long PDF_UPDATE_DELAY = 0L;
	
	private static long SPLASH_UPDATE_GAP = 5*1000L;
	private static long ABOUT_UPDATE_GAP = 0L;
	private static long PDF_UPDATE_GAP = 10L;
	
	/**
	 * Synchronized and guarded by PDF == null, so only the first call builds anything; destroyAll
	 * leaves PDF set, so calling init again after it does not recreate the other three.
	 */
	public static synchronized void init() {
		if (PDF == null) {
			Display d = ((WindowManager)SharedFactory.getTwsApp().instance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int width = d.getWidth();
			int height = d.getHeight();
			
			// portrait storage is always present
			AAdStorage storagePort = null;
			
			AAdStorage storageLand = null;
			// The portrait storage always gets the shorter side first and the landscape one the
			// longer side first: a 1080x1920 display gives portrait (1080, 1920) and landscape
			// (1920, 1080), whichever way the device is held. A square display gets no landscape
			// storage.
			if (width != height) {
				if (height > width) {
					storagePort = new AAdStorage(true, width, height);
					storagePort.init();

					storageLand = new AAdStorage(false, height, width);
					storageLand.init();
				} else {
					storagePort = new AAdStorage(true, height, width);
					storagePort.init();

					storageLand = new AAdStorage(false, width, height);
					storageLand.init();
				}
			} else {
				storagePort = new AAdStorage(true,  width, height);
				storagePort.init();
			}
			
			if (!Control.standaloneProbLab() ) {
				LOADING = new ATorveNia("Loading", 
						LOADING_NAMES, 
						storagePort, 
						storageLand, 0L, SPLASH_UPDATE_GAP)  {
					@Override
					protected void updateLastLoadTime(long loadTime)  {
						Config.INSTANCE.lastLoadscreenLoadTime(loadTime);
					}
				};
				SPLASH = new ATorveNia("Splash", 
						SPLASH_NAMES, 
						storagePort, 
						storageLand, 
						SPLASH_UPDATE_DELAY, 
						SPLASH_UPDATE_GAP);
	
				ABOUT = new ATorveNia("About", 
						ABOUT_NAMES, 
						storagePort, 
						storageLand, 
						ABOUT_UPDATE_DELAY, ABOUT_UPDATE_GAP);
			}
			
			// PDF uses the landscape storage (the portrait one on a square display) as primary and
			// has no secondary, so getCurrentStorage always returns that storage.
			PDF = new ATorveNia("Pdf", 
					PDF_NAMES, 
					storageLand != null ? storageLand : storagePort, 
					null, 
					PDF_UPDATE_DELAY, PDF_UPDATE_GAP, URL_POST_FIX_PROBLAB) {
				@Override
				protected String chooseFolder(int width, int height) {
					// Passes ImageSize.PDF and S_800x480 where the default chooseFolder passes ALL
					// and S_360x480.
					return ImageSize.chooseFolder(width, height, ImageSize.PDF, ImageSize.S_800x480);
				}
			};
		}
	}
	
	public ATorveNia(String splashFileName, String[] imageNames, 
			AdStorage storagePrimary, AdStorage storageSecondary, 
			long primaryUpdateDelay, long primaryUpdateGap, String urlPostfix) {
		super(splashFileName, imageNames, storagePrimary, storageSecondary, primaryUpdateDelay, primaryUpdateGap, urlPostfix);
	}
	
	protected ATorveNia(String splashFileName, String[] imageNames, 
			AAdStorage storagePrimary, AAdStorage storageSecondary, 
			long primaryUpdateDelay, long primaryUpdateGap) {
		super(splashFileName, imageNames, storagePrimary, storageSecondary, primaryUpdateDelay, primaryUpdateGap);
	}

	public Bitmap getBitmap(String name) {
		// Assumes every image in the storage is an AAdImage; each call decodes the bytes read from
		// persistent storage again.
		return ((AAdImage)getCurrentStorage().getImage(name)).getEncodedImage();
	}
	
	public Bitmap[] getBitmaps() {
		ArrayList list = getImageList();
		Bitmap[] res = new Bitmap[list.size()];
		for (int i = 0; i < list.size(); i++) {
			AAdImage loadImage = (AAdImage)list.get(i);
			// The array matches getImageList one to one; an image that fails to decode leaves a
			// null slot.
			res[i] = getEncodedImage(loadImage);
		}
		return res;
	}
	
	public Bitmap getEncodedImage(AAdImage loadingImage) {
		return loadingImage.getEncodedImage();
	}

	@Override
	protected AdImage createImage(String name, byte[] data, String mimeType, long imageLastModifyTime) {
		return new AAdImage(name, data, mimeType, imageLastModifyTime);
	}

	@Override
	protected void load(String lastLoadTime, final String url, final PairedTorveNia.IDataProcessor processor) {
		ATorveNia.loadImage(lastLoadTime, url, processor);
	}
	
	/**
	 * In every case the finally block disconnects and calls processor.processData, and the early
	 * return on 304 also passes through it. data and mimeType stay null on 304, 404, other codes
	 * and errors; data also stays null when no positive Content-Length is sent.
	 */
	public static void loadImage(String lastLoadTime, final String url, final PairedTorveNia.IDataProcessor processor) {
		InputStream is;
		HttpURLConnection c = null;
		byte[] data = null;
		String mimeType = null;
		try {
			URL u = new URL( url);
			c = (HttpURLConnection)	u.openConnection();
			setHeaders(lastLoadTime, c);
			// 10 * 1000 ms gives 10 seconds to connect; no read timeout is set here.
			c.setConnectTimeout(10 * 1000);
			
			int responseCode = c.getResponseCode();
			switch (responseCode) {
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					c.disconnect();
					S.log(StringUtils.concatAll("HTTP not modified: ", u), true);
					return;
				case HttpURLConnection.HTTP_NOT_FOUND:
					throw HTTP_NOT_FOUND_EXCEPTION;
				case HttpURLConnection.HTTP_OK:
					break;
				default:
					throw new IOException(StringUtils.concatAll("HTTP response code: ", Integer.toString(responseCode)));
			}
			
			is = c.getInputStream();
			try {
				mimeType = c.getContentType();
				int contentLength = c.getContentLength();
				if (contentLength > 0) {
					int bytesread = 0;
					int actual = 0;
					data = new byte[contentLength];
					// Reads until the announced length is reached or the stream ends, since one
					// read may return fewer bytes than requested.
					while (bytesread != contentLength &&
							(actual = is.read(data, bytesread, contentLength - bytesread)) != -1) {
						bytesread += actual;
					}	
				}
				S.log(StringUtils.concatAll("Image ", u, " loaded"), true);
			} finally {
				is.close();
			}
		} catch (ClassCastException cce) { // don't raise such exceptions
			S.err(StringUtils.concatAll("Loading from ", url, " failed: ", Log.errorDetails(cce)));
		} catch (SocketTimeoutException e) {
			S.err("AD load timeout:" + url, e);
		} catch (IOException e) {
			String msg = StringUtils.concatAll("Loading from ", url, " failed: ", Log.errorDetails(e));
			if (e == HTTP_NOT_FOUND_EXCEPTION) {
				S.log(msg);
			} else {
				S.err(msg);
			}
		} finally {
			if (c != null)  {
				c.disconnect();
			}
			processor.processData(data, mimeType);
		}
	}

	private static void setHeaders(String lastLoadTime, HttpURLConnection c) throws IOException {
		// If-Modified-Since is sent only when a previous load time exists, which lets the server
		// answer 304.
		if (S.isNotNull(lastLoadTime))  {
			c.setRequestProperty("If-Modified-Since",lastLoadTime);
		}
		c.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.9.1.5) Gecko/20091102 Firefox/3.5.5");
		c.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		c.setRequestProperty("Accept-Language", "en-us,en;q=0.7,ru;q=0.3");
		c.setRequestProperty("Accept-Encoding", "gzip,deflate");
		c.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		c.setRequestProperty("Keep-Alive", "300");
		c.setRequestProperty("Connection", "Keep-Alive");
		c.setRequestProperty("Cache-Control", "no-cache");
	}

	@Override
	protected void finishLoad() {
		if (m_finishLoadCallback != null) {
			m_finishLoadCallback.run();			
		}
	}
	
	@Override
	public void startUpdate(Runnable finishCallback) {
		// A second call while an update is running returns before the stored load time is touched.
		if (updateStarted()) {
			return;
		}
		long currTime = new Date().getTime();
		// The time is saved when the update starts, not when it finishes.
		updateLastLoadTime(currTime);
		super.startUpdate(finishCallback);
	}
	
	protected void updateLastLoadTime(long currTime)  {
		Config.INSTANCE.lastSplashLoadTime(currTime);
	}
	
	@Override
	protected String chooseFolder(int width, int height) {
		return ImageSize.chooseFolder(width, height, ImageSize.ALL, ImageSize.S_360x480);
	}

	@Override
	protected AdStorage getCurrentStorage() {
		DisplayMetrics dm = BaseUIUtil.getDisplayDimension();
		// The secondary storage is used only when it exists and the screen is currently wider than
		// it is tall.
		return storageSecondary() != null && dm.widthPixels > dm.heightPixels ?	storageSecondary() : storagePrimary();
	}
	
	public static void destroyAll() {
		ISubscriptionMgr sm = SharedFactory.getSubscriptionMgr();
		// The about subscription is removed before the instances are destroyed; PDF is not
		// destroyed here.
		sm.removeSubscription(sm.aboutSubscriptionKey());
		
		if (LOADING != null) {
			LOADING.destroy();
			LOADING = null;
		}
		if (SPLASH != null) {
			SPLASH.destroy();
			SPLASH = null;
		}
		if (ABOUT != null) {
			ABOUT.destroy();
			ABOUT = null;
		}
	}
}
