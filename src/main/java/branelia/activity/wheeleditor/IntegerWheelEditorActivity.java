/*
 * An integer wheel editor. It creates an IntegerWheelController, starts it from the saved value or
 * the init values with their step, saves the current value across state saves, returns it as the
 * result, and counts as changed whenever the value differs from the initial value.
 */
package branelia.activity.wheeleditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import branelia.shared.activity.wheeleditor.IntegerInitValues;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.shared.ui.component.IntegerWheelController;

public class IntegerWheelEditorActivity extends BaseWheelEditorActivity {
	private IntegerWheelController controller;
	
	protected void setController(IntegerWheelController controller) {
		this.controller = controller;
	}
	
	@Override
	protected BaseWheelEditorController getController() {
		return controller;
	}
	
	@Override
	protected void createController( ViewGroup controller) {
		this.controller = new IntegerWheelController( controller); 
	}
	
	@Override
	protected void initActivity(Bundle savedInstanceState) {
		// The base initActivity calls createController, so the controller exists before init
		// below.
		super.initActivity( savedInstanceState);
		IntegerInitValues iq = (IntegerInitValues)getInitValues();
	   // A saved value wins over the initial value, for example after the activity is recreated.
	   int value = savedInstanceState != null ? savedInstanceState.getInt( "branelia.activity.wheeleditor.intwheelcurvalue") : iq.initValue(); 
		controller.init( Integer.valueOf( value), Integer.valueOf( iq.step()));
	} 

	@Override
	protected void saveLogicState(Bundle outState) {
		outState.putInt( "branelia.activity.wheeleditor.intwheelcurvalue", controller.getValue() );
	}

	@Override
	protected void putResult( Intent intent) {
	   intent.putExtra( "branelia.activity.wheeleditor.result", controller.getValue());
	}

	@Override
	protected boolean hasChanged() {
	   // Compares against the initial value even after a restore, so a restored edit still
	   // triggers the back-key confirmation.
	   return ((IntegerInitValues)getInitValues()).initValue() != controller.getValue().intValue();
	}
}
