/*
 * Declares the saved editing state of an alert editor: clearing and saving entered data, flags for
 * changed conditions and alert fields, and the last and saved AlertInfo.
 */
package branelia.shared.activity.alerts;

import alerts.AlertInfo;

import java.util.ArrayList;

public interface IAlertEditorSubscription  {
    void clearSavedData();
    void saveData(AlertEntryDataHolder dataHolder);
    ArrayList<Integer> conditionChangedFlags();
    boolean[] alertChangedFlags();

    AlertInfo lastInfo();
    AlertInfo savedInstance();

}
