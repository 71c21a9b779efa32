/*
 * Callbacks through which the links logic and its adapters reach the hosting screen: its activity,
 * views, dialogs, bulletins flag and load state.
 */
package branelia.shared.activity.links;

import android.app.Activity;
import android.view.View;

public interface ILinksListProvider {
	Activity getActivity();
	<T extends View> T findViewById(int resourceId);
	View contentView();
	void showTheDialog( int dlg);
	boolean hasBulletins();
	LinksListActLogic.STATE state();
}
