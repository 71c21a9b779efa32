/*
 * Drives a news article screen. It wires the provider's optional next, previous and back buttons
 * and a WebView, takes article records from a subscription, and shows each one as a headline, a
 * title and a page. onNewsDataRecord is the central path: it posts to the WebView and then loads a
 * remembered URL, a direct URL, a PDF dialog or HTML with injected next/previous and ticker links.
 * Clicks inside the page return through the web client to onUrlClicked, which matches the injected
 * callback prefixes and then resubscribes or opens contract details. The m_destroyed flag, set by
 * onDestroy, makes late posts and data callbacks do nothing.
 */
package branelia.shared.news;

import amc.table.ArTableRow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import control.Control;

import java.lang.reflect.Method;
import java.util.List;
import java.util.StringTokenizer;

import news.NewsDetailsProcessor.NewsDetailsProxy;
import news.NewsTickerData;
import news.NewsUtilities;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.IClient;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.ExternalStorageUtility;
import branelia.shared.util.BaseUIUtil;

import utils.ArrayList;
import utils.ICriteria;
import utils.S;

/**
 * Main logic of the news details GUI.
 */
public class NewsDetailsViewLogic implements NewsUtilities.INewsInjectedUrlCallBackInterface, INewsDetailsUICallback {
	/**
	 * When a page starts loading with this URL, the history is marked to be cleared once loading
	 * finishes.
	 */
	private static final String BLANK_PAGE = "about:blank";
	/**
	 * Set after each article is rendered and on a blank page. The chrome client clears the WebView
	 * history at 100% progress and then resets the flag, so back navigation does not step into a
	 * previous article.
	 */
	private boolean m_clearHistoryRequested;
	
	/**
	 * Set only by onDestroy and checked before UI work, so callbacks that arrive late do not touch
	 * a destroyed WebView.
	 */
	private boolean m_destroyed;

	private final INewsDetailsViewProvider m_provider;
	
	/**
	 * Registered as the table model listener when an article arrives before its row is in the
	 * list. Once the row appears, it unregisters itself and renders the current details again, so
	 * the next and previous buttons match the row's position.
	 */
	private final Runnable m_detailsReloadTask = new Runnable() {
		@Override
		public void run() {
			// if news row appeared - reload the news content
			int index = newsIndexInTableModel();
			if (index >= 0) {
				NewsTableModel model = m_provider.newsRowsTableModel();
				if (model != null) {
					// Unregistering first stops every later model change from reloading the page
					// again.
					model.setTableModelListener(null);
				}
				onNewsDataRecord(m_subscription.newsDetails());
			}
		}
	};
	
	private WebView m_webView;
	private TextView m_headlineView;
	
	
	/**
	 * Encoding passed to loadDataWithBaseURL for the injected HTML.
	 */
	private final static String DEFAULT_UNCODING_UTF_8 = "UTF-8";
	/**
	 * These localized strings are resolved once, when the class loads.
	 */
	private final static String LOADING = L.getString(R.string.LOADING);
	private final static String PREVIOUS_TXT = L.getString(R.string.PREVIOUS);
	private final static String NEXT_TXT = L.getString(R.string.NEXT);
	private final static String RELATED_ARTICLES = L.getString(R.string.RELATED_ARTICLES);
	private final static String RELATED_TICKERS = L.getString(R.string.RELATED_TICKERS);	
	
	private INewsDetailsSubscription m_subscription;
	private Intent m_intent;
	
	/**
	 * The intent is copied so that extras written later by showNextPrevArticle do not change the
	 * caller's object. The content view must contain news_web_view and news_headline.
	 */
	public NewsDetailsViewLogic(INewsDetailsViewProvider provider, Intent intent) {
		m_provider = provider;
		m_subscription = m_provider.subscription();
		m_intent = new Intent(intent);

		// The navigation buttons are optional; the provider may return null for any of them.
		if (m_provider.nextButton() != null) {
			m_provider.nextButton().setOnClickListener(m_nextNewsListener);
		}
		if (m_provider.prevButton() != null) {
			m_provider.prevButton().setOnClickListener(m_prevNewsListener);
		}
		if (m_provider.backButton() != null) {
			m_provider.backButton().setOnClickListener(m_backListener);
		}

		View contentView = m_provider.contentView();
		m_provider.registerForContextMenu();

		m_webView = (WebView) contentView.findViewById(R.id.news_web_view);
		m_headlineView = (TextView) contentView.findViewById(R.id.news_headline);

		WebSettings settings = m_webView.getSettings();
		// Cached pages are used when present; otherwise the page comes from the network.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		
		m_webView.setWebViewClient(m_newsWebClient);
		m_webView.setLongClickable(true);

		m_webView.setWebChromeClient(m_webChromeClient);

		
		configureZoom();

		// The title stays on the loading text until the first record is rendered.
		m_provider.title(LOADING);
	}
	
