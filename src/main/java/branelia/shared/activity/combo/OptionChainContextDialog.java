/*
 * Base for option chain dialogs that inflate a layout chosen by a subclass and keep the
 * selected-legs model's dialog listener told of the dialog's height. A global layout listener
 * reports the decor view's height whenever it changes, and show reports it at once. Hide and stop
 * report zero; stop also removes the layout listener and clears the model's dialog listener. On
 * tablets the window starts at 90% of the screen's longest side and may be narrowed after layout.
 */
package branelia.shared.activity.combo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import build.BuildId;

import combo.SelectedLegsModel;

import branelia.shared.R;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.util.BaseUIUtil;

public abstract class OptionChainContextDialog extends Dialog {
	private final DialogOGlobalLayoutListener m_dialogSizeListener = new DialogOGlobalLayoutListener();
	/**
	 * E.g. a longest side of 2000 px gives 1800 px.
	 */
	private final int m_tabDlgWidth = (int)(BaseUIUtil.screenLongestSide() * .9);
	private final ViewGroup m_containerView;
	
	
	protected static IOptionChainSubscription subscription() {
		return SharedFactory.getSubscriptionMgr().optionChainSubscription();
	}

	private static SelectedLegsModel legsSelectionModel() {
		IOptionChainSubscription subscribtion = subscription(); 
		// Null when there is no option chain subscription, and every caller checks for that before
		// use.
		return subscribtion != null ? subscription().legsSelectionModel() : null;
	}
	
	
	public OptionChainContextDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = LayoutInflater.from(context);
		m_containerView = (ViewGroup)inflater.inflate(containerViewResourceId(), null);
		setContentView(m_containerView);
		
		m_containerView.getViewTreeObserver().addOnGlobalLayoutListener(m_dialogSizeListener);

		if (BuildId.IS_TABLET)  {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = m_tabDlgWidth;
		}
		
	}

	/**
	 * Layout resource that each subclass supplies; the constructor inflates it once with no
	 * parent.
	 */
	abstract int containerViewResourceId();

	protected ViewGroup containerView() {
		return m_containerView; 
	}

	@Override
	public void show() {
		super.show();
		// Reports the height at once instead of waiting for the next layout pass.
		m_dialogSizeListener.onGlobalLayout();
	}
	
	@Override
	public void hide() {
		super.hide();
		notifyWithZeroSize();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		m_containerView.getViewTreeObserver().removeGlobalOnLayoutListener(m_dialogSizeListener);
		notifyWithZeroSize();
		SelectedLegsModel model = legsSelectionModel();
		
		if (model != null)
			model.dialogListener(null);
	}


	private void notifyWithZeroSize() {
		SelectedLegsModel model = legsSelectionModel();
		
		if (model != null) {
			SelectedLegsModel.IComboDialogListener listener = model.comboDialogListener();
			if (listener != null) {
				// Resetting the cached height makes the next layout report the real height again,
				// even if it equals the height before hiding.
				m_dialogSizeListener.newHeight(0);
				listener.onDialogHIghtChanged(0);
			}
		}
	}
	
	private class DialogOGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private int m_newHeight;

		private void newHeight(int h) {
			m_newHeight = h;
		}

		@Override
		public void onGlobalLayout() { 
			SelectedLegsModel model = legsSelectionModel();

			if (model != null) {
				int height = getWindow().getDecorView().getHeight();
				// Notifies only on a real change, so repeated layout passes at the same height
				// stay silent.
				if (m_newHeight != height) {
					m_newHeight = height;
					SelectedLegsModel.IComboDialogListener listener = model.comboDialogListener();
					if (listener != null)
						listener.onDialogHIghtChanged(m_newHeight);

					if (BuildId.IS_TABLET)  {
						View rowContainer = m_containerView.findViewById(R.id.right_side_container);
						View premLabel = m_containerView.findViewById(R.id.legs_bbo_label);

						if (rowContainer != null && premLabel != null) {
							int[] xyLabel = {0,0};
							int[] xyRightSide = {0,0};
							premLabel.getLocationOnScreen(xyLabel);
							rowContainer.getLocationOnScreen(xyRightSide);
							int dx = xyRightSide[0] - (xyLabel[0] + premLabel.getWidth());
							// If the premium label's right edge sits more than 50 px left of the
							// right-side container, the window shrinks by that gap minus 30; e.g.
							// dx=80 on an 1800 px width gives 1750.
							if (dx > 50) {
								WindowManager.LayoutParams params = getWindow().getAttributes();
								params.width = m_tabDlgWidth - (dx - 30);
								getWindow().setAttributes(params);
							}
						}
						
					}
				}
			}
		}
	}
}
