/*
 * Callbacks the portfolio logic needs from its view: UI thread dispatch, row creation and the
 * backing table model.
 */
package amc.datamodel.portfolio;

import amc.table.BaseRowTableModel;

import portfolio.Position;

public interface IPortfolioTableModel {
	void runInUIThread(Runnable r);
	
	PortfolioBaseRow createPortfolioRow(Position position);
	
	BaseRowTableModel tableModel();
}
