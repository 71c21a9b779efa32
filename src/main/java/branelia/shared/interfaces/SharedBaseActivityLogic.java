/*
 * Holds activity logic shared by screens: a static slot that records the top-most activity, and
 * onCreateDialog, which builds the shared dialogs by id. Each known id is handed to a factory in
 * another module. An id outside that set yields null, which tells the caller the id is not a
 * shared one.
 */
package branelia.shared.interfaces;

import android.app.Activity;
import android.app.Dialog;

import branelia.shared.R;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.login.ReadOnlyAccessDialogFactory;
import branelia.shared.activity.quotes.FutureRollDialog;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.log.Uploader;
import branelia.shared.ssoserver.AssoAuthenticator;
import branelia.shared.util.BaseUIUtil;

public class SharedBaseActivityLogic {
	/**
	 * Static, so a single value is shared by every instance. It stays null until
	 * topMostActivity(Activity) is first called.
	 */
	private static Activity s_topMostActivity;
	
	public static Activity topMostActivity() {
		return s_topMostActivity;
	}
	
	/**
	 * Protected, so only subclasses and this package can set it. Each call replaces the previous
	 * value, and null is accepted.
	 */
	protected static void topMostActivity( Activity act) {
		s_topMostActivity = act;
	}

	public Dialog onCreateDialog(int id, Activity acivity) {
		Dialog dialog;
		
		switch( id) {
		case SharedDialogId.LOG_UPLOAD:
			dialog = Uploader.createDialog( acivity);
			break;
		case SharedDialogId.LOG_UPLOAD_PROGRESS:
			dialog = Uploader.createProgressDialog( acivity);
			break;
		case SharedDialogId.READ_ONLY_REQUEST_PROGRESS:
			dialog = ReadOnlyAccessDialogFactory.createROKeyRequestProgressDialog( acivity);
			break;
		case SharedDialogId.READ_ONLY_REQUEST_FAIL:
			dialog = ReadOnlyAccessDialogFactory.createROKeyRequestFailDialog( acivity);
			break;
			
		case SharedDialogId.ACCOUNT_MANAGEMENT_ACCESS_FAILED:
			dialog = AssoAuthenticator.createAccountManagementOpenFailDialog( acivity);
			break;
			
		case SharedDialogId.URL_OPEN_FAILED:
			// The text comes from StatefullSubscription.lastFailedUrl(), so the dialog shows
			// whichever URL failed most recently at the moment it is created.
			dialog = BaseUIUtil.createAdvErrorDialog( acivity, SharedDialogId.URL_OPEN_FAILED,
					L.getDrawable(R.drawable.warning),
					StatefullSubscription.lastFailedUrl() );
			break;
		case SharedDialogId.SHOW_LAST_KNOWN_QUOTE_FEATURE_INTRO:
			dialog = MarketDataAvailabilityStorage.createShowLastKnownQuoteIntroDialog( acivity);
			break;
		case SharedDialogId.DIALOG_FUTURE_ROLL:
			dialog = FutureRollDialog.create( acivity);
			break;
		default:
			// Any id not listed above gives null.
			dialog = null;
		}
		return dialog;
	}
}
