/*
 * Builds cancelable AlertDialogs around an inflated wheel_editor view, each driven by a wheel
 * controller that is initialised before the dialog is built. Integer and display-size pickers
 * share one dialog path that hands an Integer to the callback. The price picker has its own Ok
 * handler that hands over a Double. On Ok, commitText runs before getValue is read. A cancel is
 * forwarded to the same callback, and a title is set only when S.isNotNull accepts it.
 */
package branelia.shared.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import control.PriceRule;

import branelia.shared.R;

import utils.S;

public class WheelPickerDialogFactory {
	public interface IntegerWheelCallback extends DialogInterface.OnCancelListener {
		void onOk(Integer value);
	}
	
	public interface PriceWheelCallback extends DialogInterface.OnCancelListener {
		void onOk(Double price);
	}
	
	public static AlertDialog createIntegerDialog(Context context, String title, Integer value, Integer step, final IntegerWheelCallback callback) {
		View view = createDialogView(context);
		// The controller takes the inflated root as a ViewGroup, so the wheel_editor layout's root
		// must be one.
		final IntegerWheelController controller = new IntegerWheelController((ViewGroup)view);
		controller.init(value, step);
		return createIntegerDialog(context, title, view, controller, callback);
	}
	
	public static AlertDialog createDisplaySizeDialog(Context context, String title, Integer value, Integer step, final IntegerWheelCallback callback) {
		View view = createDialogView(context);
		// The same flow as the integer picker, with only the controller type changed.
		final DisplaySizeWheelController controller = new DisplaySizeWheelController((ViewGroup)view);
		controller.init(value, step);
		return createIntegerDialog(context, title, view, controller, callback);
	}
	
	public static AlertDialog createPriceDialog(Context context, String title, PriceRule rule, Double valu, Double increment, final PriceWheelCallback callback, boolean isPriceRequired) {
		View view = createDialogView(context);
		final PriceWheelEditorController controller = new PriceWheelEditorController((ViewGroup)view);
		controller.init(rule, valu, increment, isPriceRequired, false);
		
		AlertDialog.Builder b = createDialogBuilder(context, view, callback);

		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commitText must come before getValue so the value read reflects the committed
				// editor state.
				controller.commitText();
				callback.onOk( controller.getValue().doubleValue() );
			}
		});

		AlertDialog ret = b.create();
		if (S.isNotNull(title)) {
			ret.setTitle(title);
		}
		return ret;
	}
	
	private static View createDialogView(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent at inflation time; the dialog becomes the view's owner through setView.
		return inflater.inflate(R.layout.wheel_editor, null, false);
	}
	
	private static AlertDialog createIntegerDialog(Context context, String title, View view, final BaseWheelEditorController controller, final IntegerWheelCallback callback) {
		AlertDialog.Builder b = createDialogBuilder(context, view, callback);

		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				controller.commitText();
				// The cast requires the controller's value to be an Integer.
				callback.onOk((Integer)controller.getValue());
			}
		});

		AlertDialog ret = b.create();
		if (S.isNotNull(title)) {
			ret.setTitle(title);
		}
		return ret;
	}

	private static AlertDialog.Builder createDialogBuilder(Context context, View view, final DialogInterface.OnCancelListener callback) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setView(view);
		b.setCancelable(true);
		// callback must be non-null, because a cancel calls it directly.
		b.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel(dialog);
			}
		});
		return b;
	}
}
