/*
 * Declares what a condition editor screen supplies to ConditionEditorSubscriptionLogic, which
 * calls getActivity and processPriceRules after rules are applied.
 */
package branelia.shared.activity.alerts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public interface IConditionEditProvider {

    <T extends View> T findViewById(int id);
    Activity getActivity();
    void processPriceRules();
    void setCaption(String caption);
    IConditionEditorSubscription getTheSubscription();
    void showDialog(int dialogId);
    Intent getIntent();
}
