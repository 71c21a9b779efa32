/*
 * Keeps a scanners list table in step with ScannersManager. requestScanners subscribes, and when
 * the manager reports its instruments the table is rebuilt on the UI thread. Each rebuild lists
 * one ScannerRow per scanner, followed by an auxiliary row with no scanner. Add, remove and
 * interchange change the manager first and then rebuild. m_responseReceived is false from a
 * request until success or failure arrives.
 */
package amc.scanner;

import amc.table.ArTableRow;
import amc.table.BaseRowTableModel;

import lang.CL;

import scanner.ArScanner;
import scanner.Scanner;
import scanner.ScannerRow;
import scanner.ScannersManager;

public class ScannersListLogic {
    private boolean m_responseReceived;
    private final Runnable PROCESS_SCANNERS_TASK = new Runnable() {
        @Override public void run() {
            processScannersInUI();
        }
    };
    
    private ScannersManager.Callback m_callback = new ScannersManager.Callback() {

        @Override
        public void onScannerInstruments() {
            m_responseReceived = true;
            m_model.runInUIThread(PROCESS_SCANNERS_TASK);
        }

        @Override
        public void fail(String reason) {
            m_responseReceived = true;
            // Unlike success, the failure is passed to the model directly, not through
            // runInUIThread.
            m_model.scannersRequestFail(reason);
        }
    };

    private final IScannersListTableModel m_model;
    private final BaseRowTableModel m_tableModel;
    private final ScannersManager m_manager;

    public ScannersListLogic(IScannersListTableModel model) {
        m_model = model;
        m_tableModel = model.tableModel();
        m_tableModel.emptyString( CL.get( CL.LOADING_DOTTED) );
        m_manager = model.manager();
    }
    
    public boolean responseReceived() { return m_responseReceived; }
    
    public void requestScanners() {
        m_responseReceived = false;
        m_manager.subscribeScanners( m_callback);
    }
    
    public void refreshScanners() {
        m_model.runInUIThread( PROCESS_SCANNERS_TASK);
    }    
    
    private void processScannersInUI() {
        ArTableRow rows = m_tableModel.rows();
        rows.removeAllElements();
        ArScanner scanners = m_manager.scanners();
        for( int i = 0, size = scanners.size(); i < size; i++) {
            ScannerRow row = new ScannerRow( scanners.gett( i) );
            rows.add( row);
        }
        
        // Extra row with no scanner, marked auxiliary and always placed last.
        ScannerRow addScannerRow = new ScannerRow( null);
        addScannerRow.auxiliary( true);
        rows.add( addScannerRow);
        
        m_tableModel.fireTableChanged();
    }    
    
    
    public void addScanner(Scanner scanner) {
        // The default position is the current scanner count, which appends after the last scanner.
        addScanner( scanner, m_manager.scanners().size() );
    }    
    
    public void addScanner(Scanner scanner, int pos) {
        m_manager.addScanner( scanner, pos);
        refreshScanners();
    }
    
    public void removeScanner(Scanner scanner) {
        m_manager.removeScanner( scanner);
        refreshScanners();
    }
    
    public void interchange(int index1, int index2) {
        m_manager.interchange(index1, index2);
        refreshScanners();
    }
    
    
}
