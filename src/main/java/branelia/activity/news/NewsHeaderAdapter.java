/*
 * Header bar for the news details screen. It finds a text progress bar and next, previous and back
 * buttons in the activity window, and hides the progress bar and navigation buttons at start. It
 * swaps between the progress bar and the caption from the base adapter, and both show the same
 * title text.
 */
package branelia.activity.news;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.ui.TextProgressBar;

import utils.S;

class NewsHeaderAdapter extends WindowHeaderAdapter {
	private final TextProgressBar progressBar;
	private final Button nextButton, prevButton, backButton;
	private boolean progressAllowed = true;
	
	public NewsHeaderAdapter(Activity activity) {
		super( activity);
		int counterSnapshot = NewsListActivity.counter;
		Window mainWindow = activity.getWindow();
		// Views are looked up in the window, so the activity must have set its content view first;
		// a missing id gives null here and fails at the setTextSize call below.
		progressBar = (TextProgressBar)mainWindow.findViewById( R.id.header_progress_bar);
		nextButton = (Button)mainWindow.findViewById( R.id.next_button);
		prevButton = (Button)mainWindow.findViewById( R.id.prev_button);
		backButton = (Button)mainWindow.findViewById( R.id.back_button);

		progressBar.setTextSize( NewsDetailsActivity.getTitleTextSize() );
		// Starting hidden also makes the caption visible.
		setProgressVisible( false);
		nextButton.setVisibility(View.GONE);
		prevButton.setVisibility(View.GONE);
		if ( BaseActivity.toggled)
			NewsListActivity.counter = counterSnapshot + 1;
	}

	protected Button getNextButton() {
		return nextButton;
	}
	protected Button getPrevButton() {
		return prevButton;
	}
	protected Button getBackButton() {
		return backButton;
	}
	
	@Override protected int layoutResId() {
		return -1;
	}

	void hideProgress() {
		setProgressVisible( false);
	}

	void showProgress() {
		setProgressVisible( true);
	}

	private void setProgressVisible( boolean visible) {
		// The bar shows only when requested and progressAllowed holds; its visibility is written
		// only when it changes.
		int visibility = visible && progressAllowed ? View.VISIBLE : View.GONE;
		if ( visibility!=progressBar.getVisibility() )
			progressBar.setVisibility( visibility);
		// The caption follows the request alone: showProgress gives bar VISIBLE and caption GONE,
		// and hideProgress gives bar GONE and caption VISIBLE.
		caption().setVisibility( visible ? View.GONE : View.VISIBLE);
	}
	
	void setTitleText( String title) {
		// An absent title, as judged by S.isNull, leaves the previous text in place. Setting both
		// views keeps the title visible whichever one is shown.
		if ( !S.isNull( title) ) {
			progressBar.setText( title);
			caption().setText(       title);
		}
	}
	
	@Override protected Drawable createBg() {
		return new ColorDrawable( content().getResources().getColor( R.color.LIGHT_GRAY ) );
	}
}
