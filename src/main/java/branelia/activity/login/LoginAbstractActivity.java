/*
 * Shared setup and credential handling for the login screens. initActivity sets the header and the
 * subclass layout, wires the username and password fields, and increments the static loginCounter
 * when sDisplayFlag is set. Subclasses supply layoutResId and onPaidLoginClick; a login button or
 * Done on the password keyboard routes to onPaidLoginClick, which typically calls buildCredentials
 * to turn the fields, or the stored read-only key, into UserCredentials. On resume, a pending
 * clear-password request from the login subscription blanks the password and refills the saved
 * username.
 */
package branelia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import login.UserCredentials;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.PrivateHotKeyManager;
import branelia.activity.config.LoginOptionsActivity;
import branelia.app.Client;
import branelia.app.LoginSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.i18n.L;
import branelia.shared.persistent.Config;
import branelia.shared.persistent.IPersistentStorage;
import branelia.shared.persistent.PersistentStorage;
import branelia.shared.util.BaseUIUtil;
import branelia.util.UIUtil;

import utils.S;

/** 
 * Base activity for the login screens.
 */
public abstract class LoginAbstractActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every login screen instance; several methods here and in
	 * subclasses take different branches once it is non-zero.
	 */
	public static int loginCounter = 0; 

	private EditText usernameField;
	private EditText passwordField;
	
	private static IPersistentStorage persistentStorage() { return PersistentStorage.instance(); }
	
	abstract protected int layoutResId();
	
	/** Overriding method. */
	@Override protected void initActivity( final Bundle savedInstanceState) {
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		WindowHeaderAdapter.changeHeaderToCustom( this);
		// The content view is set twice: the header adapter is created while this shared layout is
		// in place, then layoutResId() replaces the content.
		setContentView( R.layout.paid_login_content_full_access);
		new WindowHeaderAdapter( this);
		setContentView( layoutResId());
		
		usernameField = (EditText)findViewById( R.id.paidUsername);
		usernameField.addTextChangedListener( PrivateHotKeyManager.getHotkeyTextWatcher( this, null));
		usernameField.setFilters( new InputFilter[] { usernameFilter});
		passwordField = (EditText)findViewById( R.id.paidPassword);
		UIUtil.setEditorAction( this, R.id.paidPassword, new Runnable() {
			@Override public void run() { onEditorActionDone(); }
		});
		TextView title = (TextView)findViewById( R.id.login_disclaimer);
		if (title != null)
			title.setText( L.getWhiteLabeledString( R.string.LOGIN_DISCLAIMER, "${companyName}"));
		
		fillSavedUsername();

		// Every fifth tap opens LoginOptionsActivity, e.g. taps 5 and 10 open it while taps 1 to 4
		// do not; the count lives in the listener, so it restarts when the activity is recreated.
		getWindow().findViewById( R.id.right_icon).setOnClickListener( new View.OnClickListener() {
			private int count = 0;
			public void onClick( View v) {
				S.debug( "header rigth icon click. m_count=" + count);
				if ( 0 == ++count % 5) {
					startActivity( new Intent(LoginAbstractActivity.this, LoginOptionsActivity.class));
				}
			}
		});
		
		if ( sDisplayFlag) {
			loginCounter++;
		}
	}

	public void onPaidLoginClick( View v) {
		onPaidLoginClick( v, false);
	}
	
	/** Starts a paid login. */
	abstract public void onPaidLoginClick( View v, boolean readOnly);
	
	/**
	 * Done on the password keyboard starts a normal, not read-only, login, then returns focus to
	 * the username field if neither field still holds it.
	 */
	private void onEditorActionDone() {
		S.log( "Paid login clicked");
		onPaidLoginClick( null, false);
		if ( !usernameField.hasFocus() && !passwordField.hasFocus()) {
			usernameField.requestFocus();
		}
	}
	
	/**
	 * Any disallowed character rejects the whole insertion: returning "" drops it, while null
	 * keeps the text as typed. For example, pasting three characters where one is disallowed
	 * inserts none of them.
	 */
	private InputFilter usernameFilter = new InputFilter() {
		/** Overriding method from InputFilter class.*/ 
		public CharSequence filter( CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			for( int i = start; i < end; i++ ) {
				if ( !UserCredentials.isAllowedUsernameCharacter( source.charAt( i) ) ) {
					return "";
				}
			}
			return null;
		}
	};

	protected EditText getUsernameField() { return usernameField; }
	protected EditText getPasswordField() { return passwordField; }
	
	/** --------------------------- Support methods -----------------------------*/
	
	protected void fillSavedUsername() {
		Config config = Config.INSTANCE;
		String lastSavedUsername = config.username();
		// The stored name is used only when saving usernames is enabled and a name exists;
		// otherwise the field is cleared.
		usernameField.setText( config.saveUsername() && S.isNotNull( lastSavedUsername) ? lastSavedUsername : "");		
	}
	
	protected UserCredentials buildCredentials( boolean readOnly) {
		// Read-only logins take the stored read-only user, an empty password and the stored access
		// key; normal logins take the trimmed field text and a null key.
		String username = readOnly ? Config.INSTANCE.readOnlyUser() : usernameField.getText().toString().trim();
		String password = readOnly ? "" : passwordField.getText().toString().trim();
		byte[] readOnlyKey = readOnly ? persistentStorage().readOnlyAccessKey() : null;
	
		UserCredentials credentials = null;
		boolean isUserEmpty = S.isNull( username);
		boolean isPasswordEmpty = S.isNull( password);
		
		// Empty checks apply only to normal logins, so a read-only login always builds real
		// credentials.
		if ( (!readOnly && (isUserEmpty || isPasswordEmpty)) ) {
			S.err( "Credentials are empty!");
			if ( isUserEmpty) {
				usernameField.requestFocus();
				Toast.makeText( this, R.string.empty_username, Toast.LENGTH_SHORT).show();
			}
			// With both fields empty and loginCounter zero, only the username toast is shown and
			// focus stays on the username field.
			if ( isPasswordEmpty && ( !isUserEmpty || loginCounter != 0)) {
				passwordField.requestFocus();
				Toast.makeText( this, R.string.empty_password, Toast.LENGTH_SHORT).show();
			}
			
			// Callers test for this marker with UserCredentials.isNull and skip the login.
			credentials = UserCredentials.NULL;
		} else {
			
			// hide VK
			BaseUIUtil.hideVK( this, passwordField.getWindowToken());
	
			credentials = new UserCredentials( username, password, readOnlyKey);
		}

		return credentials;
	}
	
	@Override protected void onResumeGuarded() {
		super.onResumeGuarded();
		LoginSubscription loginSubscription = Client.instance().loginSubscription();
		loginSubscription.showDelayedMessageIfExists();
		if ( loginSubscription.clearPassword()) {
			passwordField.setText( "");
			fillSavedUsername();
			// Resetting the flag makes the clearing happen once per request.
			loginSubscription.clearPassword( false);		
		}
	}
}
