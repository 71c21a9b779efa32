/*
 * Supplies a table's row list and routes row actions by index.
 */
package amc.table;

public abstract class AbstractRowsHolder {

    public abstract ArTableRow rows();

    public abstract void onActionPerformed(Object source, int index);
}
