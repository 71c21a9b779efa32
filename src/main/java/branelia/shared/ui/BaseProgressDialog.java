/*
 * A ProgressDialog whose show and dismiss do nothing, apart from logging the current stack trace,
 * once the owning activity reports itself destroyed through IActivityInstanceStateProvider.
 * Activities that do not implement that interface get the plain ProgressDialog behaviour.
 */
package branelia.shared.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Arrays;

import branelia.shared.activity.base.IActivityInstanceStateProvider;

import utils.S;

public class BaseProgressDialog extends ProgressDialog {

	/**
	 * Kept so show and dismiss can query the owner's lifecycle state.
	 */
	private final Activity m_ownerActivity;
	
	public BaseProgressDialog(Activity activity, int theme) {
		super(activity, theme);
		m_ownerActivity = activity;
	}

	public BaseProgressDialog(Activity activity) {
		super(activity);
		m_ownerActivity = activity;
	}

	@Override
	public void dismiss() {
		// The window of a destroyed activity may no longer exist, so the call is dropped rather
		// than passed to the framework.
		if (m_ownerActivity instanceof IActivityInstanceStateProvider 
				&& ((IActivityInstanceStateProvider)m_ownerActivity).states().destroyed()) {
			// The stack trace is logged as a list of frames to show which caller made the call.
			S.err("Attempt to dismiss dialog with already finished activity, stack trace:" + Arrays.asList(Thread.currentThread().getStackTrace()));
			return;
		}
		super.dismiss();
	}
	
	@Override
	public void show() {
		if (m_ownerActivity instanceof IActivityInstanceStateProvider 
			&& ((IActivityInstanceStateProvider)m_ownerActivity).states().destroyed()) {
			S.err("Attempt to show dialog with already finished activity, stack trace:" + Arrays.asList(Thread.currentThread().getStackTrace()));
			return;
		}
		super.show();
	}
}
