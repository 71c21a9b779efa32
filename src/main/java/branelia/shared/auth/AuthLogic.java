/*
 * Runs an authentication entry screen for a host that supplies the views, view IDs, an auth
 * processor and a submit callback through IAuthActivityProvider. Depending on the auth type, it
 * shows either an image challenge decoded from bytes (bingo) or a text challenge (platinum), then
 * collects the user's answer from one or two edit fields. The constructor wires listeners, hides
 * the requested views and restores any saved challenge; initChallenge then fetches the processor's
 * current challenge and clears stale input when it changes. A platinum challenge of six
 * characters, ignoring spaces, adds a second field that unlocks after five characters are typed in
 * the first. Submitting joins both fields and passes the result to onAuthCodeSubmit.
 */
package branelia.shared.auth;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import auth2.IAuthProcessor;
import auth2.IBingoProcessor;
import auth2.IPlatinumProcessor;

import build.BuildId;

import control.Control;

import java.util.Arrays;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.util.BaseUIUtil;

import utils.S;
import utils.StringUtils;

public class AuthLogic {
	/**
	 * Bundle keys used both when saving state and when restoring it in the constructor.
	 */
	public final static String BINGO_CHALLENGE = "bingoChallenge";
	public final static String PLATINUM_CHALLENGE = "platinumChallenge";

	/**
	 * Values for authType; initChallenge only fetches challenges for BINGO and PLATINUM.
	 */
	public static final int AUTHENTICATION_BINGO = 1;
	public static final int AUTHENTICATION_TEMPORARY = 2;
	public static final int AUTHENTICATION_ALPINE = 3;
	public static final int AUTHENTICATION_PLATINUM = 4;

	/**
	 * Em width given to both fields on non-tablet builds when the gold card layout shows two
	 * fields.
	 */
	private final static int TWO_SUBMIT_FIELDS_EMS_LENGTH = 5;
	
	// Gold card: the first input field takes 5 characters, the challenge has 6 (ignoring spaces).
	private final static int GOLD_CARD_FIRST_PART_LENGTH = 5;
	/**
	 * For example "123 456" becomes "123456" once spaces are stripped, which is 6 characters and
	 * so counts as a gold card challenge.
	 */
	private final static int GOLD_CARD_CHALLENGE_LENGTH = GOLD_CARD_FIRST_PART_LENGTH + 1;
	private static String GOLD_CARD_LOG_ENTRY_PREFIX = "Auth 'Gold Card': ";

	private EditText m_submitText, m_submitTextSecond;
	private byte[] m_bingoChallenge;
	private String m_platinumChallenge;
	private IAuthActivityProvider m_provider;
	private boolean m_fromLoginActivity = true;
	private int m_authType;
	
	/**
	 * A null challenge is stored as null, and the constructor skips showing it on restore.
	 */
	public void onSaveInstanceStateGuarded(Bundle outState) {		
		outState.putByteArray( BINGO_CHALLENGE, m_bingoChallenge);
		outState.putString( PLATINUM_CHALLENGE, m_platinumChallenge);
	}
	
	public AuthLogic(IAuthActivityProvider provider, Bundle savedInstanceState, int[] ids, int authType, boolean fromLoginActivity) {
		m_provider = provider;
		m_authType = authType;
		m_fromLoginActivity = fromLoginActivity;
		
		View contentView = m_provider.contentView();
		
		// hook up auth code edits
		m_submitText = (EditText) contentView.findViewById( provider.editAuthCodeViewId() ); 
		m_submitText.setOnEditorActionListener( m_onEditorActionListener);
		m_submitText.setOnKeyListener( m_onKeyListener);
		m_submitTextSecond = (EditText) contentView.findViewById( provider.editAuthCode2ViewId() ); 

		// hide appropriate views
		for (int id : ids) {
			View v = contentView.findViewById( id);
			v.setVisibility( View.GONE);
		}
		
		// restore challenge
		if (savedInstanceState != null) {
			m_bingoChallenge = savedInstanceState.getByteArray( BINGO_CHALLENGE);
			if (m_bingoChallenge != null) {
				showBingoChallenge();
			}
			m_platinumChallenge = savedInstanceState.getString( PLATINUM_CHALLENGE);
			if (S.isNotNull( m_platinumChallenge) ) {
				showPlatinumChallenge();
			}
		}
	}

	public boolean fromLoginActivity() {
		return m_fromLoginActivity;
	}

	/**
	 * The processor is cast according to m_authType, so it must implement the matching interface.
	 * clearInp becomes true only when an earlier challenge is replaced, so a first challenge never
	 * wipes input.
	 */
	public void initChallenge() {
		IAuthProcessor authProc = m_provider.authProcessor();
		boolean clearInp = false;
		if (m_authType == AUTHENTICATION_BINGO) {
			IBingoProcessor ibp = (IBingoProcessor)authProc;
			if (ibp != null) {
				byte[] currentBingoChallenge = ibp.challenge();
				// Compares the bytes by content, so an equal new array does not cause a redraw.
				if (m_bingoChallenge == null || !Arrays.equals(m_bingoChallenge, currentBingoChallenge)) {
					clearInp = m_bingoChallenge != null;
					m_bingoChallenge = currentBingoChallenge;
					showBingoChallenge();
				}
			}
		} else if (m_authType == AUTHENTICATION_PLATINUM) {
			IPlatinumProcessor ipp = (IPlatinumProcessor)authProc;
			if (ipp != null) {
				String currentPlatinumChallenge = ipp.challenge();
				if (S.isNull(m_platinumChallenge) || !S.equals(m_platinumChallenge, currentPlatinumChallenge) ) {
					clearInp = S.isNotNull(m_platinumChallenge);
					m_platinumChallenge = currentPlatinumChallenge;
					if (clearInp) {
						m_submitText.setText("");
						m_submitTextSecond.setText("");
					}
					showPlatinumChallenge();
				}
			}
		}
		
		// Empty any old input from previous challenge
		if (clearInp) {
			m_submitText.setText("");
			m_submitTextSecond.setText("");
		}
	}

