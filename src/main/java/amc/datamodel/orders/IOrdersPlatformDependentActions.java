package amc.datamodel.orders;

import amc.table.BaseTableRow;

import utils.BaseDataRecord;

/**
 * Hooks the orders logic needs from its view: posting work to the UI thread, showing a message
 * and building rows.
 */
public interface IOrdersPlatformDependentActions {
    void runInUIThread(Runnable task);

    void showUserMsg(String msg);

    /**
     * oldRow is the row currently shown for the record, or null.
     */
    BaseTableRow createRow(BaseDataRecord record, BaseTableRow oldRow);
}
