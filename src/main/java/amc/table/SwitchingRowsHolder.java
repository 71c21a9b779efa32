/*
 * Keeps two row lists and swaps which one rows() and addRows() return each time switchRows is
 * called, without firing any event.
 */
package amc.table;

public class SwitchingRowsHolder extends RowsHolder {
    private         boolean         m_switched  = false;
    private         ArTableRow m_addRows = new ArTableRow();

    @Override public ArTableRow rows() { return m_switched ? m_addRows : super.rows(); }
    public ArTableRow addRows() { return m_switched ? super.rows() : m_addRows; }
    public void switchRows() { m_switched = !m_switched; }
}
