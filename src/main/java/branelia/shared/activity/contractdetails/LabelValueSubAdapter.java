/*
 * A StringSubAdapter for a container that holds a value view and a label view; the three-argument
 * constructor binds to the value child and sets the label text.
 */
package branelia.shared.activity.contractdetails;

import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.R;
import branelia.shared.util.BaseUIUtil;

public class LabelValueSubAdapter extends StringSubAdapter {

	public LabelValueSubAdapter(ViewGroup panelView, int viewId) {
		super( panelView, viewId);
	}

	public LabelValueSubAdapter( ViewGroup panelView, int viewId, int labelId) {
		super( (ViewGroup) panelView.findViewById(viewId), R.id.value);
		
		TextView labelView = BaseUIUtil.findTextView( (ViewGroup) panelView.findViewById(viewId), R.id.label);
		// A labelId of 0 or less clears the label instead of loading a resource.
		if (labelId > 0) {
			labelView.setText(labelId);
		} else {
			labelView.setText("");
		}
	}
}
