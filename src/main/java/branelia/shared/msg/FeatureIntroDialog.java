/*
 * Feature-introduction variant of SuppressibleDialog that uses its own layout and can restyle the
 * OK button as a blue, centered button of a fixed height. The button adapter is built by the
 * parent constructor, so setOkButtonBlueBackGround only works after construction. On tablet builds
 * it also turns the cancel and neutral captions black.
 */
package branelia.shared.msg;

import amc.util.TwsColor;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class FeatureIntroDialog extends SuppressibleDialog {
	/**
	 * Read once when the class loads, so every instance shares the same pixel height.
	 */
	private static final int	BLUE_BUTTON_HEIGHT	= L.getDimensionPixels( R.dimen.feature_intro_blue_btn_height );

	@Override
	protected int layoutId() {
		return R.layout.feature_intro_dlg;
	}

	public FeatureIntroDialog(Activity act,int id,boolean hasSuppress, boolean isChecked, String title ) {
		super(act,id,hasSuppress, isChecked, title );
	}
	
	public void setOkButtonBlueBackGround(){
		final Button okButton = buttonAdaper().okButton();
		okButton.setBackgroundResource( R.drawable.selector_btn_blue);
		okButton.setTextColor( getContext().getResources().getColor( R.drawable.selector_btn_blue_foreground) );
		// The cast assumes the OK button sits inside a LinearLayout; any other parent type throws
		// ClassCastException here.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) okButton.getLayoutParams();
		layoutParams.height = BLUE_BUTTON_HEIGHT;
		layoutParams.rightMargin = 1;
		layoutParams.leftMargin = 1;
		layoutParams.bottomMargin = 1;
		okButton.setGravity(Gravity.CENTER);
		
		if ( BuildId.IS_TABLET )
		{
			final Button cancelButton = buttonAdaper().cancelButton();
			final Button neutralButton = buttonAdaper().neutralButton();
			cancelButton.setTextColor( TwsColor.BLACK);
			neutralButton.setTextColor( TwsColor.BLACK);
		}
	}
}
