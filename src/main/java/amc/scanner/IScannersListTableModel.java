package amc.scanner;

import amc.table.BaseRowTableModel;

import scanner.ScannersManager;

/**
 * Host of the scanners list table. ScannersListLogic posts every table change through
 * runInUIThread.
 */
public interface IScannersListTableModel {
    BaseRowTableModel tableModel();

    ScannersManager manager();

    void runInUIThread(Runnable task);

    void scannersRequestFail(String reason);
}
