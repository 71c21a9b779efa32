/*
 * Host callbacks that edit-filters code needs: its activity, intent and dialog display.
 */
package branelia.shared.activity.scanners;

import android.app.Activity;
import android.content.Intent;

public interface IEditFiltersProvider {
	Activity getActivity();
	void showDialog( int dlgId);
	Intent getIntent();
}
