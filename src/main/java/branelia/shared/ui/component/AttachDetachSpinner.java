/*
 * A Spinner that shows its choices in a single-choice AlertDialog instead of the default popup. It
 * tells registered listeners when that chooser opens (attached) and closes (detached).
 * performClick builds and shows the dialog and keeps it in m_spinnerDialog. A pick, a cancel, an
 * item click or removal from the window dismisses it where needed, clears the field and fires the
 * detach callbacks. Listeners can be added but never removed. onDetachedFromWindow notifies detach
 * even when no dialog was open.
 */
package branelia.shared.ui.component;

import amc.util.TwsColor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AttachDetachSpinner extends Spinner {
	
	private Dialog m_spinnerDialog;
	private final List<OnAttachedDetachedListener> m_attachListeners = new ArrayList<OnAttachedDetachedListener>();
	
	public AttachDetachSpinner(final Context context) {
		super(context);
	}

	public AttachDetachSpinner (final Context context, final AttributeSet attributes) {
		super(context, attributes);
	}

	public AttachDetachSpinner (final Context context, final AttributeSet attributes, final int defStyle) {
		super(context, attributes, defStyle);
	}

	protected Dialog spinnerDialog() {
		return m_spinnerDialog;
	}
	
	protected void spinnerDialog(final Dialog spinnerDialog) {
		m_spinnerDialog = spinnerDialog;
	}
	
	/**
	 * Notifies the listeners of detaching before the item click is handled.
	 */
	@Override
	public boolean performItemClick(final View view, final int position, final long id) {
		onDetachNotify();
		return super.performItemClick(view, position, id);
	}
	
	/*
	 * Shows the items in a single choice dialog instead of the default spinner popup
	 */
	@Override
	public boolean performClick() {
		// When a dialog is already stored, no new one is built, but onAttachNotify still runs.
		if (spinnerDialog() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setCancelable(true);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(final DialogInterface dialog) {
					dismisDialogAndDetach();
				}
			});
			

			// Copies the spinner adapter's items into a plain list so the dialog shows each item's
			// toString text, with the current selection pre-checked.
			final SpinnerAdapter spinnerAdapter = getAdapter();
			int count = spinnerAdapter.getCount();
			List<Object> dialogList = new ArrayList<Object>();
			for (int i = 0; i < count; ++i) {
				dialogList.add(spinnerAdapter.getItem(i));
			}
			ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(getContext(),
					android.R.layout.simple_list_item_single_choice, dialogList);
			builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), m_okListener);
			final AlertDialog dialog = builder.create();
			spinnerDialog(dialog);
			// Posted so it runs after the list has created its rows. Only the rows that exist as
			// children at that moment are recoloured to black on white.
			dialog.getListView().post(new Runnable() {
				
				@Override
				public void run() {
					int childCount = dialog.getListView().getChildCount();
					for (int i = 0; i < childCount; ++i) {
						View view = dialog.getListView().getChildAt(i);
						if (view instanceof TextView) {
							TextView v = (TextView)view;
							v.setTextColor(TwsColor.BLACK);
							v.setBackgroundColor(TwsColor.WHITE);
						}
					}
				}
			});
			dialog.show();

			// Copies the window attributes, replaces all flags with FLAG_DITHER and reapplies them
			// after show(), once the window exists. A touch outside cancels the dialog, which
			// reaches the detach path.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(dialog.getWindow().getAttributes());			
			layoutParams.flags = WindowManager.LayoutParams.FLAG_DITHER;
			dialog.setCanceledOnTouchOutside(true);			
			dialog.getWindow().setAttributes(layoutParams);
		}
		
		onAttachNotify();
		
		return true;
	}

	/**
	 * Dismisses and clears the field first, then selects the item and routes to onClick, which
	 * sends the detach notification.
	 */
	private final DialogInterface.OnClickListener m_okListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dismissDialog();
			setSelection(which);
			AttachDetachSpinner.this.onClick(dialog, which);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismisDialogAndDetach();
	}

	public void onClick(DialogInterface dialog, int which) {
		// super.onClick applies the choice. The dismissDialog step inside dismisDialogAndDetach
		// then finds the field already cleared, so it only notifies detach.
		super.onClick(dialog, which);
		dismisDialogAndDetach();
	}

	/**
	 * Clears the field even when the dialog was already hidden, so the next performClick builds a
	 * fresh dialog.
	 */
	protected void dismissDialog() {
		if (spinnerDialog() != null) {
			if (spinnerDialog().isShowing()) {
				spinnerDialog().dismiss();
			}
			spinnerDialog(null);
		}
	}

	protected void dismisDialogAndDetach() {
		dismissDialog();
		onDetachNotify();
	}
	protected void onAttachNotify() {
		for (OnAttachedDetachedListener listener : m_attachListeners) {
			listener.onAttached(this);
		}
	}
	
	protected void onDetachNotify() {
		for (OnAttachedDetachedListener listener : m_attachListeners) {
			listener.onDettached(this);
		}
	}
	
	public interface OnAttachedDetachedListener {
		void onDettached(Spinner spinner);
		void onAttached(Spinner spinner);
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void setOnAttachDetachListener(OnAttachedDetachedListener listener) {
		m_attachListeners.add(listener);
	}
}
