/*
 * Holds a string parameter in an EditText and reports the whole new text to the callback on every
 * change. getValue reads the label in label mode and the editor otherwise.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import branelia.shared.activity.orders.AOrderParamItem;

public abstract class AlertParamItemEditText extends AOrderParamItem<String> {

  /**
   * Without a callback the item reports changes to OrderChangeCallback.DUMMY_CALLBACK.
   */
  public AlertParamItemEditText(Activity ctx, ArrayList<String> data, View row, int id, int labelId) {
    this(ctx, data, row, id, labelId, OrderChangeCallback.DUMMY_CALLBACK);
  }
  
  public AlertParamItemEditText(Activity ctx, ArrayList<String> data, View row, int id, int labelId, OrderChangeCallback cb) {
    super(ctx, data, row, id, labelId, cb);
  }
  
  private EditText getEditor() {
    return (EditText)editor();
  }
  
  protected void setData(ArrayList<String> data) {}
  
  protected String getObject(String str) {
    return str;
  }

  protected String getString(String obj) {
    return obj;
  }

  public String getValue() {
    return isLabel() ? label().getText().toString() : getEditor().getText().toString();
  }
  
  protected void setEditorValue(String value) {
    getEditor().setText(value);
  }
  
  protected void initEditor(Activity ctx, ArrayList<String> data) {
    getEditor().addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {}
      
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      
      // This also fires for text set through setEditorValue, not only for typing.
      public void afterTextChanged(Editable s) {
        callback().onValueChanged(AlertParamItemEditText.this, s.toString());
      }
    });
  }
}
