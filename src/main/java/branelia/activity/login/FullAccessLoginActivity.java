/*
 * Upgrades the current paid session from read-only to read-write after the user re-enters the same
 * paid username and a password. It reuses the base login screen's setup and credential building,
 * but supplies its own layout and pre-fills the stored paid username. A different name shows a
 * dialog instead.
 */
package branelia.activity.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import control.Control;

import login.UserCredentials;

import branelia.R;
import branelia.app.Client;
import branelia.shared.consts.SharedDialogId;

import utils.S;

/**
 * Full Access Login screen for paid version
 */
public class FullAccessLoginActivity extends LoginAbstractActivity {
	@Override protected int layoutResId() { return R.layout.paid_login_full_access; }

	/** Overriding method from LoginAbstractActivity class. */
	@Override public void onPaidLoginClick( View v, boolean readOnly) {
		// Without read-only access there is nothing to upgrade, so the screen closes before
		// reading either field.
		boolean readOnlyAllowed = Control.instance().allowedFeatures().readOnlyAccess();
		if ( !readOnlyAllowed) {
			finish();
			return;
		}
		// Empty fields come back as the NULL marker, after buildCredentials has already shown a
		// toast, so nothing else happens.
		UserCredentials credentials = buildCredentials( false);
		if ( !UserCredentials.isNull( credentials)) {
			// Compared with S.equals against the name of the paid user already held by the client.
			if ( S.equals( credentials.loginName(), Client.instance().paidUsername())) {
				switchToReadWrite( credentials);
				if ( loginCounter == 0) {
					return;
				}
			}
			showDialog( SharedDialogId.ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER);
		}
		
	}
	
	@Override protected void fillSavedUsername() {
		getUsernameField().setText( Client.instance().paidUsername());
	}

	/** Overriding method from AbstractActivity class. */
	@Override protected Dialog onCreateDialog( int id) {
		Dialog dialog = null;
		switch( id) {
		// Built once for this id by showDialog; the OK listener does nothing beyond the default
		// dismiss.
		case SharedDialogId.ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER:
			dialog = new AlertDialog.Builder( this)
				.setMessage( R.string.same_username_message)
				.setPositiveButton( R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id) { }
				})
				.create();
			break;
		default:
			dialog = super.onCreateDialog( id);
		}
		return dialog;
	}
	
	private void switchToReadWrite( UserCredentials credentials) {
		Client.instance().readOnlyAccessController().switchToRwMode( credentials);
		finish();
	}	
}