	private void showPlatinumChallenge() {
		View contentView = m_provider.contentView();
		TextView challengeView = (TextView) contentView.findViewById( m_provider.textChallengeViewId() ); 
		// Shows the localized label followed by ": " and the challenge text.
		challengeView.setText(StringUtils.concatAll(L.getString(R.string.CHALLENGE), ": ", m_platinumChallenge));
		
		/*
		 * A 'Gold Card' challenge gets a second input field, which is enabled once the
		 * first field holds enough characters.
		 */
		if ( isGoldCardChallenge() ) {
			// N.B: the independent first user input text field remains
			S.log( GOLD_CARD_LOG_ENTRY_PREFIX + "challenge received - displaying 'Security Code' second field.");
			if( !BuildId.IS_TABLET ) {
				m_submitTextSecond.setEms( TWO_SUBMIT_FIELDS_EMS_LENGTH);
				m_submitText.setEms( TWO_SUBMIT_FIELDS_EMS_LENGTH);
			}
			m_submitTextSecond.setVisibility( View.VISIBLE);
			// The field starts disabled, and only the text watcher enables it.
			m_submitTextSecond.setEnabled( false);
			m_submitText.addTextChangedListener( m_submitTextWatcher);
			// Calls the watcher directly with dummy arguments. It reads the field itself, so text
			// already present, such as restored input, is checked at once.
			m_submitTextWatcher.onTextChanged( null, 0, 0, 0);
			m_submitTextSecond.setOnEditorActionListener( m_onEditorActionListener);
			m_submitTextSecond.setOnKeyListener( m_onKeyListener);
		}
	}

	/**
	 * @return True if the current challenge, ignoring spaces, has the length of a gold card challenge
	 */
	private boolean isGoldCardChallenge() {
		return S.notNull( m_platinumChallenge).replaceAll( " ", "").length() == GOLD_CARD_CHALLENGE_LENGTH;
	}
	
	private void showBingoChallenge() {
		// Decodes the whole byte array as an image before handing it to the view.
		Bitmap bmp = BitmapFactory.decodeByteArray( m_bingoChallenge, 0, m_bingoChallenge.length);
		bmp = BaseUIUtil.adjustBitmapWithTextIfNeeded(bmp); 
		View contentView = m_provider.contentView();
		ImageView imageChallengeView = (ImageView) contentView.findViewById( m_provider.imageChallengeViewId() ); 
		imageChallengeView.setImageBitmap( bmp);
	}
	
	private final TextWatcher m_submitTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			// The callback arguments are ignored. Once the first field reaches 5 characters, the
			// second field is enabled and takes focus. Nothing here disables it again if the text
			// later gets shorter.
			String input = m_submitText.getText().toString();
			int inputLength = input.length();
			boolean submitSecondWasEnabled = m_submitTextSecond.isEnabled();
			if ( !submitSecondWasEnabled) {
				m_submitTextSecond.setEnabled( S.isNotNull( input) && inputLength >= GOLD_CARD_FIRST_PART_LENGTH);
				if ( !m_submitTextSecond.hasFocus() && submitSecondWasEnabled != m_submitTextSecond.isEnabled() ) {
					m_submitTextSecond.requestFocus();
				}
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { } 
		@Override
		public void afterTextChanged(Editable s) { }
	};

	private final TextView.OnEditorActionListener m_onEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns true for every action, so the IME's own handling is consumed even when the
			// action is not DONE.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				onSubmitClick();
			}

			return true;
		}
	};
	
	private final View.OnKeyListener m_onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int viewId = v.getId();
	        // An Enter key-down from either auth field submits. Other keys, and key-up events,
	        // return false so normal handling continues.
	        if(         (   viewId   == m_provider.editAuthCodeViewId() 
	        			 || viewId   == m_provider.editAuthCode2ViewId()
	        			)
	            && (event.getAction() == KeyEvent.ACTION_DOWN)) {
	            switch (keyCode) {
	                case KeyEvent.KEYCODE_ENTER:
	                	onSubmitClick();

	                	return true;
	            }
	        }

	        return false;
		}
	};
	
	/**
	 * Resumes the connection's auth timeout monitor and hides the keyboard before building the
	 * code.
	 */
	public void onSubmitClick() {
		String authCode;
		String inpTxt = m_submitText.getText().toString().trim();
		Control.instance().connection().authTimeoutMonitor().resume();
		BaseUIUtil.hideVK(m_provider.contentView().getContext(), m_submitText.getWindowToken() );
		
		// For gold card challenges the code is the first field's text followed by the second field's text.
		if ( isGoldCardChallenge() ) {
			String input2 = m_submitTextSecond.getText().toString().trim();
			// For example, "12345" and " 678 " give "12345678" once both are trimmed.
			authCode = inpTxt + input2;
		}
		else {
			authCode = inpTxt;
		}

		m_provider.onAuthCodeSubmit(authCode);
	}

	/**
	 * Callbacks and view IDs the host activity supplies. contentView must contain every ID
	 * returned here.
	 */
	public interface IAuthActivityProvider {
		View contentView();

		int editAuthCodeViewId();
		int editAuthCode2ViewId();
		
		int textChallengeViewId();

		int imageChallengeViewId();

		IAuthProcessor authProcessor();

		void onAuthCodeSubmit(String result);
	}
}
