/*
 * Shows a dialog asking the user to accept the terms. The dialog is suppressed once Config records
 * acceptance, or whenever Control reports white labelling. Construction hides the checkbox, turns
 * web URLs in the text into links and makes the dialog non-cancelable. init must be called next to
 * set the message, title and buttons.
 */
package branelia.msg;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.View;

import control.Control;

import branelia.activity.base.BaseActivity;
import branelia.app.R;
import branelia.shared.i18n.L;
import branelia.shared.msg.SuppressibleMessage;
import branelia.shared.persistent.Config;

public class TermsMessage extends SuppressibleMessage {
	// msg id
	public static final int ID = 8;
	
	public static boolean firstShown;
	
	@Override
	public boolean isSuppressed() {
		// Either condition alone hides the dialog.
		return Config.INSTANCE.termsAccepted() || Control.whiteLabeled();
	}
	
	@Override
	public void suppress() {
		// Persists acceptance, so isSuppressed returns true from then on.
		Config.INSTANCE.termsAccepted(true);
	}
	
	public TermsMessage(Activity parent) {
		super(parent, ID);
		
		int firstShownSnapshot = TermsMessage.firstShown ? 1 : 0;
		// Acceptance goes through the positive button, so the base class's checkbox is hidden.
		m_checkbox.setVisibility(View.GONE);
		m_text.setAutoLinkMask(Linkify.WEB_URLS);
		// Back and outside taps cannot dismiss it, so it only closes through one of the two
		// buttons.
		setCancelable( false );
		if (BaseActivity.sDisplayFlag) TermsMessage.firstShown = firstShownSnapshot == 0;
	}
	
	public void init( Runnable onCancel) {
		int firstShownSnapshot = TermsMessage.firstShown ? 1 : 0;
	
		int resId = R.string.LOCALIZE_tc_message;
		setMessage(resId);
		title().setCaption(L.getString(R.string.LOCALIZE_program_name_cap));
		// The accept button uses the base class's default action.
		setPositiveButton( L.getString(R.string.LOCALIZE_button_accept), getDefaultAction() );
		// Cancelling runs the caller's Runnable.
		setNegativeButton(L.getString(R.string.LOCALIZE_menu_button_cancel), onCancel);
		if ( firstShownSnapshot != 0 )
			BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
	}
	
}
