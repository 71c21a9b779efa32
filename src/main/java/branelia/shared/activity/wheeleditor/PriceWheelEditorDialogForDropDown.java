/*
 * Edits a price in a drop-down with the integer wheel: the wheel counts price increments. The
 * confirmed count times the increment goes through the PriceRule and is handed to the order
 * parameter. showDialog wires the intent, listener and a PriceWheelConrollerForDropDown together
 * and returns the dialog before it is shown. destroy passes teardown on to the controller.
 */
package branelia.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import control.Price;
import control.PriceRule;
import control.Record;

import branelia.shared.R;
import branelia.shared.activity.orders.OrderParamItemWheelEditor;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.shared.ui.component.PriceWheelConrollerForDropDown;
import branelia.shared.util.IDestroyable;

public class PriceWheelEditorDialogForDropDown extends IntegerWheelEditorDialogForDropDown implements IDestroyable {

	public PriceWheelEditorDialogForDropDown(
			final Activity context,
			final Intent intent,
			final IntegerWheelEditorDialog.OnClickListener yesListener,
			final ViewGroup view,
			final View popupRoot) {
		super(context, intent, yesListener, view, popupRoot);
	}

	@Override
	protected ViewGroup createContent(final Context context) {
		return (ViewGroup)LayoutInflater.from(context).inflate(R.layout.wheel_for_price_drop_down, null);
	}

	public static Dialog showDialog(Activity activity, final PriceRule priceRule, Price startPrice, final Price incPrice, final OrderParamItemWheelEditor<Double> orderParam, final Record record, final ViewGroup view, View headRow) {
		final Intent intent = new Intent();

		double custValue = startPrice.value();
		final double incValue = incPrice.value();
		// The start value is the price counted in increments: 101.25 with a 0.05 increment gives
		// round(2025.0) = 2025. Double.MAX_VALUE is not divided and becomes Integer.MAX_VALUE
		// instead.
		int initValue = custValue != Double.MAX_VALUE 
				? (int)Math.round(custValue / incValue) 
					: Integer.MAX_VALUE;
		intent.putExtra("branelia.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(null, null, initValue, 1) );
		
		IntegerWheelEditorDialog.OnClickListener yesListener = new IntegerWheelEditorDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, Integer intValue) {
				dialog.dismiss();
				// Reverses the mapping: 2025 * 0.05 = 101.25, which goes through
				// priceRule.getPrice before its value is applied.
				orderParam.applyValue(priceRule.getPrice(intValue*incValue).value());
			}
		};
		
		final PriceWheelEditorDialogForDropDown wheelDialog = new PriceWheelEditorDialogForDropDown(activity, intent, yesListener, view, headRow) {
			@Override
			protected void createController(ViewGroup layout) {
				// The controller itself receives the increment, rule and record; the dialog holds
				// it only through controller().
				PriceWheelConrollerForDropDown controller = new PriceWheelConrollerForDropDown(layout, incValue, priceRule, record);
				controller(controller);
			}
		};
		// Shown 110 ms later on the activity's decor view, so the caller gets the dialog back
		// before it is visible.
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				wheelDialog.show();
			}
		}, 110);
		return wheelDialog;
	}

	/**
	 * Only controllers that implement IDestroyable are released; others are left alone.
	 */
	@Override
	public void destroy() {
		BaseWheelEditorController<Integer> ctrl = controller();
		if (ctrl instanceof IDestroyable)  {
			((IDestroyable)ctrl).destroy();
		}	
	}
}
