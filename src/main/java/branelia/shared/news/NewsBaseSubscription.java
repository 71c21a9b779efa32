/*
 * Base for news subscriptions that adds a message state, a delayed hourglass state and a one-off
 * news-details request state. requestContentViaState and requestTickersViaState store the id,
 * flags and callback, queue the network request on AWorker, and start a timer of HOUR_GLASS_DELAY
 * (2000); the hourglass is shown only when that timer fires. Both hourglass paths write the shared
 * m_hourGlassTimer, so stopTimerIfneeded cancels whichever timer is current. On success the
 * callback receives the details and runs on the activity's UI thread; on failure the reason goes
 * to the message state.
 */
package branelia.shared.news;

import android.app.Activity;

import control.Control;

import news.NewsAttributes;
import news.NewsDetailsProcessor;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.app.AWorker;

import utils.S;
import utils.Timer;

public abstract class NewsBaseSubscription<T extends Activity> extends StatefullSubscription<T> {
	/**
	 * Name handed to Timer.runLater for every delayed hourglass timer here, with HOUR_GLASS_DELAY
	 * as the delay argument.
	 */
	public static final String NEWS_DET_REQUEST_HOUR_GLASS_DELAY = "News_Det_Req_Via_State_Hour_Glass_Delay";
	public static final int HOUR_GLASS_DELAY = 2000;
	/**
	 * Given to the state as its cancel action: clears the state and releases any pending details
	 * processor through Control.
	 */
	private final NewsDetailsState m_newDetailsState = new NewsDetailsState(
			new Runnable() {
				@Override
				public void run() {
					clearStateSync(m_newDetailsState);
					m_newDetailsState.unsubscribeIfNeeded();
				}
			}
		);
	
	private final StatefullSubscription<T>.SyncMessageState m_messageState = new SyncMessageState();
	
	/**
	 * superStartAction exists because inside the nested Runnable the keyword super would refer to
	 * Runnable's superclass, not to CloseActivityHourglass.
	 */
	private final CloseActivityHourglass m_hourglassState = 
			new CloseActivityHourglass() {
				private void superStartAction() { super.startAction(); }
				@Override
				public void startAction() {
					m_hourGlassTimer = Timer.runLater(NEWS_DET_REQUEST_HOUR_GLASS_DELAY, HOUR_GLASS_DELAY, new Runnable() {
						@Override
						public void run() {
							superStartAction();
						}
					});
				}
			};
	private Timer m_hourGlassTimer;
	protected NewsBaseSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
		super(subscriptionKey);
	}

	
	
	public StatefullSubscription<T>.SyncMessageState messageState() {
		return m_messageState;
	}
	
	public HourglassState hourglassState() {
		return m_hourglassState;
	}
	
	protected void hourGlassTimer(Timer hourGlassTimer) {
		m_hourGlassTimer = hourGlassTimer;
	}
	
	/**
	 * Request state for one-off content or ticker lookups; each reply goes to the
	 * NewsDetailsCallBack set by the latest request.
	 */
	private class NewsDetailsState extends HourglassState implements NewsDetailsProcessor.INewsDetailsListener  {
		public NewsDetailsState(Runnable cancelable) {
			super(true, cancelable);
		}
		
		@Override
		public void startAction() {
			m_hourGlassTimer = Timer.runLater(NEWS_DET_REQUEST_HOUR_GLASS_DELAY, HOUR_GLASS_DELAY, new Runnable() {
				@Override
				public void run() {
					NewsDetailsState.super.startAction();
				}
			});
			
		};

		private NewsDetailsCallBack m_callBack;
		/**
		 * Fields are set before the worker task is queued because that task reads m_newsId and
		 * m_newsRequestFlags when it runs; a second request overwrites them, and the task first
		 * unsubscribes the earlier processor.
		 */
		void requestNewsDetails(String newsId, long newsRequestFlags, NewsDetailsCallBack callBack) {
			m_newsId = newsId;
			m_callBack = callBack;
			m_newsRequestFlags = newsRequestFlags; 
			startSubscription();
			startAction();
		}
		
		private void startSubscription() {
			AWorker.instance().addTask(new Runnable() {
				@Override
				public void run() {
					unsubscribeIfNeeded();
					m_newsDetProcessor = new NewsDetailsProcessor(NewsDetailsState.this);
					Control.instance().requestNewsDetails(m_newsId, m_newsRequestFlags, m_newsDetProcessor);
					S.log("NewsListDetails Requested", true);
				}
			});
			
		}

		private NewsDetailsProcessor m_newsDetProcessor; 
		private long m_newsRequestFlags;
		private String m_newsId;

		@Override
		public void onNewsDetails(NewsDetailsProcessor.NewsDetailsProxy newsDetails) {
			stopTimerIfneeded();
			m_newsDetProcessor = null;
			S.log( "NewsListDetailsRequest OK", true);
			clearStateSync(this);
			T activity = NewsBaseSubscription.this.activity();
			if (activity == null) {
				S.err("NewsBaseSubscription Callback failed: activity is null");
			} else {
				m_callBack.newsDetails(newsDetails);
				activity.runOnUiThread(m_callBack);
			}
		}

		@Override
		public void onFailed(String reason) {
			stopTimerIfneeded();
			m_newsDetProcessor = null;
			S.log("NewsListDetailsRequest Fail", true);
			m_messageState.showMessage(reason);
		}

		private void unsubscribeIfNeeded() {
			// Reads the field once into a local so the null check and the unsubscribe use the same
			// processor.
			NewsDetailsProcessor proc = m_newsDetProcessor;
			if (proc != null) {
				Control.instance().requestNewsDetailsUnsubscribe(proc);
				m_newsDetProcessor = null;
			}
		}
	}


	/**
	 * Runnable that carries details to UI code: onNewsDetails fills it through the package-private
	 * setter, and subclasses read newsDetails() inside run().
	 */
	public static abstract class NewsDetailsCallBack implements Runnable {
		protected NewsDetailsProcessor.NewsDetailsProxy newsDetails() {
			return m_newsDetails;
		}
		
		private NewsDetailsProcessor.NewsDetailsProxy m_newsDetails;

		void newsDetails(NewsDetailsProcessor.NewsDetailsProxy newsDetails) {
			m_newsDetails =  newsDetails;
		}
		
	}

	protected void startHourGlass() {
		hourglassState().startAction();
	}

	protected void stopHourGlass() {
		// The timer is cancelled before the state is cleared, so a pending timer cannot raise the
		// hourglass afterwards.
		stopTimerIfneeded();
		clearStateSync(hourglassState());
	}

	protected void stopTimerIfneeded() {
		// Swapping the field to null before stopping means each timer is stopped at most once
		// here; isAlive skips a timer that already finished.
		Timer timer = m_hourGlassTimer; 
		m_hourGlassTimer = null;
		if (timer != null && timer.isAlive()) {
			timer.stopTimer();
		}
	}

	public void requestContentViaState(String newsId, NewsDetailsCallBack callBack) {
		// Requests only the content attribute; the ticker variant below requests only the ticker
		// attribute.
		m_newDetailsState.requestNewsDetails(newsId, NewsAttributes.NEWS_DETAILS_CONTENT.flag(), callBack);
	}
	
	public void requestTickersViaState(String newsId, NewsDetailsCallBack callBack) {
		m_newDetailsState.requestNewsDetails(newsId, NewsAttributes.NEWS_DETAILS_TICKERS.flag(), callBack);
	}
	

}
