/*
 * Builds the dialogs around read-only access activation: two notices that it is not active, an
 * offer to activate it, a progress dialog and a failure dialog. Message texts pass the
 * ${mobileTws} tag through CL.applyWhiteLabeledTags. The notices offer a button to the account
 * management page only when the client has an SSO base URL, and the offer's positive button asks
 * the client for a read-only access key, handing on the caller's action.
 */
package branelia.shared.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;

import build.BuildId;

import lang.CL;

import branelia.shared.R;
import branelia.shared.app.ReadOnlyAccessController;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.msg.DetailedErrorDialog;
import branelia.shared.msg.FeatureIntroDialog;
import branelia.shared.msg.SuppressibleDialog;
import branelia.shared.ui.BaseProgressDialog;
import branelia.shared.util.BaseUIUtil;

import ssoserver.SsoAction;

import utils.S;

public class ReadOnlyAccessDialogFactory {
	/**
	 * Shared button action, holding no state, reused by both not-active notices to open the
	 * read-only management page.
	 */
	private static final Runnable OPEN_READ_ONLY_MANAGEMENT = new Runnable() {
		@Override
		public void run() {
			SharedFactory.getClient().openAccountManagerURL(SsoAction.READ_ONLY_MGMT);
		}
	};

	/**
	 * Same as the next method but with no title, and with its own message and dialog id.
	 */
	public static SuppressibleDialog createExpressLoginAdvDisabledAdDialog(Activity context) {
		SuppressibleDialog ret = new SuppressibleDialog(context, SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_DISABLED_AD, false, false, null);		
		ret.setMessage(CL.applyWhiteLabeledTags(CL.get(CL.EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD), new String[]{"${mobileTws}"} ));
		// With no SSO base URL the management button is left out and a plain OK is the only
		// button.
		if (S.isNotNull(SharedFactory.getClient().ssoBaseUrl())) {
			ret.setPositiveButton(CL.get(CL.LAUNCH_ACCOUNT_MANAGEMENT), OPEN_READ_ONLY_MANAGEMENT);
			ret.setNegativeButton(L.getString(R.string.CANCEL), null);
		} else {
			ret.setPositiveButton(L.getString(R.string.OK), null);
		}
		ret.setDefaultAction(null);
		return ret;
	}
	
	public static SuppressibleDialog createExpressLoginAdvDisabledDialog(Activity context) {
		SuppressibleDialog ret = new SuppressibleDialog(context, SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_DISABLED, false, false, CL.get(CL.EXPRESS_LOGIN_TITLE_NOT_ACTIVE));		
		ret.setMessage(CL.applyWhiteLabeledTags(CL.get(CL.EXPRESS_LOGIN_BODY_NOT_ACTIVE), new String[]{"${mobileTws}"} ));
		if (S.isNotNull(SharedFactory.getClient().ssoBaseUrl())) {
			ret.setPositiveButton(CL.get(CL.LAUNCH_ACCOUNT_MANAGEMENT), OPEN_READ_ONLY_MANAGEMENT);
			ret.setNegativeButton(L.getString(R.string.CANCEL), null);
		} else {
			ret.setPositiveButton(L.getString(R.string.OK), null);
		}
		ret.setDefaultAction(null);
		return ret;
	}

	public static SuppressibleDialog createExpressLoginAdvEnabledDialog(Activity context, final Runnable action) {
		SuppressibleDialog ret;
		// Tablets get a plain SuppressibleDialog, other builds the FeatureIntroDialog subtype;
		// text and buttons are the same for both.
		if (BuildId.IS_TABLET) {
		     ret = new SuppressibleDialog(context, SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_ENABLED, false, false, CL.get(CL.EXPRESS_LOGIN_TITLE_ACTIVE));
		} else {
			ret = new FeatureIntroDialog(context, SharedDialogId.READ_ONLY_ACCESS_ACTIVATION_ENABLED, false, false, CL.get(CL.EXPRESS_LOGIN_TITLE_ACTIVE));
		}
		ret.setMessage(CL.applyWhiteLabeledTags(CL.get(CL.EXPRESS_LOGIN_BODY_ACTIVE), new String[]{"${mobileTws}"} ));
		ret.setPositiveButton(CL.get(CL.ACTIVATE), new Runnable() {
			@Override
			public void run() {
				// The caller's action is passed into the client's key request rather than run
				// here.
				SharedFactory.getClient().requestReadOnlyAccessKey(action);
			}
		});
		ret.setNegativeButton(CL.get(CL.NO_THANKS), null);
		ret.setDefaultAction(null);
		return ret;
	}

	public static ProgressDialog createROKeyRequestProgressDialog(Activity activity) {
		ProgressDialog progressDlg = new BaseProgressDialog(activity);
		progressDlg.setMessage(CL.get( CL.ACTIVATING_EXPRESS_LOGIN));
		progressDlg.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );			
		// Set once to 50 and not updated in this class, so the bar shows a fixed halfway mark.
		progressDlg.setProgress(50);
		return progressDlg;
	}

	public static DetailedErrorDialog createROKeyRequestFailDialog(Activity activity) {
		// Shows the error data the client's read-only access controller holds at the moment the
		// dialog is built.
		ReadOnlyAccessController controller = SharedFactory.getClient().readOnlyAccessController();
		return BaseUIUtil.createAdvErrorDialog(activity, SharedDialogId.READ_ONLY_REQUEST_FAIL, L.getDrawable( R.drawable.warning), controller.errorData());
	}
}
