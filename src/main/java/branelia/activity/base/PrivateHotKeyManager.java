/*
 * Opens the soft keyboard for hidden hot-key input and forwards each typed character to the shared
 * INSTANCE, which only logs it along with the screen's class name. The keyboard can be opened by a
 * click counter on a view the activity names, by a preference click, or by showHotkeyDialog. A
 * TextWatcher from getHotkeyTextWatcher reports the last typed character, and showBackdoorScreen
 * starts LoginOptionsActivity.
 */
package branelia.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import branelia.activity.config.LoginOptionsActivity;

import utils.S;

/**
 * Private hot keys: the fifth click on a screen's header target opens the keyboard, and the keys
 * typed then are passed to keyReleased.
 */
public class PrivateHotKeyManager {
	public static final PrivateHotKeyManager INSTANCE = new PrivateHotKeyManager();
	public static boolean fallThrough;
	public static boolean hotKeyMode;

	public void keyReleased(char c, Activity activity) {
		S.debug("hot key '" + c + "' on " + activity.getClass().getSimpleName());
	}

	public static void openKeyboardOnFifthClick(final BaseActivity activity) {
		// The activity decides whether the counter is installed at all, and fifthClickResId picks
		// the view that gets it.
		if (!activity.installFifthClick()) {
			return;
		}
		View target = activity.getWindow().findViewById(activity.fifthClickResId());
		if (target != null) {
			target.setOnClickListener(new View.OnClickListener() {
				// count belongs to this listener and is never reset, so clicks 5, 10, 15 and so on
				// each fire onFifthClick.
				private int count = 0;
				public void onClick(View v) {
					if (0 == ++count % 5) {
						activity.onFifthClick();
					}
				}
			});
		}
	}

	public static void showHotkeyDialog(BaseActivity activity) {
		openKeyboard(activity);
	}

	public static void installPreferenceClickListener(Preference pref, final Activity activity) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				openKeyboard(activity);
				return true;
			}
		});
	}

	public static TextWatcher getHotkeyTextWatcher(final Activity activity, Object arg) {
		return new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// Only the newest character is passed on. A deletion also triggers
				// afterTextChanged, which then re-sends whatever character is now last.
				if (s.length() > 0) {
					INSTANCE.keyReleased(s.charAt(s.length() - 1), activity);
				}
			}
		};
	}

	public static void showBackdoorScreen(Activity activity) {
		activity.startActivity(new Intent(activity, LoginOptionsActivity.class));
	}

	/**
	 * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown, so a
	 * second trigger closes it again.
	 */
	private static void openKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
}
