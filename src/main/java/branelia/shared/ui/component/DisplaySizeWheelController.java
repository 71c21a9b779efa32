/*
 * Integer editor that also allows "show all". That state is held as Integer.MIN_VALUE, shown as
 * empty text and placed on the wheel's first row. The wheel starts at 0.
 */
package branelia.shared.ui.component;

import android.view.ViewGroup;

import utils.S;

public class DisplaySizeWheelController extends IntegerWheelController {

  public DisplaySizeWheelController(ViewGroup container) {
    super(container);
  }

  @Override
  protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
    return new DisplaySizeWheelAdapter[] { new DisplaySizeWheelAdapter(value, step, max, 0) };
  }

  @Override
  public void init(Integer value, Integer step) {
    // A null value is turned into the sentinel before the base init, which needs an int.
    super.init(value == null ? Integer.MIN_VALUE : value, step);
  }

  @Override
  protected void writeToBuffer(StringBuffer buffer, int value) {
    // The sentinel renders as an empty field. Writing to editBuffer() fills the same buffer the
    // caller passed in.
    if (value != Integer.MIN_VALUE) {
      editBuffer().append(value);
    }
  }

  @Override
  protected int parseValue(CharSequence text, int value) {
    int res;
    String textStr = text.toString();
    // When S.isNull holds for the text, the result is the sentinel. Otherwise the text is parsed
    // untrimmed, and any parse failure keeps the previous value.
    if (S.isNull(textStr)) {
      res = Integer.MIN_VALUE;
    } else {
      try {
        res = Integer.parseInt(textStr);
      } catch (NumberFormatException e) {
        res = value;
      }
    }
    return res;
  }
}
