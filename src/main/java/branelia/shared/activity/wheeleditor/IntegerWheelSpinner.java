/*
 * Shows an integer wheel editor dialog in place of the normal spinner popup, and keeps the
 * spinner's selection in step with the values handed to the dialog. A click first syncs the
 * selection, then builds the dialog from an Intent carrying m_integerInitValues, then shows it.
 * The confirm callback or a dismissal writes the chosen number back into the adapter and the
 * selection, and rebuilds m_integerInitValues. The m_bigInteger flag decides which dialog class
 * createDialog builds, so it must be set before the dialog is created.
 */
package branelia.shared.activity.wheeleditor;

import amc.util.TwsColor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import build.BuildId;

import branelia.shared.R;
import branelia.shared.ui.component.AttachDetachSpinner;
import branelia.shared.ui.component.BigIntegerWheelController;

import utils.S;

public class IntegerWheelSpinner extends AttachDetachSpinner implements IntegerWheelEditorDialog.OnClickListener {
	private static final int DEFAULT_STEP = 1;
	/**
	 * Until initWheelController or integerInitValues replaces this, both the start value and the
	 * step are DEFAULT_STEP.
	 */
	private IntegerInitValues m_integerInitValues = new IntegerInitValues(null, null, DEFAULT_STEP, DEFAULT_STEP);
	private boolean m_bigInteger;
	
	public IntegerWheelSpinner(Context context) {
		super(context);
	}

	public IntegerWheelSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public IntegerWheelSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void bigInteger(boolean biggie) {
		m_bigInteger = biggie;
	}
	
	protected void integerInitValues(IntegerInitValues values) {
		m_integerInitValues = values;
	}

	/**
	 * The listener interface requires this overload; the chosen value arrives through the Integer
	 * overload instead.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	public void initWheelController(int defValue, boolean biggie) {
		Dialog dlg = spinnerDialog();
		// Skipped while the dialog is open, so the values it was built from are not swapped
		// underneath it.
		if (dlg == null || !dlg.isShowing() ) {
			Object obj = getSelectedItem();
			Integer currVal = defValue;
			// The default is kept when the selection is not an Integer or when S.isNull reports
			// it; defValue is also passed in the step position of IntegerInitValues.
			if (obj instanceof Integer)  {
				currVal = (Integer)obj;
				if (S.isNull(currVal.intValue()) )  {
					currVal = defValue;
				}
			}
			m_integerInitValues = new IntegerInitValues(null, null, currVal, defValue);
			m_bigInteger = biggie;
		}
	}

	/** Capture our button click and bring up a popup instead. */
	@Override
	public boolean performClick() {
		syncCurrentSpinner(m_integerInitValues.initValue());
		
		// A new dialog is built only when spinnerDialog holds none; an existing one is reused as
		// it is, without reading the current init values or flag again.
		if (spinnerDialog() == null) {
			Intent intent = createIntent(m_integerInitValues);
			IntegerWheelEditorDialog dlg = createDialog(getContext(), intent, this);
			spinnerDialog(dlg);
			
			TextView textView = (TextView)findViewById(R.id.custom_combo_text);
			// Tablets always get black; elsewhere the wheel copies the default colour of the
			// spinner's own text view, and falls back to black when that view is absent.
			int textColor = BuildId.IS_TABLET ?
					TwsColor.BLACK : 
						(textView != null 
							? textView.getTextColors().getDefaultColor() 
								: TwsColor.BLACK);
			dlg.applyWheelEditorTextColor(textColor);
			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface currentDialog) {
					// Dismissing without confirming re-applies m_integerInitValues;
					// syncCurrentSpinner does nothing when that value already matches the
					// selection.
					syncCurrentSpinner(m_integerInitValues.initValue());
					dismisDialogAndDetach();
				}
			});
		}
		
		spinnerDialog().show();
		onAttachNotify();
		return true;
	}

	protected Intent createIntent(final IntegerInitValues values) {
		final Intent intent = new Intent();
		intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", values);
		intent.putExtra("branelia.activity.wheeleditor.hideStepButtons", true);
		intent.putExtra("branelia.activity.wheeleditor.hasMktData", true);
		return intent;
	}

	protected IntegerWheelEditorDialog createDialog(final Context context, final Intent intent,
			final IntegerWheelEditorDialog.OnClickListener yesListener) {
		return m_bigInteger
			? new BigIntegerWheelEditorDialog(context, intent, yesListener) 
				: new IntegerWheelEditorDialog(context, intent, yesListener);
	}
	
	/**
	 * Dismisses the dialog together with the view, so it does not stay open after the spinner
	 * leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dismisDialogAndDetach();
	}
	
	/**
	 * On confirm the dialog is dismissed before the spinner is updated, and the detach listeners
	 * are told last.
	 */
	@Override
	public void onClick(DialogInterface dialog, Integer newValue) {
		dismissDialog();
		syncCurrentSpinner(newValue);
		onDetachNotify();
	}

	private void syncCurrentSpinner(Integer newValue) {
		ArrayAdapter<Integer> ad = (ArrayAdapter<Integer>)getAdapter();
		Integer val = (Integer)getSelectedItem();  
		// Nothing changes when the value already matches. Otherwise a value missing from the
		// adapter is appended: choosing 7 from a list holding 1 and 5 adds 7 at position 2 and
		// selects it. m_integerInitValues is then rebuilt with the same title, confirmation and
		// step, so the next dialog starts at 7.
		if (!S.equals(newValue, val)) {
			int pos = ad.getPosition(newValue);
			if (pos >= 0) {
				setSelection(pos, true);
			} else {
				ad.add(newValue);
				pos = ad.getPosition(newValue);
				setSelection(pos, true);
			}
			m_integerInitValues = new IntegerInitValues(m_integerInitValues.title(), m_integerInitValues.confirmation(), newValue, m_integerInitValues.step());
		}
	}
	/**
	 * The same dialog, but with its controller replaced by a BigIntegerWheelController tied to the
	 * OK button.
	 */
	private static class BigIntegerWheelEditorDialog extends IntegerWheelEditorDialog {
		
		public BigIntegerWheelEditorDialog(Context context, Intent intent, IntegerWheelEditorDialog.OnClickListener clickListener) {
			super(context, intent, clickListener);
		}

		@Override
		protected void createController(ViewGroup layout) {
			controller(new BigIntegerWheelController(layout, (Button)findViewById(R.id.button_ok)) );
		}
	}
}
