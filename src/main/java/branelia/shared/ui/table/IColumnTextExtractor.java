/*
 * Returns the display string a column shows for one table row.
 */
package branelia.shared.ui.table;

import amc.table.BaseTableRow;

public interface IColumnTextExtractor {
	String getText( BaseTableRow row);
}
