/*
 * Keeps a table's rows and selected index, applies row edits to the list supplied by its rows
 * holder, and reports each edit to subclasses through fireDataChangedEvent with a change type and
 * an index. Every list access goes through rows(), so a holder that swaps lists changes which list
 * the model edits. Row actions go to the holder together with the current selection.
 */
package amc.table;

import control.Control;

import utils.ArrayList;

public abstract class BaseRowTableModel  {
    /**
     * Change types passed as the first argument of fireDataChangedEvent.
     */
    public static int ROWS_REMOVED = 0;
    public static int ROWS_ADDED   = 1;
    public static int ROWS_CHANGED = 2;

    public abstract String loadingFailedString();
    public abstract String noDataString();
    public abstract String loadingString();

    protected abstract void fireDataChangedEvent(int type, int index);
    protected abstract void fireDataChangedEvent(int[] i);

    public abstract void   fireScrollTo(int index);

    protected abstract void fireSelectionChanged(int oldIndex, int newIndex);

    private String          m_emptyString = "";
    private int             m_selectedIndex = 0;
    private final AbstractRowsHolder  m_rowsHolder;

    public BaseRowTableModel(AbstractRowsHolder arrayHolder) { m_rowsHolder = arrayHolder; }
    public void emptyString(String emptyString) { m_emptyString = emptyString; }

    public boolean supportsExactRowUpdate() { return true; }
    protected AbstractRowsHolder rowsHolder() { return m_rowsHolder; }
    public ArTableRow rows() { return m_rowsHolder.rows(); }

    public String emptyString() { return m_emptyString; }

    public void subscribeData() { }
    public void unsubscribeData() { }
    protected Control control() { return Control.instance(); }
    /**
     * Without a holder, the model gets a plain RowsHolder, whose list comes from that class's
     * configured creator.
     */
    public BaseRowTableModel() { this( new RowsHolder()); }

    /**
     * Both indices must be in range. The swap goes through a temporary, and then each of the two
     * rows is reported as changed.
     */
    public void interchange(int i, int j) {
        ArTableRow rows = rows();
        Object tmp = rows.elementAt(i);
        rows.setElementAt(rows.elementAt(j), i);
        rows.setElementAt(tmp, j);
        fireDataChangedEvent(ROWS_CHANGED, i);
        fireDataChangedEvent(ROWS_CHANGED, j);
    }

    public void addAll(ArrayList objects) {
        rows().addAll(objects);
        fireTableChanged();
    }

    public void fireTableChanged() {
        // Reports a general add with the row count as the index rather than the positions added;
        // for example, the index is 5 after the list grows to five rows.
        fireDataChangedEvent(ROWS_ADDED, rows().size());
    }

    public void fireRowUpdated(int[] index) {
        fireDataChangedEvent(index);
    }

    public void fireRowUpdated(int index) {
        fireDataChangedEvent(ROWS_CHANGED, index);
    }

    public void setItem(int index, Object item) {
        rows().setElementAt(item, index);
        fireDataChangedEvent(ROWS_CHANGED, index);
    }

    /**
     * An index equal to size appends. A larger index is ignored without any event.
     */
    public void addItemAtIndex (Object item, int index) {
        if( index <= rows().size() ) {
            rows().insertElementAt(item, index);
            fireDataChangedEvent(ROWS_ADDED, index);
        }
    }

    public void removeAll() {
        rows().removeAllElements();
        // The index -1 marks the removal of all rows rather than of a single one.
        fireDataChangedEvent(ROWS_REMOVED, -1);
    }

    /**
     * Out-of-range indices, including negative ones, give null instead of reaching the list.
     */
    public Object getItemAt(int index) { return index < getSize() && index >= 0 ? rows().elementAt(index) : null; }

    public int getSize() { return rows().size(); }

    public int getSelectedIndex() { return m_selectedIndex; }

    /**
     * Null when the selection lies outside the rows, because getItemAt checks the range.
     */
    public BaseTableRow getSelectedItem() { return (BaseTableRow) getItemAt(m_selectedIndex); }

    public void addItem(Object item) {
        rows().addElement(item);
        fireTableChanged();
    }

    /**
     * Leaves the selected index unchanged, so after a removal it may name a different row or lie
     * past the end.
     */
    public void removeItem(int index) {
        if (index < getSize() && index >= 0) {
            rows().removeElementAt(index);
            fireDataChangedEvent(ROWS_REMOVED, index);
        }
    }

    /**
     * The holder checks the index, so an invalid selection is reported there rather than acted on.
     */
    public void onActionPerformed(Object source) { m_rowsHolder.onActionPerformed( source, m_selectedIndex);  }

    /**
     * There is no range or equality check: the event fires with the old and new index even when
     * they match.
     */
    public void setSelectedIndex (int index) {
        int oldIndex = m_selectedIndex;
        m_selectedIndex = index;
        fireSelectionChanged(oldIndex, m_selectedIndex);
    }

    public void onData() {}
}
