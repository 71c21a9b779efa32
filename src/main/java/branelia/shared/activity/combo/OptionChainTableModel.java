/*
 * Table model whose empty state shows the localized "no items to display" string.
 */
package branelia.shared.activity.combo;

import branelia.shared.R;
import branelia.shared.i18n.L;
import branelia.shared.ui.table.BaseTableModel;

public class OptionChainTableModel extends BaseTableModel {
	public OptionChainTableModel() {
		super( null);
	}

	@Override
	public String noDataString() {
		return L.getString(R.string.NO_ITEMS_TO_DISPLAY);
	}
}
