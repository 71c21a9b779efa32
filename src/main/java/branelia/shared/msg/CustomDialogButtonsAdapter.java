/*
 * Wires up to three buttons from a custom layout to captions and callbacks and closes the dialog
 * after a click. Buttons start hidden and appear only when set. Closing goes through removeDialog
 * on the activity when built with an activity and id, and otherwise through dismiss on the given
 * dialog.
 */
package branelia.shared.msg;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import branelia.shared.R;

// this is to adapt dialogs with multiple (3) buttons to general Message usage pattern
public class CustomDialogButtonsAdapter {
	private Button m_ok;
	private Button m_neutral;
	private Button m_cancel;

	public Button okButton() { return m_ok; }
	public Button neutralButton() { return m_neutral; }
	public Button cancelButton() { return m_cancel; }
	
	// parent activity and dialog id - used to remove the dialog
	private Activity m_parentActivity;
	private int m_dialogId;
	// parent dialog - this is needed to dismiss it later
	private Dialog m_parentDialog;
	/**
	 * Only the dialog-based constructors set this; with the activity-based one a click always
	 * closes the dialog.
	 */
	private boolean m_skipClose; 
	
	// normally closes parent dialogs
	public CustomDialogButtonsAdapter(View rootView, Dialog parentDialog) {
		this( rootView, parentDialog, false);
	}
	
	// normally closes parent dialogs, skipCloseOnClick=true keeps it open
	public CustomDialogButtonsAdapter(View rootView, Dialog parentDialog, boolean skipCloseOnClick) {
		m_parentDialog = parentDialog;
		m_skipClose = skipCloseOnClick;
		initButtons(rootView);
	}
	
	public CustomDialogButtonsAdapter(View rootView, Activity parentActivity, int dialogId) {
		m_parentActivity = parentActivity;
		m_dialogId = dialogId;
		initButtons(rootView);
	}
	
	private void initButtons(View rootView) {
		m_ok = locateButton( rootView, R.id.btn_ok);
		m_neutral = locateButton( rootView, R.id.btn_neutral);
		m_cancel = locateButton( rootView, R.id.btn_cancel);
	}
	
	private Button locateButton(View rootView, int id) {
		// A button missing from the layout stays null, and setting it later would fail.
		Button btn = (Button)rootView.findViewById( id);
		
		if( btn != null) {
			// hidden by default
			btn.setVisibility( View.GONE);
		}
		
		return btn;
	}
	
	public void setOKButton(String caption, Runnable callback) {
		setButton( m_ok, caption, callback);
	}
	
	public void setCancelButton(String caption, Runnable callback) {
		setButton( m_cancel, caption, callback);
	}
	
	public void setNeutralButton(String caption, Runnable callback) {
		setButton( m_neutral, caption, callback);
	}

	private void setButton(Button b,	String caption, final Runnable callback) {
		// The callback runs before the dialog is closed, so it still sees the dialog open.
		b.setVisibility( View.VISIBLE);
		b.setText( caption);
		b.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( callback != null) {
					callback.run();
				}
				if( ! m_skipClose ) {
					dismissDialog();
				}
			}
		} );
	}
	
	/**
	 * Uses the activity path if an activity was given, so the dialog instance is discarded, and
	 * otherwise dismisses the parent dialog.
	 */
	public void dismissDialog() {
		if( m_parentActivity != null) {
			m_parentActivity.removeDialog(m_dialogId);
		}
		else {
			m_parentDialog.dismiss();
		}
	}
}
