/*
 * Contract for a host screen: it supplies a subscription key, its activity, views by id and its
 * intent, starts activities, recenters the table on a row and opens live orders.
 */
package branelia.shared.activity.alrafen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import branelia.shared.activity.base.BaseSubscription;

public interface IAlraFenProvider {
    BaseSubscription.SubscriptionKey key();
    Activity getActivity();
    <T extends View> T findViewById(int id);
    void recenterTable(int focusedRow);
    void openLiveOrders();
    Intent getIntent();
    void startActivity(Intent intent);
}
