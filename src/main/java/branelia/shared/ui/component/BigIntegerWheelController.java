/*
 * Edits a value with four decimal-digit wheels, for thousands, hundreds, tens and units, each
 * running from 0 to 9. A change to the value splits it into digits across the wheels, and moving
 * any wheel sums the digits back into the value.
 */
package branelia.shared.ui.component;

import android.view.ViewGroup;
import android.widget.Button;

import branelia.shared.activity.wheeleditor.IntegerWheelEditorDialog;

public class BigIntegerWheelController extends IntegerWheelEditorDialog.NotZeroIntegerWheelController {
  
  private static final int ADAPTER_MIN = 0;
  private static final int ADAPTER_MAX = 9;
  private static final int ADAPTER_STEP = 1;
  
  /**
   * Place values, most significant first; each entry gets one wheel.
   */
  private static final int[] ADAPTER_STEPS_DIGITS = new int[]{1000, 100, 10, 1};
  
  public BigIntegerWheelController(ViewGroup container, Button okButton) {
    super(container, okButton);
  }
  
  @Override
  protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
    IntegerWheelAdapter[] adapters = new IntegerWheelAdapter[ADAPTER_STEPS_DIGITS.length];
    for (int i = 0; i < ADAPTER_STEPS_DIGITS.length; i++) {
      // Each adapter starts from the raw value, which its own updateValue clamps, and the line
      // below then sets it to the proper digit.
      adapters[i] = new IntegerWheelAdapter(value, ADAPTER_STEP, ADAPTER_MAX, ADAPTER_MIN);
    }
    updateValue(value, adapters);
    return adapters;
  }
  
  @Override
  protected void updateWheel() {
    updateValue(value(), adapters());
    invalidateWheelHolder();
  }
  
  @Override
  protected void onPickerChange() {
    int newValue = 0;
    IntegerWheelAdapter[] adapters = adapters();
    for (int i = 0; i < ADAPTER_STEPS_DIGITS.length; i++) {
      // Example: wheels at 1, 2, 0, 7 give 1000 + 200 + 0 + 7 = 1207.
      newValue+=adapters[i].getValue()*ADAPTER_STEPS_DIGITS[i];
    }
    value(newValue);
    updateText();
  }

  /**
   * Example for 1207: 1207/1000 = 1, remainder 207; 207/100 = 2, remainder 7; 7/10 = 0, so the
   * tens stay 0; 7/1 = 7. A quotient of zero or less leaves that digit at 0. A quotient above 9,
   * as with 12000, is clamped to 9 by the adapter.
   */
  private static void updateValue(int value, IntegerWheelAdapter...adapters) {
    int newValue = value;
    for (int i = 0; i < ADAPTER_STEPS_DIGITS.length; i++) {
      IntegerWheelAdapter adapter = adapters[i];
      int initValue = 0;
      
      int nextDigit = ADAPTER_STEPS_DIGITS[i];
      if (newValue/nextDigit > 0) {
        initValue = newValue/nextDigit;
        newValue = newValue%nextDigit;
      }
      adapter.updateValue(initValue);
    }
  }
}