	protected INewsDetailsViewProvider provider() {
		return m_provider;
	}
	
	protected WebView webView() {
		return m_webView;
	} 
	
	public Intent intent() {
		return m_intent;
	}
	
	private IClient client() {
		return SharedFactory.getClient();
	}
	
	/**
	 * Keeps the given intent as is, without copying it, and resubscribes using the article id from
	 * the order-id extra. The new data arrives later through onNewsDataRecord.
	 */
	public void displayNews(Intent intent) {
		m_intent = intent;
		m_subscription.resubscribe(m_intent.getStringExtra("branelia.act.order.orderId"));
	}
	
	private void configureZoom() {
		WebSettings settings = m_webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// On Honeycomb and later, setDisplayZoomControls is called through reflection so pinch
		// zoom stays but the on-screen buttons are hidden. A failure is only logged.
		if (BaseUIUtil.isHoneycombOrHigher()) {
			try {
				Method display_zoom_method = settings.getClass().getMethod("setDisplayZoomControls", new Class[] {boolean.class });
				display_zoom_method.invoke(settings, Boolean.FALSE);
			} catch (Exception e) {
				S.err("Failed to hide Zoom controls via reflection to call 'setDisplayZoomControls'", e);
			}
		} 
		else {
			// try hiding the zoom controls; on failure they simply stay visible
			try {
				// On older platforms, the WebView's zoom controller is fetched through reflection
				// and its container is hidden.
				ZoomButtonsController zoom_controll = ((ZoomButtonsController)m_webView.getClass().getMethod("getZoomButtonsController").invoke(m_webView, (Object[]) null));
				zoom_controll.getContainer().setVisibility(View.GONE);
			} catch (Exception e) {
				S.err("Failed to hide Zoom controls.", e);
			}
		}
	}
	
	// Context menu
	public void clickedCopyContent() {
		// a shift key press puts the web view into text selection mode
		try {
			KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			shiftPressEvent.dispatch(m_webView);
			Toast.makeText(m_provider.context(), L.getString(R.string.PLEASE_SELECT_TEXT_NOW), Toast.LENGTH_LONG).show();
		} 
		catch (Exception e) {
			// If dispatching the key fails, a failure toast is shown and the error is logged; the
			// copy action does nothing else.
			Toast.makeText(m_provider.context(), L.getString(R.string.COPY_TEXT_FAILED), Toast.LENGTH_LONG).show();
			S.err("Copy Text failed", e);
		}
	}
	
	/**
	 * Adds no menu items. It keeps the tickers that are not news exchanges, then either shows a
	 * toast when none remain or opens the tickers dialog, whose list onCreateDialog and
	 * onPrepareDialog build from tickers().
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		ArrayList tickers = tickers();
		List<NewsTickerData> tickersCopy = new java.util.ArrayList<NewsTickerData>();
		
		if (tickers != null) {
			for (int i = 0; i < tickers.size(); i++) {
				NewsTickerData ticker = (NewsTickerData) tickers.get(i);
				if (!ticker.isNewsExchange()) { // just in case this one was not filtered
					tickersCopy.add(ticker);
				}
			}
		}
		
		if (tickersCopy.size() == 0) {
			Toast.makeText(m_provider.context(), R.string.NO_RELATED_TICKERS, Toast.LENGTH_LONG).show();
		} else {
			m_provider.showDialog(SharedDialogId.NEWS_SHOW_TICKERS);
		}
	}
	
	/**
	 * For URL articles the content field holds the URL, and the client opens it. Any other content
	 * is handed to ExternalStorageUtility to save and open.
	 */
	public void clickedOpenInBrowser() {
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		if (newsDetails != null) {
			if (newsDetails.isUrl()) {
				client().openUrl(newsDetails.getHtmlContent());
			} else {
				ExternalStorageUtility.saveAndOpenNews(newsDetails,	client(), m_provider.context());
			}	
		}
	}
	
