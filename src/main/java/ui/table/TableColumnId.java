/*
 * Holds integer column id constants; ANY_COLUMN is -1, apart from the positive ids.
 */
package ui.table;

public class TableColumnId {
    public static final int ANY_COLUMN = -1;

    public static final int QUOTES_CHANGE_COLUMN = 1340;
}
