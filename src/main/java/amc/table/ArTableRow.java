/*
 * List of table rows; gett casts the element at an index to BaseTableRow.
 */
package amc.table;

import utils.ArrayList;

public class ArTableRow extends ArrayList {

    public ArTableRow (int initialCapacity) {
        super( initialCapacity);
    }

    public ArTableRow () {
        this( 0 );
    }

    public BaseTableRow gett(int index ) { return (BaseTableRow)elementAt( index ); }
}
