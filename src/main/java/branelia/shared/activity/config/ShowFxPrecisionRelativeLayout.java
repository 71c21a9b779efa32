/*
 * Gives the FX precision preference row its own help dialog id and description string for the info
 * icon set up by PrefferenceItemWithInfoLayout.
 */
package branelia.shared.activity.config;

import android.content.Context;
import android.util.AttributeSet;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;

public class ShowFxPrecisionRelativeLayout extends PrefferenceItemWithInfoLayout {

	@Override
	int infoToastStringId() {
		return R.string.SHOW_FX_PRECISION_DESCRIPTION;
	}
	
	@Override
	int infoDialogId() {
		return SharedDialogId.SHOW_FX_PECISION_HELP;
	}

	public ShowFxPrecisionRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShowFxPrecisionRelativeLayout(Context context) {
		super(context);
	}

}
