/*
 * Gives the last known quote preference row its own help dialog id and description string for the
 * info icon set up by PrefferenceItemWithInfoLayout.
 */
package branelia.shared.activity.config;

import android.content.Context;
import android.util.AttributeSet;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;

public class ShowLastQuoteIemRelativeLayout extends PrefferenceItemWithInfoLayout {

	@Override
	int infoToastStringId() {
		return R.string.SHOW_LAST_KNOWN_QUOTE_DESCRIPTION;
	}

	@Override
	int infoDialogId() {
		return SharedDialogId.SHOW_LAST_KNOWN_QUOTE_HELP;
	}

	public ShowLastQuoteIemRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowLastQuoteIemRelativeLayout(Context context) {
		super(context);
	}

}
