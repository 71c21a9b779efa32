/*
 * Shows the navigation menu as a dialog pinned to the screen's top-left corner, full height and as
 * wide as its content, with a transparent background. The menu list is filled by a
 * MainActivityLogic whose items are always clickable and whose adapter is a NavMenuAdapter bound
 * to this dialog. A touch outside the dialog or a click on the optional arrow header dismisses it.
 */
package branelia.activity.navmenu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.main.MainActivityAdapter;
import branelia.activity.main.MainActivityLogic;
import branelia.activity.main.NavMenuAdapter;
import branelia.util.UIUtil;

/**
 * Navigation menu shown as a dialog that is cancelled on touch outside.
 */
public class NavigationMenuDialog extends Dialog {
	/**
	 * Drives the menu list; checkTradingLogin reaches its adapter through it.
	 */
	private final MainActivityLogic logic;
	
	public NavigationMenuDialog( Activity activity) {
		super(activity, R.style.nav_menu );
		
		int tempNo = NavMenuBlankActivity.loginInProgress ? 1 : 0;
		setCanceledOnTouchOutside( true);
		// Android needs requestWindowFeature before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		View root = LayoutInflater.from( activity).inflate( R.layout.nav_menu_dialog, null);
		final ListView list = (ListView)root.findViewById( R.id.nav_menu_view);
		
		// Anonymous logic with every item clickable and a NavMenuAdapter given both this dialog
		// and the host activity.
		logic = new MainActivityLogic( activity, list, R.layout.nav_menu_row) {
			@Override protected boolean isItemClickable() {
				return true;
			}

			@Override protected MainActivityAdapter createAdapter(
					Activity owner, int rowResId) {
				return new NavMenuAdapter( NavigationMenuDialog.this, activity, rowResId);
			}
		};
		
		setContentView( root);
		// Window attributes are set after the content view is in place.
		setupWindow();
		
		View v = findViewById( R.id.arrow_header_ar);
		// The arrow header may be absent from the layout, so the listener and the larger touch
		// area are added only when it is found.
		if( v != null) {
			v.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			UIUtil.increaseClickableArea( v, getWindow().getDecorView(), 0, 0, 200, 0);
		}
		if( tempNo != 0) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
	}
	
	public void checkTradingLogin() {
		// Delegates to the adapter that the logic created through createAdapter.
		logic.adapter().checkTradingLogin();
	}
	
	private void setupWindow() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = getWindow();
		// The current attributes are copied first so only the fields set below change.
		params.copyFrom( window.getAttributes() );
		// Plain assignment replaces every copied flag with FLAG_DITHER alone.
		params.flags = WindowManager.LayoutParams.FLAG_DITHER;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT; // fill the full height from top to bottom of screen
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// With top-left gravity, zero offsets place the dialog right at the corner.
		params.y = 0;
		params.x = 0;
		window.setAttributes( params);
		window.setBackgroundDrawable( new PaintDrawable( Color.TRANSPARENT) ); 
	}
}
