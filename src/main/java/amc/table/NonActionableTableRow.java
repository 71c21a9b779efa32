/*
 * Table row whose action is a fixed no-op that subclasses cannot override.
 */
package amc.table;

public class NonActionableTableRow extends BaseTableRow {

    @Override public final void actionPerformed(Object source) { }
}
