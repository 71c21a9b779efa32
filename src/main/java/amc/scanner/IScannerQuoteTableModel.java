/*
 * Host side of a scanner results table: the model, the scan request, UI-thread execution, header
 * refresh and failure reporting.
 */
package amc.scanner;

import amc.table.BaseRowTableModel;

import scanner.ScannerContent;

public interface IScannerQuoteTableModel {
    BaseRowTableModel tableModel();

    ScannerContent scannerContent();
    void runInUIThread(Runnable task);

    void updateHeaders();

    void requestFail(String reason);
}
