/*
 * Wires configuration entry points into an activity. The constructor attaches a click listener to
 * the given view. The menu methods inflate the options menu in standalone mode and route its two
 * items to the options screen or the general settings screen.
 */
package branelia.activity.pdf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import control.Control;
import branelia.R;

public class PdfConfigLogic {
	final Activity activity;

	PdfConfigLogic( Activity activity, int clickableViewId) {
		this.activity = activity;

		View v = this.activity.findViewById( clickableViewId);
		// clickListener is an instance field initialiser, which runs before this constructor body,
		// so it is already set even though it is declared below. A missing view just gets no
		// listener.
		if (v != null)
			v.setOnClickListener( clickListener );
	}

	protected void openOptionsActivity() {
		Intent intent = new Intent( activity, PdfOptionsActivity.class);
		activity.startActivity( intent);
	}

	private final View.OnClickListener clickListener = new PdfConfigClickListener( this);

	public boolean onOptionsItemSelected( MenuItem item) {
		switch (item.getItemId()) {
			case R.id.pdf_menu_options:
				openOptionsActivity();
				return true;
			case R.id.pdf_menu_general_settings:
				Intent intent = new Intent( activity, PdfStandaloneConfiguration.class);
				activity.startActivity( intent);
				return true;
			}
		return false;
	}

	public boolean onCreateOptionsMenu( Menu menu) {
        if(Control.standaloneProbLab())
            activity.getMenuInflater().inflate( R.menu.pdf_menu, menu);
		// Returns true even when nothing was inflated.
		return true;
	}
}
