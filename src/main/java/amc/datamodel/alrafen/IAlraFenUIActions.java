package amc.datamodel.alrafen;

import alrafen.DataRow;

import utils.ArString;

/**
 * Platform callbacks for AlraFenLogic. recreateRows and the failure task rely on runInUIThread
 * to change the table model on the UI thread.
 */
public interface IAlraFenUIActions {
    public void onOrderRulesFailed(String reason);

    public void recenterTable(int row);

    public void runInUIThread(Runnable runnable);

    public void onFirstUpdate();

    public AlraFenBaseRow createRow(DataRow row);

    public void cancelOrders(String cancelString, ArString orders);

    public void onOrderRules();
}
