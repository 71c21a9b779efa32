/*
 * Shows option-selection actions as a bottom-anchored dialog that leaves the window behind it
 * touchable, like the legs dialog but without the fullscreen flag. Taps are forwarded to the
 * subscription: the right side adds to the watchlist on every build, and the left side opens quote
 * details only on phones. Back clears the subscription's selection, and onStop reports a height of
 * 0 and detaches the model's dialog listener.
 */
package branelia.shared.activity.combo;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import build.BuildId;

import combo.SelectedLegsModel;

import branelia.shared.R;

public class ComboOptionsSelectDialog extends OptionChainContextDialog {
	
	private final View.OnClickListener m_viewQuoteDetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IOptionChainSubscription subscription = subscription();
			if (subscription != null) {
				subscription.viewQuoteDetails();
			}
		}
	};
	
	private final View.OnClickListener m_addToWatchlistListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IOptionChainSubscription subscription = subscription();
			if (subscription != null) {
				subscription.addToWatchlist();
			}
		}
	};
	
	public ComboOptionsSelectDialog(Context context) {
		super(context, R.style.ComboLegsSelectDialog);
		ViewGroup containerView = containerView();
		
		Window win = getWindow();
		
		WindowManager.LayoutParams params = win.getAttributes();
		params.flags = WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		
		{ // To be able to touch on the activity view that is under the dialog
			params.gravity = Gravity.BOTTOM;
			if (!BuildId.IS_TABLET) {
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				// Only phones wire the left side; on tablets this dialog sets no click listener on
				// it.
				containerView.findViewById(R.id.left_side_container).setOnClickListener(m_viewQuoteDetListener);
			}
		}
		containerView.findViewById(R.id.right_side_container).setOnClickListener(m_addToWatchlistListener);
	}	
	
	@Override
	int containerViewResourceId() {
		return R.layout.combo_options_select_dlg;
	}
	
	private static SelectedLegsModel legsSelectionModel() {
		IOptionChainSubscription subscribtion = subscription();
		return subscribtion != null ? subscription().legsSelectionModel() : null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IOptionChainSubscription subscribtion = subscription();
			if (subscribtion != null) {
				// The selection is cleared before the default back handling, which still runs.
				subscribtion.clearSelection();
			}
		}  
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		final SelectedLegsModel model = legsSelectionModel();
		if (model != null) {
			SelectedLegsModel.IComboDialogListener listener = model.comboDialogListener();
			if (listener != null) {
				listener.onDialogHIghtChanged(0);
			}
			// Also need to clear the dialog listener from the model
			model.dialogListener(null);
		}
	}
}
