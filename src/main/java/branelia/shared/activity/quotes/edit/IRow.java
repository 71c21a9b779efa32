/*
 * Deletable table row that also exposes a string key identifying it.
 */
package branelia.shared.activity.quotes.edit;

import branelia.shared.ui.table.DeleteButtonColumn;

public interface IRow extends DeleteButtonColumn.IDeletableRow{
	String getKey();
}
