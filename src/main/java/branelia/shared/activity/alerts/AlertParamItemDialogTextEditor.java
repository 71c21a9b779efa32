/*
 * Holds a string parameter whose value is set from code through setValue, which also writes it
 * into the label. Because the editing happens elsewhere, the data list, the editor value and label
 * processing are all empty here.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import branelia.shared.activity.orders.AOrderParamItem;

public abstract class AlertParamItemDialogTextEditor extends AOrderParamItem<String> {
  private String m_value;
  
  public AlertParamItemDialogTextEditor(Activity ctx, View row , int id, int labelId, OrderChangeCallback cb) {
    super(ctx, new ArrayList<String>(), row, id, labelId, cb);
  }
   
  protected void processLabel() {}  

  public void setValue(String value) {
    m_value = value;
    setLabelValue(value);
  }

  protected String getObject(String str) {
    return str;
  }

  @Override
  protected String getString(String obj) {
    return obj;
  }

  public String getValue() {
    return m_value;
  }
  
  protected void setData(ArrayList<String> data) {}
  
  protected void setEditorValue(String value) {//NOOP
  }
}
