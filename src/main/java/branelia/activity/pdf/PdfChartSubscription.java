/*
 * Keeps the chart screen subscribed to probability-chart data through the APdfManager singleton
 * and tracks whether a custom forward price or volatility is in effect. subscribe decides whether
 * to query again, then registers the data listener. onLogin and resubscribe force the next query.
 * They also set userUpdatePending from the current data, so the listener can show the reset toast
 * when fresh data arrives. The back-confirmation and next-step checks apply the same custom-data
 * test.
 */
package branelia.activity.pdf;

import android.widget.Toast;

import pdf.PdfChartReply;
import pdf.PdfChartUserChanges;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.i18n.L;

import utils.S;

public class PdfChartSubscription extends StatefullSubscription {
	
	final PdfDataListener dataListener;
	private final String expiry;
	private boolean needsQuery;

	final ToastState toastState = new ToastState( R.string.PDF_CHART_RESET_ON_RECONNECT, Toast.LENGTH_LONG);
	final UserMessageState userMessageState = new UserMessageState();
	private final PdfChartConfirmBackState confirmBackState = new PdfChartConfirmBackState( this);
	boolean userUpdatePending;
	
	public PdfChartSubscription(PdfChartActivity editor, BaseSubscription.SubscriptionKey key) {
		super( key);
		this.expiry = editor.expiry();
		// subscribedTopics is static, so it is initialised at class load and is ready here even
		// though it is declared below.
		dataListener = new PdfChartDataListener( this, subscribedTopics);
		SubscriptionMgr.setSubscription(this);
	}

	public void onLogin() {
		userUpdatePending = hasUserUpdate();
		needsQuery = true;
	}

	@Override
	public void resubscribe() {
		userUpdatePending = hasUserUpdate();
		needsQuery = true;
		super.resubscribe();
	}
	
	@Override protected void subscribe(){
		S.log( "PdfChartSubscription subscribe() queryPdfChart... ", true);
		APdfManager mgr = APdfManager.instance();
        // A query is sent when forced, when the manager holds another expiry, or when no chart is
        // cached; otherwise the cached chart is reused.
        if (needsQuery || !S.equals( expiry, mgr.expiry()) || mgr.chartData() == null)
        	mgr.queryPdfChart( dataListener, expiry, needsQuery);
        // After a forced query, an earlier pending flag is kept and is only filled in if it was
        // clear.
        if (needsQuery && !userUpdatePending)
        	userUpdatePending = hasUserUpdate();
    	// The callback is registered on every subscribe, whether or not a query was sent.
    	mgr.callback( dataListener);
        needsQuery = false;
	}

	@Override protected void unsubscribe(){
	}

	public void queryChart( PdfChartUserChanges userChanges) {
		APdfManager.instance().queryCustomPdfChart( userChanges, dataListener);
	}

	public static boolean hasUserUpdate() {
        PdfChartReply pdfData = APdfManager.instance().chartData();
        // This is true only when cached data exists and carries a custom forward price or
        // volatility, so null data counts as unchanged.
        return pdfData != null && (pdfData.customForwardPrice() != null || pdfData.customVolatility() != null);
	}

	/**
	 * Returns true when the dialog is shown, which leaves the back action to its Yes button; false
	 * means nothing was shown.
	 */
	public boolean showConfirmBackDlgIfNeeded() {
		boolean pdfChanged = hasUserUpdate();
		S.log( "showConfirmBackDlgIfNeeded() pdfChanged="+ pdfChanged);
		if (pdfChanged) {
			confirmBackState.showConfirmMessage();
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether user changes exist, and shows the TO_BUILD_STRATEGY_MSG text when they do
	 * not.
	 */
	public boolean checkNext() {
		boolean pdfChanged = hasUserUpdate();
		if (!pdfChanged)
			userMessageState.showUserMessage( L.getString( R.string.TO_BUILD_STRATEGY_MSG));
		return pdfChanged;
	}

	private final static String [] subscribedTopics = new String[] { PdfDataListener.MARKET_DATA, PdfDataListener.PDF_CHART };
	
}
