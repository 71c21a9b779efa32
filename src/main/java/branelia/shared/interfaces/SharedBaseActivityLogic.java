package branelia.shared.interfaces;

import android.app.Activity;
import android.app.Dialog;

import branelia.shared.R;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.login.ReadOnlyAccessDialogFactory;
import branelia.shared.activity.quotes.FutureRollDialog;
import branelia.shared.i18n.L;
import branelia.shared.log.Uploader;
import branelia.shared.ssoserver.AssoAuthenticator;
import branelia.shared.util.BaseUIUtil;

/**
 * Creates the dialogs common to all activities and keeps a static reference to the top-most
 * activity.
 */
public class SharedBaseActivityLogic {
	/**
	 * Static, so the whole process keeps one reference, and it stays held until it is replaced.
	 */
	private static Activity s_topMostActivity;
	
	public static Activity topMostActivity() {
		return s_topMostActivity;
	}
	
	protected static void topMostActivity( Activity act) {
		s_topMostActivity = act;
	}

	/**
	 * Maps a dialog id to a new dialog. Any id not listed here returns null.
	 */
	public Dialog onCreateDialog(int id, Activity acivity) {
		Dialog dialog;
		
		switch( id) {
		case 9:
			dialog = Uploader.createDialog( acivity);
			break;
		case 10:
			dialog = Uploader.createProgressDialog( acivity);
			break;
		case 45:
			dialog = ReadOnlyAccessDialogFactory.createROKeyRequestProgressDialog( acivity);
			break;
		case 46:
			dialog = ReadOnlyAccessDialogFactory.createROKeyRequestFailDialog( acivity);
			break;
			
		case 48:
			dialog = AssoAuthenticator.createAccountManagementOpenFailDialog( acivity);
			break;
			
		case 76:
			// The id 76 is passed on to the factory along with the warning icon and the last
			// failed URL.
			dialog = BaseUIUtil.createAdvErrorDialog( acivity, 76,
					L.getDrawable(R.drawable.warning),
					StatefullSubscription.lastFailedUrl() );
			break;
		case 74:
			dialog = MarketDataAvailabilityStorage.createShowLastKnownQuoteIntroDialog( acivity);
			break;
		case 60:
			dialog = FutureRollDialog.create( acivity);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
}
