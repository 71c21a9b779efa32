/*
 * Gives the sync columns layout preference row its own help dialog id and description string for
 * the info icon set up by PrefferenceItemWithInfoLayout.
 */
package branelia.shared.activity.config;

import android.content.Context;
import android.util.AttributeSet;

import branelia.shared.R;
import branelia.shared.consts.SharedDialogId;

public class SyncColumnsLayoutIemRelativeLayout extends PrefferenceItemWithInfoLayout {

	@Override
	int infoToastStringId() {
		return R.string.SYNC_COLUMNS_LAYOUT_DESCRIPTION;
	}

	@Override
	int infoDialogId() {
		return SharedDialogId.SYNC_COLUMNS_LAYOUT_HELP;
	}

	public SyncColumnsLayoutIemRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncColumnsLayoutIemRelativeLayout(Context context) {
		super(context);
	}

	
}