	/**
	 * Copies the content field as it is, which is the URL for URL articles. Nothing happens when
	 * there are no details.
	 */
	public void clickedCopyLink() {
		ClipboardManager manager = (ClipboardManager) m_provider.getSystemService(Context.CLIPBOARD_SERVICE);
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		if (newsDetails != null) {
			manager.setText(newsDetails.getHtmlContent());
			Toast.makeText(m_provider.context(), R.string.URL_COPIED_TO_CLIPBOARD, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Makes some GUI updates for it to look as if there is a pending "next/previous" article data loading happening 
	 */
	private void showNextPrevArticle(final PREV_NEXT nextPrev) {
 		// Auxiliary rows are skipped. The intent extras are updated so the headline and source
 		// fallbacks in onNewsDataRecord match the new article.
 		NewsRow toSwitch = nextArticleNewsId(nextPrev);
		if (toSwitch != null && !toSwitch.auxiliary()) {
			onClearUI();
			m_subscription.resubscribe(toSwitch.id());
			m_intent.putExtra("branelia.news.headline", toSwitch.headline());
			m_intent.putExtra("branelia.news.source", toSwitch.source());
			m_intent.putExtra("branelia.act.order.orderId", toSwitch.id());
		}
	}
	
	/**
	 * Returns the row next to the current article, or null when the current one is not found, the
	 * neighbour is past either end, or the neighbour is the "has more" row. For example, index 0
	 * with PREVIOUS gives -1, which is null, and index 4 of 5 rows with NEXT gives 5, which is
	 * also null.
	 */
	private NewsRow nextArticleNewsId(PREV_NEXT nextPrev) {
		NewsRow toReturn = null;
		int index = newsIndexInTableModel();
		
		if (index >= 0) {
			int nextPrevIndex = (nextPrev == PREV_NEXT.NEXT) ? (index + 1) : (index - 1);
			ArTableRow rows = m_provider.newsRows();
			if (nextPrevIndex >= 0 && nextPrevIndex < rows.size()) {
				toReturn = (NewsRow) rows.get(nextPrevIndex);
			}
			if (toReturn != null && toReturn.isHasMoreRow()) {
				toReturn = null;
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns -1 when the rows are null or empty. Otherwise it returns what indexOf gives for the
	 * row whose id matches ignoring case; callers treat a negative result as not found.
	 */
	private int newsIndexInTableModel() {
		final String newsId = m_subscription.newsId();
		ArTableRow rows = m_provider.newsRows();
		if (rows == null || rows.size() == 0) {
			return -1;
		} else {
			return rows.indexOf(new ICriteria() {
				@Override
				public boolean accept(Object rowObj) {
					return ((NewsRow)rowObj).id().equalsIgnoreCase(newsId);
				}
			});
		}
	}
	
	// resets the view into the "loading" state
	@Override
	public void onClearUI() {
		// The reset is posted to the activity's UI thread and is skipped entirely when there is no
		// activity.
		Activity activity = m_provider.activity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!m_destroyed) {
						m_webView.stopLoading();
						m_webView.loadUrl("");
				        m_webView.clearHistory();
				        m_webView.clearCache(true);
				        m_webView.destroyDrawingCache();
				        m_headlineView.setVisibility(View.GONE);
				        m_provider.hideProgressBar();
				        m_provider.title(LOADING);
					}
				}
			});
		}
	}

	/**
	 * NOTE: this is used as callback for newsContent subscription and also as a way to reload the page
	 */
	@Override
	public void onNewsDataRecord(final NewsDetailsProxy newsContent) {
		// A null record, empty content or a destroyed view makes this a no-op.
		final String content = newsContent != null ? newsContent.getHtmlContent() : null;
		if (!S.isNull(content) && !m_destroyed) {		
			if (Control.logAll()) {
				S.log(newsContent.toString(), true);
			}
			
			int index = newsIndexInTableModel();
			if (index < 0) {
				// news row is not in the table model yet - reload once it appears
				NewsTableModel model = m_provider.newsRowsTableModel();
				if (model != null) {
					model.setTableModelListener(m_detailsReloadTask);
				}
			}
				
			final String contentText = content;
			// Rendering is posted to the WebView and checks m_destroyed again, because the view
			// may be destroyed between posting and running.
			m_webView.post(new Runnable() {
				@Override
				public void run() {
					if (m_destroyed) {
						if (Control.logAll()) {
							S.log("onNewsDataRecord ignored since GUI is already destroyed.", true);
						}
						return;
					}
					
					// The headline falls back to the intent extra, which showNextPrevArticle or
					// the caller fills in. The headline view is hidden when neither source has a
					// value.
					String headline = newsContent.headline();
					if (S.isNull(headline)) {
						Bundle bundle = m_intent.getExtras();
						headline = (bundle != null) ? bundle.getString("branelia.news.headline") : null;
					}
					if (S.isNotNull(headline)) {
						m_headlineView.setText(Html.fromHtml(headline));
					}
					
					m_headlineView.setVisibility(S.isNotNull(headline) ? View.VISIBLE : View.GONE);
					
					Button nextButton = m_provider.nextButton();
					if (nextButton != null) {
						// Each button is visible only while a neighbouring row exists.
						nextButton.setVisibility(nextArticleNewsId(PREV_NEXT.NEXT) != null ? View.VISIBLE : View.GONE);
					}
					
					Button prevButton = m_provider.prevButton();
					if (prevButton != null) {
						prevButton.setVisibility(nextArticleNewsId(PREV_NEXT.PREVIOUS) != null ? View.VISIBLE : View.GONE);
					}
					
					String provider = newsContent.provider();
					if (S.isNull(provider)) {
						Bundle bundle = m_intent.getExtras();
						provider = (bundle != null) ? bundle.getString("branelia.news.source") : null;
					}
					m_provider.title(provider);


					// The order matters. A URL the user navigated to within this article, saved by
					// the web client, comes first. Then a direct URL article, then a PDF, which
					// shows the dialog and an empty page. Injected HTML is last.
					String lastLoadedUrl = m_subscription.lastLoadedUrl();
					if (S.isNotNull(lastLoadedUrl)) {
						m_webView.loadUrl(lastLoadedUrl);
					} else if (newsContent.isUrl()) {
						m_webView.loadUrl(contentText);
					} else if (newsContent.isPdfContent()) {
						m_provider.showDialog(SharedDialogId.NEWS_PDF_OPEN_BY_3RD_PARTY);
						m_webView.loadUrl("");
					} 
					else {
						String withJavaScript = NewsUtilities.injectNextPrevButtons(contentText, NewsDetailsViewLogic.this);
						withJavaScript = NewsUtilities.injectTickerLinks(withJavaScript, NewsDetailsViewLogic.this, getCustomStyle(withJavaScript));

						// The history URL is the onNewsContent callback marker. When that marker
						// is started or clicked, onRootNewsRequested clears lastLoadedUrl and
						// renders the stored article again.
						m_webView.loadDataWithBaseURL(null, withJavaScript, "text/html", DEFAULT_UNCODING_UTF_8, "mobileNewsDetailsURLCallBack#onNewsContent");
					}
					setWebViewBg(newsContent);
					m_clearHistoryRequested = true;
				}		
			});
		}
	}
	
	/**
	 * Subclass hook for an extra style passed to injectTickerLinks; it is empty by default.
	 */
	protected String getCustomStyle(String content) {
		return "";
	}

	/**
	 * Subclass hook for the WebView background; it does nothing by default.
	 */
	protected void setWebViewBg(NewsDetailsProxy newsContent) {
	}
	
	
	/**
	 * Handles three dialog ids and returns null for any other id. The URL-actions dialog is also
	 * null when there are no details or the article is not a URL. In that dialog, position 0
	 * copies the URL and position 1 opens it.
	 */
	public Dialog onCreateDialog(int id) {
		final NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		Dialog dialog = null;
		
		if (id == SharedDialogId.NEWS_URL_ACTIONS && newsDetails != null && newsDetails.isUrl()) {
			CharSequence[] menues = new CharSequence[] { L.getString(R.string.COPY_URL), L.getString(R.string.OPEN_IN_BROWSER) };
			dialog = new AlertDialog.Builder(m_provider.context()).setItems(menues, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					if (pos == 0) {
						ClipboardManager manager = (ClipboardManager) m_provider.getSystemService(Context.CLIPBOARD_SERVICE);
						manager.setText(newsDetails.getHtmlContent());
					}
					else if (pos == 1) {
						client().openUrl(newsDetails.getHtmlContent());
					}
				}
			}).create();
		}
		else if (id == SharedDialogId.NEWS_PDF_OPEN_BY_3RD_PARTY) {
			Runnable defAction = new Runnable() {
				@Override
				public void run() {
					openDetailsBy3rdParty();
				}
			};
			// The PDF dialog's default action saves the article and opens it externally.
			dialog = NewsRelatedTickersDialogFactory.createPdfSuppressibleDialog(m_provider.activity(), defAction);
		}
		else if (id == SharedDialogId.NEWS_SHOW_TICKERS) {
			dialog = NewsRelatedTickersDialogFactory.createTickersListDialog(tickers(), m_provider.conidEx(), m_provider.context());
		}
		
