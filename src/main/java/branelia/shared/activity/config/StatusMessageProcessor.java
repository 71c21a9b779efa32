/*
 * Command callback for a request that changes client settings; it applies the server's reply to
 * the local Config. The ClientSettings given at construction record which options were requested,
 * and only those options are touched. Success and failure both go through processCallBack. That
 * method applies the result on the UI thread of the subclass's activity, or inline when there is
 * none, and then lets the subclass refresh its GUI.
 */
package branelia.shared.activity.config;

import android.app.Activity;

import command.BaseOkFailCommand;
import command.ISingleTypeCommand;

import control.Control;

import messages.MessageProxy;

import notify.ClientSettings;
import notify.StatusMessage;

import branelia.shared.R;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;

import utils.S;

public abstract class StatusMessageProcessor extends BaseOkFailCommand implements ISingleTypeCommand {
	/**
	 * Names the options this request asked to change; processFrozen and processFxPrecision skip
	 * any option it does not contain.
	 */
	private final ClientSettings m_requestedSettingsChange;
	
	public StatusMessageProcessor(ClientSettings requestedSettingsChange) {
		m_requestedSettingsChange = requestedSettingsChange;
	}

	@Override
	protected void ok(MessageProxy message) {
		processCallBack( new StatusMessage( message ) );
	}

	@Override
	protected void fail(String msg) {
		S.err( "Failed to request '" + (Config.INSTANCE.showLastKnownQuote() ? "Show last know quote:" : "Do NOT show how last know quote:") + "'" + ( S.isNotNull( msg ) ? msg : " No details" ) );
		// A null message is replaced by the DATA_PROCESSING_FAILURE string before it is shown to
		// the user.
		SharedFactory.showUserMessage( !S.isNotNull( msg ) ? L.getString( R.string.DATA_PROCESSING_FAILURE ) : msg );
		// A null message makes each requested option fall back to inverting its current Config
		// value.
		processCallBack( null );
	}

	private void processCallBack( final StatusMessage msg ) {
		final Activity activity = activity();
		// Without an activity the settings are still applied, but updateGUIifNeeded is not called.
		if (activity == null) {
			applyStatusMessage( msg );
		} else {
			activity.runOnUiThread( new Runnable() {
				@Override
				public void run() {
					applyStatusMessage( msg );
					updateGUIifNeeded();
				}
			} );
		}
	}

	protected abstract void updateGUIifNeeded();

	protected abstract Activity activity();

	private void applyStatusMessage(StatusMessage msg) {
		processFrozen( msg );
		processFxPrecision( msg );
	}

	private void processFrozen(StatusMessage msg) {
		if ( m_requestedSettingsChange.containsShowLastKnownQuote() ) {
			// The server's "frozen" value wins when the reply carries it; otherwise the local flag
			// is inverted, so true becomes false.
			if ( msg != null && msg.status().containsShowLastKnownQuote() ) {
				Config.INSTANCE.showLastKnownQuote( msg.status().getBoolean( "frozen" ) );
			} else {
				Config.INSTANCE.showLastKnownQuote( ! Config.INSTANCE.showLastKnownQuote() );
			}
			
			// Registers the market data availability listener while last known quotes are shown,
			// and clears the listener on Control otherwise.
			if ( Config.INSTANCE.showLastKnownQuote() ) {
				MarketDataAvailabilityStorage.addMktDataAvailabilityListener();
			} else {
				Control.instance().marketDataAvailabilityListener( null );
			}
		}
	}

	private void processFxPrecision(StatusMessage msg) {
		if ( m_requestedSettingsChange.containsShowForexPrecision() ) {
			if ( msg != null && msg.status().containsShowForexPrecision() ) {
				// FX charts are resubscribed only when the reply confirms the fxp value, not on
				// the inverted fallback.
				Config.INSTANCE.showFxPrecision( msg.status().getBoolean( "fxp" ) );
				SharedFactory.getSubscriptionMgr().resubscribeAllFxCharts();
			} else {
				Config.INSTANCE.showFxPrecision( ! Config.INSTANCE.showFxPrecision() );
			}
		}
	}

	@Override
	public String typeId() {
		return "changeable.capability.config";
	}
}
