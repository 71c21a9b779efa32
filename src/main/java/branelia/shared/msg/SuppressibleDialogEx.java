/*
 * Yes/No suppressible confirmation whose Yes task is also the default action, so once the dialog
 * is suppressed, showDialog runs the task without asking.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.widget.Button;
import android.widget.CompoundButton;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class SuppressibleDialogEx extends SuppressibleDialog {

	public SuppressibleDialogEx(Activity act, int ucmId, final Runnable task, int msgId) {
		this(act, ucmId, task, null);
		// The message is set after the shared constructor has built the buttons.
		setMessage( msgId);
	}

	public SuppressibleDialogEx(Activity act, int ucmId, final Runnable task, Runnable cancelTask, String msgText) {
		this(act, ucmId, task, cancelTask);
		setMessage( msgText);
	}

	public SuppressibleDialogEx(Activity act, int ucmId, final Runnable task,Runnable cancelTask) {
		super(act, ucmId );
		setCancelable( true);
		setPositiveButton( L.getString (R.string.YES), task);
		setNegativeButton( L.getString (R.string.NO), cancelTask);
		setDefaultAction(task);
		// Ticking the box disables No, so suppression can only be recorded through Yes, which
		// matches the default action that runs later.
		checkbox().setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				final Button cxl = buttonAdaper().cancelButton();
				if ( cxl != null)
					cxl.setEnabled( !isChecked);
			}
		});
	}

}
