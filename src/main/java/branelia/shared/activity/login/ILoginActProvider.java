/*
 * Gives login logic the activity, dialog display and view lookup it uses.
 */
package branelia.shared.activity.login;

import android.app.Activity;
import android.view.View;

public interface ILoginActProvider {
	Activity getActivity();
	void showDialog(int id);
	<T extends View> T findViewById(int id);
}
