/*
 * Integer editor whose wheel acts as a drop-down list. Clicking a text row parses its label into
 * the value and asks the callback to save. A click on any other view asks the callback to hide the
 * list. The starting selection is moved back by half the visible rows so the chosen value sits
 * mid-list.
 */
package branelia.shared.ui.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import branelia.shared.activity.wheeleditor.IntegerWheelEditorDialogForDropDown;

public class IntegerWheelControllerForDropDown extends IntegerWheelController {
  /**
   * Must be set before any item is clicked, because clicks call it directly.
   */
  private IntegerWheelEditorDialogForDropDown.WheelClickCallback m_onClickCallback;
  
  public void onClickCallback(IntegerWheelEditorDialogForDropDown.WheelClickCallback onClickCallback) {
    m_onClickCallback = onClickCallback;
  }
  public IntegerWheelControllerForDropDown(ViewGroup container) {
    super(container);
  }

  @Override
  protected WheelView createWheelView() {
    View.OnClickListener listener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onItemClicked(v);
      }
    };
    // The label to highlight comes from the current value, which init has already set before the
    // wheels are built.
    String selected = adapters()[0].valueToString(value());
    return createInnerWheelView(listener, selected);
  }
  
  protected WheelView createInnerWheelView(View.OnClickListener listener, String selected) {
    return new WheelViewForDropDown(container(), listener, selected);
  }

  protected void onItemClicked(View item) {
    if (item instanceof TextView) {
      TextView textView = (TextView) item;
      String text = textView.getText().toString();
      // A label that does not parse keeps the current value.
      value(parseValue(text, value()));
      m_onClickCallback.saveResult();
    } else {
      m_onClickCallback.hideDropDown();
    }
  }

  @Override
  protected IntegerWheelAdapter[] createAdapters(int value, int step, int visibleItems, int max) {
    return applyCurrentItem(visibleItems, super.createAdapters(value, step, visibleItems, max));
  }

  /**
   * Example: current row 10 with 5 visible rows gives an offset of 2, so the selection moves to 8.
   * Near the start, the selection jumps to 0 only when min is positive; otherwise it is left
   * unchanged.
   */
  protected IntegerWheelAdapter[] applyCurrentItem(int visibleItems, IntegerWheelAdapter[] adapters) {
    IntegerWheelAdapter adapter = adapters[0];
    int currentItem = adapter.currentItem();
    int step = visibleItems/2;
    if (currentItem - step >= 0) {
      adapter.currentItem(currentItem - step);
    } else {
      if (adapter.min() > 0) {
        adapter.currentItem(0);
      }
    }
    return adapters;
  }
}