		return dialog;
	}
	
	private void openDetailsBy3rdParty() {
		ExternalStorageUtility.saveAndOpenNews(m_subscription.newsDetails(), client(), m_provider.context());
	}
	
	public void onPrepareDialog(int dialogId, Dialog dialog) {
		// The ticker adapter is rebuilt each time the dialog is shown, because the tickers change
		// from one article to the next.
		if (dialogId == SharedDialogId.NEWS_SHOW_TICKERS) {
			((AlertDialog)dialog).getListView().setAdapter(NewsRelatedTickersDialogFactory.createAdapter(tickers(), m_provider.context()));
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history. Since history is cleared after each
		// article load, back reaches the host once the article's first page is showing.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && m_webView.canGoBack()) {
			m_webView.goBack();
			m_webView.postInvalidate();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void runOnUiThread(Runnable runnable) {
		m_provider.runOnUiThread(runnable);
	}

	
	@Override
	public String label() {
		return RELATED_ARTICLES;
	}
	
	@Override
	public String relatedTickersTitle() {
		return RELATED_TICKERS;
	}
	
	
	@Override
	public ArrayList tickers() {
		// Returns a fresh copy on each call, or null when there are no details.
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		return newsDetails != null ? new ArrayList(newsDetails.tickers()) : null;
	}

	@Override
	public String nextChainedNewsLinkTitle() {
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		// Returns the label only when a chained id is present; otherwise it returns null.
		return (S.isNotNull(newsDetails != null ? newsDetails.nextChainId() : null)) ? NEXT_TXT : null;
	}
	
	@Override
	public String previousChainedNewsLinkTitle() {
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		return (S.isNotNull(newsDetails != null ? newsDetails.prevChainId() : null)) ? PREVIOUS_TXT : null;
	}
	
	/**
	 * Unlike the list buttons, this resubscribes without clearing the view or changing the intent
	 * extras.
	 */
	public void onNextChainedNewsClicked() {
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		String nextChainId = newsDetails != null ? newsDetails.nextChainId() : null;
		if (S.isNotNull(nextChainId)) {
			m_subscription.resubscribe(nextChainId);
		} 
	}
	
	public void onPreviousChainedNewsClicked() {
		NewsDetailsProxy newsDetails = m_subscription.newsDetails();
		String prevChainId = newsDetails != null ? newsDetails.prevChainId() : null;
		if (S.isNotNull(prevChainId)) {
			m_subscription.resubscribe(prevChainId);
		} 
	}

	/**
	 * Returns true when the URL was handled here and false to let the caller load it. A ticker
	 * link is split on "|" into prefix, conid and exchange, for example
	 * "…#onTickerClicked|100|EX". The exchange is compared with the ticker's exchange after a null
	 * check. A ticker with no match is logged and still counts as handled.
	 */
	public boolean onUrlClicked(String urlString) {
		if (urlString.startsWith("mobileNewsDetailsURLCallBack#onNextClicked")) {
			onNextChainedNewsClicked();
		} else if (urlString.startsWith("mobileNewsDetailsURLCallBack#onPreviousClicked")) {
			onPreviousChainedNewsClicked();
		}
		else if (urlString.startsWith("mobileNewsDetailsURLCallBack#onTickerClicked")) {
			StringTokenizer t = new StringTokenizer(urlString, "|");
			t.nextToken();

			String conid = t.nextToken();
			String exchnage = t.nextToken();
			
			for (Object object : tickers()) {
				NewsTickerData ticker = (NewsTickerData) object;
				if (S.equals(ticker.conId(), conid) && S.equals(S.notNull(ticker.exchange()), exchnage)) {
					m_provider.openContractDetails(ticker);
					return true;
				}
			}
			S.err("Failed to locate clicked ticker conid:" + conid + " exchange:" + exchnage);
		}
		else if (onRootNewsRequested(urlString)) {
			// nothing to do here -this is already taken care of in #onRootNewsRequested
			return true;
		} else if (urlString.startsWith("mailto:")) {
			// email opened
			try {
				client().openUrl(urlString);
			} catch (Exception e) {
				S.err("Can't open email application.", e);
				Toast.makeText(m_provider.context(), L.getString(R.string.NO_APPLICATION_AVAILABLE_TO_SEND_EMAIL), Toast.LENGTH_LONG).show();
			}
		} else {
			// do default behavior
			return false;
		}
		return true;
	}
	
	public boolean onRootNewsRequested(String urlString) {
		// A null URL is accepted and never matches the marker.
		if (S.notNull(urlString).startsWith("mobileNewsDetailsURLCallBack#onNewsContent")) {
			m_subscription.lastLoadedUrl(null);
			onNewsDataRecord(m_subscription.newsDetails());
			return true;
		}
		return false;
	}

	
	/**
	 * These listener fields are initialized before the constructor body runs, so they are already
	 * set when the constructor attaches them.
	 */
	private final View.OnClickListener m_nextNewsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showNextPrevArticle(PREV_NEXT.NEXT);
		}
	};
	
	private final View.OnClickListener m_prevNewsListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showNextPrevArticle(PREV_NEXT.PREVIOUS);
		}
	};
	
	private final View.OnClickListener m_backListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			m_provider.closePressed();
		}
	};


	private final NewsWebClient m_newsWebClient = new NewsWebClient();
	private final WebChromeClient m_webChromeClient = new WebChromeClient() {
		// webview's progress ranges from 0 to 100 and is passed on to the provider
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			m_provider.setProgress(newProgress);
			// 100 is the final progress value; the pending history clear happens only at that
			// point.
			if (newProgress == 100) {
				if (m_clearHistoryRequested) {
					m_webView.clearHistory();
					m_clearHistoryRequested = false;
				}
				m_provider.hideProgressBar();
			} else if (m_subscription.newsDetails() != null) {
				// show progressBar only in case we have some news to load
				m_provider.showProgressBar();
			}

		}
	};
	
	/**
	 * Every URL counts as handled. A URL not handled here is loaded manually and stored as
	 * lastLoadedUrl, so a later render returns to that page.
	 */
	private class NewsWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			if (!onUrlClicked(url)) {
				// not handled locally - load the url in the view
				view.loadUrl(url);
				Uri uri = S.isNotNull(url) ? Uri.parse(url) : null;
				if (uri != null) {
					m_subscription.lastLoadedUrl(url);
				}
				
			}
			return true;
		}		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When the marker is handled here, super is not called.
			if (onRootNewsRequested(url)) {
				// processed locally
				return;
			}
			
			if (BLANK_PAGE.equalsIgnoreCase(url)) {
				m_clearHistoryRequested = true;
			}
			
			super.onPageStarted(view, url, favicon);
		}
	}; 

	
	private enum PREV_NEXT {
		PREVIOUS, NEXT
	}
	
	/**
	 * The flag is set first so that posted tasks stop. The settings are then disabled and the
	 * clients detached so no further callbacks arrive. The view is destroyed last and removed from
	 * its parent, which must be a ViewGroup.
	 */
	public void onDestroy() {
        m_destroyed = true;
        
		// stop loads if any
		WebSettings settings = m_webView.getSettings();
		settings.setSupportZoom(false);
		settings.setJavaScriptEnabled(false);
		settings.setPluginsEnabled(false);
		settings.setBuiltInZoomControls(false);
		m_webView.stopLoading();
		m_webView.clearAnimation();
		m_webView.setWebViewClient(null);
		m_webView.setWebChromeClient(null);
		
		m_webView.clearHistory();
		m_webView.clearCache(true);
		m_webView.destroyDrawingCache();
		
		m_webView.destroy();
		// detach the view from its parent as well
		m_webView.removeAllViews();
		((ViewGroup)m_webView.getParent()).removeView(m_webView);
	}

}
