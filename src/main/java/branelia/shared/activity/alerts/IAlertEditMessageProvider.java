/*
 * Declares what an alert edit screen exposes for showing messages: view lookup, its activity,
 * result codes, the launching intent and dialogs.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public interface IAlertEditMessageProvider {

    <T extends View> T findViewById(int id);
    Activity getActivity();
    void setResult(int resultCode);
    void setResult(int resultCode, Intent data);
    Intent getIntent();
    void showTheDialog(int dialogId);
}
