/*
 * The activity-side hooks that the chart logic needs: the intent, dialogs, orientation, data
 * notification and the subscription.
 */
package branelia.shared.chart;

import android.app.Activity;
import android.content.Intent;

import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.md.IRecordLisenable;

public interface IFullScreenChartProvider extends ChartSubscription.IChartActivity, IRecordLisenable {
    void baseNotifyOnData();
    boolean inPortraitNow();
    void showDialog( int dialogId );
    Activity getActivity();
    Intent getIntent();
    IFullScreenChartSubscription getISubscription();
}
