/*
 * Drives a scanner results table. subscribeData sends one scan request through Control and clears
 * the table, and every callback then hops onto the UI thread through the model. Each scan result
 * replaces all rows with one ScannerQuoteRow per record and attaches a change listener to each
 * record. A failure clears the table with a no-data message and passes the reason to the model.
 * m_subscribed blocks repeated requests until unsubscribeData resets it.
 */
package amc.scanner;

import amc.table.ArTableRow;
import amc.table.BaseQuotesTableRow;
import amc.table.BaseRowTableModel;

import build.BuildId;

import control.AbstractRecord;
import control.Control;

import lang.CL;

import scanner.IScannerCallback;
import scanner.IScannerRecordListener;
import scanner.ScannerRecord;

import utils.ArrayList;
import utils.S;

public class ScannerQuotesLogic {
    private String m_columnName = "";
    private String m_lastColumnName = "";

    private boolean m_subscribed = false;

    /**
     * When the table model cannot update a single row, any record change fires an update for row 0
     * instead of the matching row.
     */
    private IScannerRecordListener m_scannerRecordListener = new IScannerRecordListener() {
        @Override
        public void onRecordChanged(final ScannerRecord record) {
            if ( m_tableModel.supportsExactRowUpdate() ) {
                m_model.runInUIThread( new Runnable() {
                    @Override
                    public void run() {
                        onExactRowUpdateUI( record);
                    }
                });
            } else {
                m_model.runInUIThread( new Runnable() {
                    @Override
                    public void run() {
                        m_tableModel.fireRowUpdated( 0);
                    }
                });
            }
        }
    };

    private final IScannerCallback m_callback = new IScannerCallback() {
        @Override
        public void fail(final String reason) {
            m_model.runInUIThread( new Runnable() {
                @Override
                public void run() {
                    processFailInUI( reason);
                }
            });
        }

        @Override
        public void onScanData(final String columnName, final String lastColumnName, final ArrayList records) {
            m_model.runInUIThread( new Runnable() {
                @Override
                public void run() {
                    // On tablet builds the records are copied into a new list before the queued UI
                    // task uses them; elsewhere the callback's list is used as is.
                    processScannerQuotesInUI( columnName, lastColumnName, BuildId.IS_TABLET ? new ArrayList(records) : records);
                }
            });
        }
    };

    private final IScannerQuoteTableModel m_model;
    private final BaseRowTableModel m_tableModel;

    public ScannerQuotesLogic(IScannerQuoteTableModel model) {
        m_model = model;
        m_tableModel = model.tableModel();
        // Shows the loading text until the first scan result or failure replaces it.
        m_tableModel.emptyString( CL.get( CL.LOADING_DOTTED) );
    }

    public String columnName() {
        return m_columnName;
    }

    public String lastColumnName() {
        return m_lastColumnName;
    }

    public void subscribeData() {
        if (S.extLogEnabled() ) S.log( "ScannerTableModel: subscribing [m_subscribed=" + m_subscribed + "]");
        if (!m_subscribed) {
            Control.instance().requestScanData( m_model.scannerContent(), m_callback);
            // The clear is queued on the UI thread, not done on the calling thread.
            cleanupTable(CL.get( CL.LOADING_DOTTED));
            m_subscribed = true;
        }
    }

    private void cleanupTable(final String emptyString) {
        m_model.runInUIThread(new Runnable() {
            @Override
            public void run() {
                m_tableModel.emptyString(emptyString);
                m_tableModel.removeAll();
            }
        });
    }

    public void unsubscribeData() {
        unsubscribeData( true);
    }

    /**
     * With sendMessage false, only the local flag is reset and Control is not called; either way a
     * later subscribeData sends a fresh request.
     */
    void unsubscribeData(boolean sendMessage) {
        if (S.extLogEnabled() ) S.log( "ScannerTableModel: unsubscribing [m_subscribed=" + m_subscribed + "; sendMessage=" + sendMessage +  "]");
        if (m_subscribed && sendMessage) {
            Control.instance().unsubscribeScanMktData();
        }
        m_subscribed = false;
    }

    private void processFailInUI(String reason) {
        cleanupTable(CL.get( CL.NO_DATA));
        m_model.requestFail(reason);
    }

    private void processScannerQuotesInUI(final String columnName, final String lastColumnName, final ArrayList records) {
        m_columnName = columnName;
        m_lastColumnName = lastColumnName;
        // Rows are swapped in place on the model's own row list, and a single fireTableChanged
        // then announces the whole change.
        ArTableRow rows = m_tableModel.rows();
        rows.removeAllElements();

        for (int i = 0, size = records.size(); i < size; i++) {
            ScannerRecord record = (ScannerRecord) records.get( i);
            ScannerQuoteRow row = new ScannerQuoteRow(record);
            rows.add( row);
        }
        // From here on, an empty result shows the no-data text instead of the loading text.
        m_tableModel.emptyString(CL.get( CL.NO_DATA));
        m_tableModel.fireTableChanged();
        
        m_model.updateHeaders();

        // listeners are assigned after the table has been refreshed
        for( int i = 0, size = records.size(); i < size; i++) {
            // Attaching the listeners last means any change notice finds its ScannerQuoteRow
            // already in the table for onExactRowUpdateUI to match.
            ScannerRecord record = (ScannerRecord) records.get( i);
            record.listener( m_scannerRecordListener);
        }
    }

    /**
     * Linear search by reference identity; the first matching row is updated, and a record with no
     * row fires nothing.
     */
    private void onExactRowUpdateUI(AbstractRecord record) {
        ArTableRow rows = m_tableModel.rows();
        for( int i = 0, size = rows.size(); i < size; i++) {
            BaseQuotesTableRow row = (BaseQuotesTableRow) rows.elementAt( i);
            if ( row.record() == record) {
                m_tableModel.fireRowUpdated( i);
                break;
            }
        }
    }
}
