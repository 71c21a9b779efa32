/*
 * An integer wheel editor that uses a DisplaySizeWheelController and returns a null result instead
 * of Integer.MIN_VALUE.
 */
package branelia.activity.wheeleditor;

import android.content.Intent;
import android.view.ViewGroup;

import branelia.shared.ui.component.DisplaySizeWheelController;

public class DisplayWheelEditorActivity extends IntegerWheelEditorActivity {

	@Override
	protected void createController(ViewGroup controller) {
	    // The controller goes through setController, so the inherited initActivity and
	    // getController use this size controller.
	    setController( new DisplaySizeWheelController( controller) );
	}

	@Override
	protected void putResult(Intent intent) {
	   Integer value = (Integer)getController().getValue();
	   // For example, a value of Integer.MIN_VALUE is put as a null extra; any other value is
	   // passed through.
	   intent.putExtra( "branelia.activity.wheeleditor.result", value == Integer.MIN_VALUE ? null : value);
	}
}
