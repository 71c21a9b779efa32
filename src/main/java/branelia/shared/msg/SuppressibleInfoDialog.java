/*
 * Informational variant with its own layout, the learn_more icon and a single OK button; the
 * button's null listener just suppresses if the box is ticked and closes, and the window spans the
 * full width.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class SuppressibleInfoDialog extends SuppressibleDialog{

	@Override
	protected int layoutId(){
		return R.layout.suppressible_info_dialog;
	}
		
	public SuppressibleInfoDialog(Activity activity,int id,boolean hasSuppress, boolean isChecked) {
		super( activity, id, hasSuppress, isChecked );
		
		setIcon(R.drawable.learn_more);
		setPositiveButton( L.getString(R.string.OK), null);
		getWindow().setLayout( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
	}
}
