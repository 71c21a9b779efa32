/*
 * Adapts an AlraFenTableModel to the table using the alrafen_row layout and a single
 * AlraFenColumn. It keeps the registered AlraFenActLogic.AdapterListener so fireRowUpdated can
 * post partial row updates to the UI thread.
 */
package branelia.shared.activity.alrafen;

import android.database.DataSetObserver;

import branelia.shared.R;
import branelia.shared.activity.alerts.AlertsTableModel;
import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;
import branelia.shared.ui.table.Column;

public class AlraFenAdapter extends BaseTableModelAdapter {
    /**
     * Holds only the most recently registered observer; the cast in registerDataSetObserver makes
     * any other observer type throw ClassCastException.
     */
    private AlraFenActLogic.AdapterListener m_listener;
    
    public AlraFenAdapter(IAlraFenProvider provider, AlraFenTableModel tableModel) {
        super(provider.getActivity(), tableModel, R.layout.alrafen_row, new Column[] {new AlraFenColumn()});
    }

    public AlraFenTableModel alraFenTableModel() {
        return (AlraFenTableModel)tableModel();
    }
    @Override
    protected BaseTableModel createTableModel(BaseTableModelAdapter thisAdapter) {
        return new AlertsTableModel(this);
    }
    
    /**
     * Posted to the UI thread; if no listener is registered when the runnable runs, the update is
     * dropped.
     */
    public void fireRowUpdated(int[] rows) {
        activity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    m_listener.onChanged(rows);
                }
            }
        });
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        m_listener = (AlraFenActLogic.AdapterListener)observer;
        super.registerDataSetObserver(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Cleared regardless of which observer is passed.
        m_listener = null;
        super.unregisterDataSetObserver(observer);
    }
}
