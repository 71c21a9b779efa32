package branelia.activity.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import auth2.IAuthProcessor;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.app.Client;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.auth.AuthLogic;

/**
 * Screen for the authentication-code step. View setup and challenge handling live in AuthLogic,
 * which calls back through the IAuthActivityProvider methods below.
 */
public class AuthActivity extends BaseActivity implements AuthLogic.IAuthActivityProvider {
	/** View ids for authentication type 1. */
	private static final int[] typeOneViewIds = { 
		R.id.auth_temporary_text,
		R.id.auth_code_text,
		R.id.textChallenge, // text challenge UI element
		R.id.editAuthCode2 // authentication code editor
	};
	
	/** View ids for authentication type 2. */
	private static final int[] typeTwoViewIds = { 
		R.id.auth_bingo_title,
		R.id.auth_bingo_text,
		R.id.auth_code_text,
		R.id.textChallenge, // text challenge UI element
		R.id.imageChallenge, // image challenge UI element
		R.id.auth_bingo_hint,
		R.id.editAuthCode2 // authentication code editor
	};
	
	/** View ids for authentication type 3. */
	private static final int[] typeThreeViewIds = { 
		R.id.auth_bingo_title,
		R.id.auth_bingo_text,
		R.id.auth_temporary_text,
		R.id.textChallenge, 	// text challenge UI
		R.id.imageChallenge, 	// image challenge UI element
		R.id.auth_bingo_hint,
		R.id.editAuthCode2 		// authentication code editor
	};
	
	/** View ids for authentication type 4. */
	private static final int[] typeFourViewIds = { 
		R.id.auth_bingo_title,
		R.id.auth_bingo_text,
		R.id.auth_temporary_text,
		R.id.imageChallenge, 	// image challenge UI element
		R.id.auth_bingo_hint,
		R.id.editAuthCode2 		// authentication code editor
	};
	
	private AuthLogic authLogic;
	private View contentRoot;

	/** Delegates to the logic class. */
	public boolean fromLoginActivity() { return authLogic.fromLoginActivity(); }
	
	@Override protected void initActivity(Bundle savedInstanceState) {
		boolean atLoginActivity = LoginAbstractActivity.loginCounter != 0;

		WindowHeaderAdapter.changeHeaderToCustom( this);
		
		contentRoot = LayoutInflater.from( this).inflate( R.layout.guest_auth, null);
		setContentView( contentRoot);
		
		new WindowHeaderAdapter( this);
		
		/**
		 * Choose the view ids depending on the authentication type passed in the intent;
		 * an unknown type gets none.
		 */
		Bundle bundle = getIntent().getExtras();
		// Missing extras read as false and 0. Type 0 falls to the default branch, so AuthLogic
		// then gets an empty view id list.
		boolean fromLogin = bundle.getBoolean( "branelia.form.login.fromLogin");
		int authenticationType = bundle.getInt( "branelia.form.login.authenticationType");
		
		int[] viewIds = new int [0];
		// Only types 1 to 4 choose a view id list. Any other value keeps the empty array and is
		// still passed on as authenticationType.
		switch ( authenticationType){
		case AuthLogic.AUTHENTICATION_BINGO:
			viewIds = atLoginActivity ? new int [0] : typeOneViewIds;
			break;
		case AuthLogic.AUTHENTICATION_TEMPORARY:
			viewIds = atLoginActivity ? new int [0] : typeTwoViewIds;
			break;
		case AuthLogic.AUTHENTICATION_ALPINE:
			viewIds = atLoginActivity ? new int [0] : typeThreeViewIds;
			break;
		case AuthLogic.AUTHENTICATION_PLATINUM:
			viewIds = atLoginActivity ? new int [0] : typeFourViewIds;
			break;
		default:
			break;
		}
		
		// authLogic stays null until this line. initChallenge checks for that, but saveLogicState
		// and onSubmitClick dereference it directly.
		authLogic = new AuthLogic( this, savedInstanceState, viewIds, authenticationType, fromLogin);
	}	
	
	/**
	 * Override save state logic call to pass to logic class
	 */
	@Override protected void saveLogicState( Bundle bundle) {
		authLogic.onSaveInstanceStateGuarded( bundle);
	}
	
	public void initChallenge() {
		if ( null != authLogic) 
			authLogic.initChallenge();
	}
	 
	/** Authentication succeeded: close this activity. */ 
	public void authenticationOk() {
		finish();
	}

	/** On authentication error, close this activity if asked to. */
	public void authenticationError( boolean isFinishedAtLogin) {
		// When the flag is false the activity stays open.
		if ( isFinishedAtLogin) {
			finish();
		} 
	}

	/** Overriding method from Activity class. */
	@Override public boolean onKeyDown( int keyCode, KeyEvent event) {
		// Back logs the whole application out, not only this step. The key is still handed to the
		// base class afterwards.
		if ( keyCode == KeyEvent.KEYCODE_BACK) {
			// back key pressed: log out and finish activity
			Client.instance().applicationLogOut( true);
			finish();
		}
		return super.onKeyDown( keyCode, event);
	}
	
	public void onSubmitClick( View v) { authLogic.onSubmitClick(); }
	@Override public View contentView() { return contentRoot; }
	
	// implementation of IAuthActivityProvider
	/** Resource ids */
	@Override public int editAuthCodeViewId() { return R.id.editAuthCode; }
	@Override public int editAuthCode2ViewId() { return R.id.editAuthCode2; }
	@Override public int textChallengeViewId() { return R.id.textChallenge; }
	@Override public int imageChallengeViewId() { return R.id.imageChallenge; }
	
	/**
	 * Both provider callbacks go to the login subscription currently held by the Client singleton.
	 */
	@Override public IAuthProcessor authProcessor() {
		return Client.instance().loginSubscription().authProcessor();
	}
	
	@Override public void onAuthCodeSubmit( String challengeResponse) {
		Client.instance().loginSubscription().onAuthCodeSubmit( challengeResponse);
	}
}
