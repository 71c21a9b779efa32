package amc.datamodel.account;

import amc.table.AbstractRowsHolder;
import amc.table.BaseRowTableModel;

/**
 * Host of the account table; AccountDataLogic posts every table change through runInUIThread.
 */
public interface IAccountTableModel {
	void runInUIThread(Runnable task);

	AbstractRowsHolder holder();

	BaseRowTableModel tableModel();

	void showAccountRequestFailed(String errorText);
}
