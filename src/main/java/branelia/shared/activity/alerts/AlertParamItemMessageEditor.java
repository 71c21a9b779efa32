/*
 * Holds an alert message parameter. Tapping the editor opens a message editor with the editable
 * flag, the current text and the email, expecting a result under EDIT_MESSAGE_REQUEST. The
 * placeholder "$MESSAGE$" counts as no text. setLabelValue switches between the label views and a
 * watermark depending on whether text is present.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import build.BuildId;

import java.util.ArrayList;

import branelia.shared.R;
import branelia.shared.activity.orders.AOrderParamItem;
import branelia.shared.interfaces.ITabMainProvider;
import branelia.shared.interfaces.SharedFactory;
import branelia.shared.persistent.Config;

import utils.S;

public abstract class AlertParamItemMessageEditor extends AlertParamItemDialogTextEditor {
  private View m_watermark;
  private View m_textLabel;
  /**
   * Taken from Config when the item is built and replaced by setEmail.
   */
  private String m_email = Config.INSTANCE.email();

  public String email() {
    return m_email;
  }
 
  public AlertParamItemMessageEditor(Activity ctx, View row, int id, int labelId, OrderChangeCallback cb) {
    super(ctx, row, id, labelId, cb);
    m_watermark = row.findViewById(R.id.watermark);
    m_textLabel = row.findViewById(R.id.text_view_text_message);
  }
  
  protected void initEditor(final Activity ctx, ArrayList<String> data) {
    editor().setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        startAlertEditMessage(ctx, createIntent(ctx));
      }
    });
  }

  private Intent createIntent(Activity ctx) {
    Intent res = null;
    if (BuildId.IS_TABLET) {
      res = new Intent();
    }
    else {
      res = new Intent(ctx, SharedFactory.getClassProvider().getAlertEditMessageActivity());
    }
    res.putExtra("branelia.activity.alerts.isEditable", !isLabel());
    String value = getValue();
    // The placeholder is sent as empty text, so the editor opens blank.
    if (S.equals(value, "$MESSAGE$")) {
      value = "";
    }
    res.putExtra("branelia.activity.alerts.text", value);
    res.putExtra("branelia.activity.alerts.email", m_email);
    return res;
  }

  private void startAlertEditMessage(Activity activity, Intent intent) {
    ITabMainProvider tabMainProvider = SharedFactory.getTabMainProvider(activity);
    if (tabMainProvider != null) {
      tabMainProvider.startAlertEditEditor(intent, AlertEditActLogic.EDIT_MESSAGE_REQUEST);
    }
    else {
      activity.startActivityForResult(intent, AlertEditActLogic.EDIT_MESSAGE_REQUEST);
    }
  }
  
  public void setEmail(String email) {
    m_email = email;
  }
  
  public void notifyCallback() {
    callback().onValueChanged(this, getValue());
  }
  
  protected void setLabelValue(String str) {
    // Example: "$MESSAGE$" or null gives "", which hides the label and text label and shows the
    // watermark, unless the item is in label mode, where the labels stay visible but empty.
    String toSet = (str != null && !str.equals("$MESSAGE$")) ? str.trim() : "";
    boolean valueSet = S.isNotNull(toSet) || (isLabel() == true);
    label().setVisibility(valueSet ? View.VISIBLE : View.GONE);
    m_textLabel.setVisibility(valueSet ? View.VISIBLE : View.GONE);
    m_watermark.setVisibility(!valueSet ? View.VISIBLE : View.GONE);
    super.setLabelValue(toSet);
  }
  
  public void invalidate() {
    super.invalidate();
    // The label is italic only when the user changed the value and the item is in edit mode.
    label().setTypeface(Typeface.create(label().getTypeface(), (changedByUser() && inEditMode()) ? Typeface.ITALIC : Typeface.NORMAL));
  }
}
