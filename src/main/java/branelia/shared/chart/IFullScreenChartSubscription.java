/*
 * Links the chart subscription, the record listener slot and the parent subscription passed to
 * ChartSettingsDialog.
 */
package branelia.shared.chart;

import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.md.RecordListener;

public interface IFullScreenChartSubscription {
    ChartSubscription chartSubscription();
    void recordListener( RecordListener l );
    RecordListener recordListener();
    ParentSubscription getBaseSubscription();
}
