/*
 * Integer adapter with an extra first row meaning "show all", which maps to Integer.MIN_VALUE.
 * Every numeric row is shifted down by one. The row for the minimum value is labelled as hidden
 * instead of showing its number.
 */
package branelia.shared.ui.component;

import branelia.shared.R;
import branelia.shared.i18n.L;

public class DisplaySizeWheelAdapter extends IntegerWheelAdapter {

  public DisplaySizeWheelAdapter(int value, int step, int maxVa, int minVal) {
    super(value, step, maxVa, minVal);
  }

  @Override
  public int getItemsCount() {
    return super.getItemsCount() + 1;
  }

  @Override
  public void updateValue(int def) {
    // The sentinel selects row 0, and any other value selects its base index plus one.
    currentItem((def == Integer.MIN_VALUE) ? 0 : indexOf(def) + 1);
  }

  @Override
  public String getItem(int index) {
    String item;
    if (index == 0) {
      item = L.getString(R.string.SHOW_ALL);
    } else if (index == 1) {
      // Row 1 holds the minimum value, which is 0 when built by DisplaySizeWheelController.
      item = L.getString(R.string.HIDDEN);
    } else {
      // The base getItem calls the overridden getValue, so the shifted index still resolves to the
      // right number.
      item = super.getItem(index);
    }
    return item;
  }

  @Override
  protected int getValue(int index) {
    int val;
    if (index == 0) {
      val = Integer.MIN_VALUE;
    } else {
      val = super.getValue(index - 1);
    }
    return val;
  }
}
