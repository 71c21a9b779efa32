/*
 * Holds one row list, made at construction by a static creator that can be replaced. It runs a
 * row's action by index after checking that the index is in range.
 */
package amc.table;

import utils.S;
import utils.StringUtils;

public class RowsHolder extends AbstractRowsHolder {
    private final ArTableRow m_rows;

    private static final IRowsArrayCreator DEF_CREATOR = new IRowsArrayCreator() {
        @Override public ArTableRow mkRowsArray() { return new ArTableRow(); } };

    private static IRowsArrayCreator s_creator = DEF_CREATOR;

    /**
     * Holders built earlier keep their existing lists. Passing null restores the default creator.
     */
    public static void initCreator(IRowsArrayCreator creator) { s_creator = creator != null ? creator : DEF_CREATOR; }

    @Override
    public ArTableRow rows() { return m_rows;  }
    public interface IRowsArrayCreator { ArTableRow mkRowsArray(); }

    public RowsHolder() {
        m_rows = s_creator.mkRowsArray();
    }

    @Override
    public void onActionPerformed(Object source, int rowIndex) {
        // An index outside 0..size-1 is not acted on; instead, a message with the size and the
        // index goes to S.err.
        if( rowIndex >= 0 && rowIndex < rows().size() ) {
            rows().gett(rowIndex).actionPerformed( source );
        }
        else {
            S.err( StringUtils.concatAll( "Table row index is incorrect! rowsSize=", String.valueOf( rows().size() ), " index=", String.valueOf( rowIndex ) ) );
        }
    }
}
