/*
 * Price-editing screen built on the shared wheel-editor activity. The base class gets its
 * controller through createController and getController. initActivity seeds it from the saved
 * bundle or the launch values. The current wheel value is saved when the screen is recreated,
 * returned in the result intent, and compared with the initial value to tell whether the user
 * edited anything.
 */
package branelia.activity.wheeleditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import branelia.activity.base.BaseActivity;
import branelia.shared.activity.wheeleditor.PriceInitValues;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.shared.ui.component.PriceWheelEditorController;

public class PriceWheelEditorActivity extends BaseWheelEditorActivity {
    /**
     * Assigned only in createController, so getController returns null before that call.
     */
    private PriceWheelEditorController controller;

    @Override
    protected BaseWheelEditorController getController() {
        return controller;
    }
    
    @Override
    protected void createController(ViewGroup view) {
        controller = new PriceWheelEditorController(view);
    }
    
    @Override
    protected void initActivity(Bundle inState) {
        boolean stateFlag = BaseWheelEditorActivity.toggleFlag;
        super.initActivity(inState);
        PriceInitValues vals = (PriceInitValues) getInitValues();
        // A restored bundle wins over the launch value, so a recreated screen keeps the user's
        // position; saveLogicState writes the same key.
        double val = (inState != null) ? inState.getDouble("branelia.activity.wheeleditor.intwheelcurvalue") : vals.initValue();
        // Unless the caller says otherwise, a price is required and a "none" choice is not
        // offered.
        boolean required = getIntent().getBooleanExtra("branelia.activity.wheeleditor.price.required", true);
        boolean noneAllowed = getIntent().getBooleanExtra("branelia.activity.wheeleditor.none_allowed", false);
        controller.init(vals.priceRule(), val, vals.step(), required, noneAllowed);
        if (BaseActivity.debugMode) {
            BaseWheelEditorActivity.toggleFlag = !stateFlag;
        }
    }
    
    @Override
    protected void saveLogicState(Bundle outState) {
        outState.putDouble("branelia.activity.wheeleditor.intwheelcurvalue", controller.getValue());
    }

    @Override
    protected void putResult(Intent intent) {
        intent.putExtra("branelia.activity.wheeleditor.result", controller.getValue());
    }
    
    @Override
    protected boolean hasChanged() {
        return ((PriceInitValues) getInitValues()).initValue() != controller.getValue();
    }
}
