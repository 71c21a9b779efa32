/*
 * Long-lived subscription to one news item's full details: content, headline, next/previous,
 * provider and tickers, combined into one flag value. subscribe registers with the manager through
 * subscribeInMgr, drops any earlier processor, starts the delayed hourglass only when no details
 * are cached, and sends a new request to Control. onNewsDetails caches the record under m_lock and
 * posts it to the attached INewsDetailsUICallback on the UI thread; onFailed shows the failure
 * dialog. A callback attached later receives the cached record at once.
 */
package branelia.shared.news;

import android.app.Activity;

import control.Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mktdata.BaseFlagMask;

import news.NewsAttributes;
import news.NewsDetailsProcessor;

import branelia.shared.R;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;

import utils.S;

public abstract class NewsDetailsSubscription extends NewsBaseSubscription  implements NewsDetailsProcessor.INewsDetailsListener, INewsDetailsSubscription {
	private static final List<BaseFlagMask> NEWS_REQUEST_FLAGS_LIST =  new ArrayList<BaseFlagMask>(

			Arrays.asList(new BaseFlagMask[] {NewsAttributes.NEWS_DETAILS_CONTENT, 
			    		NewsAttributes.NEWS_DETAILS_HEADLINE,
			    		NewsAttributes.NEWS_DETAILS_NEXT_PREVIOUS,
			    		NewsAttributes.NEWS_DETAILS_PROVIDER, 
			    		NewsAttributes.NEWS_DETAILS_TICKERS}));
	
	/**
	 * The five attributes are folded into a single flag value once, at class load.
	 */
	private static final long NEWS_REQUEST_FLAGS = NewsAttributes.createNewsDataFlagsValue(
			NEWS_REQUEST_FLAGS_LIST.toArray(new BaseFlagMask[NEWS_REQUEST_FLAGS_LIST.size()]));

	/**
	 * Guards writes to m_newsDetails and the null check in subscribe.
	 */
	private final Object m_lock = new Object();
	private final StatefullSubscription.FailedState m_failedState = new StatefullSubscription.FailedState(SharedDialogId.NEWS_FAILED_TO_GET_DETAILS, false);
	private String m_newsId;
	private NewsDetailsProcessor m_newsDetProcessor;
	private INewsDetailsUICallback m_newsDetailsCallback;
	private NewsDetailsProcessor.NewsDetailsProxy m_newsDetails;
	private String m_lastLoadedUrl;
	private String m_nextNewsId;

	protected abstract void subscribeInMgr();

	public NewsDetailsSubscription(String newsId, BaseSubscription.SubscriptionKey key) {
		super(key);
		m_newsId = newsId;
	}

	@Override
	public NewsDetailsProcessor.NewsDetailsProxy newsDetails() {
		return m_newsDetails;
	}
	
	@Override
	public String lastLoadedUrl() {
		return m_lastLoadedUrl;
	}
	
	
	@Override
	public String newsId() {
		return m_newsId;
	}
	
	public String nextNewsId() {
		return m_nextNewsId;
	}
	
	@Override
	public void lastLoadedUrl(String lastLoadedUrl) {
		m_lastLoadedUrl = lastLoadedUrl;
	}
	
	public void nextNewsId(String nextNewsId) {
		m_nextNewsId = nextNewsId;
	}
	
	@Override
	public void resubscribe(String newsId) {
		m_newsId = newsId;
		super.resubscribe();
	}
	
	public void newsDetailsCallback(INewsDetailsUICallback newsDetailsCallback) {
		m_newsDetailsCallback = newsDetailsCallback;
		// The cached record is pushed straight away on the caller's thread and may be null if
		// nothing has loaded yet.
		if (m_newsDetailsCallback != null) {
			m_newsDetailsCallback.onNewsDataRecord(m_newsDetails);
		}
	}

	@Override
	protected void cleanup(Activity activity) {
		super.cleanup(activity);
		synchronized (m_lock) {
			m_newsDetails = null;
		}
		m_lastLoadedUrl = null;
	}

	

	@Override
	protected void subscribe() {
		subscribeInMgr();
		// Any earlier processor is released before a new one is created, so only the newest
		// request stays registered with Control.
		unsubscribeIfNeeded();
		synchronized (m_lock) {
			// With details already cached the hourglass is skipped, since the screen already has
			// content to show.
			if (m_newsDetails == null) {
				startHourGlass();
			}
		}
		m_newsDetProcessor = new NewsDetailsProcessor(this);
		Control.instance().requestNewsDetails(m_newsId, NEWS_REQUEST_FLAGS,  m_newsDetProcessor);
		S.log("NewsDetailsSubscription: subscribing...");
	}

	@Override
	protected void unsubscribe() {
		stopHourGlass();
		if (m_newsDetailsCallback != null) {
			m_newsDetailsCallback.onClearUI();
		}
		unsubscribeIfNeeded();
		// Dropping the cached record makes the next subscribe start the hourglass again.
		m_newsDetails = null;
		S.log("NewsDetailsSubscription unsubscribed");
	}

	private void unsubscribeIfNeeded() {
		NewsDetailsProcessor proc = m_newsDetProcessor;
		if (proc != null) {
			Control.instance().requestNewsDetailsUnsubscribe(proc);
			m_newsDetProcessor = null;
		}
	}

	@Override
	public void onFailed(String reason) {
		m_newsDetProcessor = null;
		stopHourGlass();
		m_failedState.showMessage(L.getString(R.string.NEWS_DETAILS_FAILED), reason);
	}

	@Override
	public void onNewsDetails(final NewsDetailsProcessor.NewsDetailsProxy newsContent) {
		m_newsDetProcessor = null;
		// A new record resets the last loaded URL, so the URL tracked through lastLoadedUrl starts
		// fresh for this record.
		m_lastLoadedUrl = null;
		synchronized (m_lock) {
			m_newsDetails = newsContent;
		}
		stopHourGlass();
		Activity activity = activity();
		if (activity == null || m_newsDetailsCallback == null) {
			S.err("No Activity or callback");
		} else {
			// The posted runnable reads m_newsDetailsCallback and m_newsDetails when it runs, so
			// it shows the newest record and does nothing if the callback was detached in the
			// meantime.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (m_newsDetailsCallback != null) {
						m_newsDetailsCallback.onNewsDataRecord(m_newsDetails);
					}
				}
			});
		}
	}
}
