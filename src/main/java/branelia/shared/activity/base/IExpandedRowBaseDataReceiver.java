/*
 * Callback that receives each updated expander data provider for an expanded row.
 */
package branelia.shared.activity.base;

import ui.table.IExpanderDataProvider;

public interface IExpandedRowBaseDataReceiver<T extends IExpanderDataProvider> {
    void onExpandedRowDataUpdate(T dataUpdate);
}
