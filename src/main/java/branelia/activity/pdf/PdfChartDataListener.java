/*
 * Routes subscription updates to the chart screen. Market-data topics trigger onMktData. Chart
 * topics refresh the subscription's UI state and then the editor. Errors show a user message and
 * notify the editor. The editor may be null when no activity is attached, so each call to it is
 * guarded.
 */
package branelia.activity.pdf;

import messages.MessageProxy;

import utils.S;

/** Listens to data updates in an interested subscription and passes it to the UI */
class PdfChartDataListener extends PdfDataListener {
	final PdfChartSubscription subscription;

	PdfChartDataListener( PdfChartSubscription subscription, String[] interestedTopics) {
		super( interestedTopics);
		this.subscription = subscription;
	}

	@Override
	public void onUpdate( String topic) {
		final PdfChartActivity editor = (PdfChartActivity)subscription.activity();
		
		if ( S.equals( topic, MARKET_DATA)) {
			if ( editor == null)
				return;
			editor.onMktData();
			return;
		}

		if ( S.equals( topic, PDF_CHART)) {
			// The flag was set from custom chart data before a requery. Clearing it first means
			// the reset toast starts only once per pending flag.
			if ( subscription.userUpdatePending) {
				subscription.userUpdatePending = false;
				subscription.toastState.startAction();
			}
		
			// This runs whether or not an editor is attached.
			subscription.notifyUI();
			
			if ( editor != null)
				editor.update();
		}
	}
	
	@Override
	public void onError( String topic, String code, Integer id, boolean critical, MessageProxy proxy) {
		subscription.userMessageState.showUserMessage( code);
		final PdfChartActivity editor = (PdfChartActivity)subscription.activity();
		if ( editor != null)
			editor.onError();
	}
}
