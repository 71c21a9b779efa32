/*
 * Adds a viewport check and notifications for the expanded row key being deleted or restored.
 */
package amc.datamodel.portfolio;

public interface IZalbevioTableModel extends IPortfolioTableModel {
	void forceViewportCheck();
	
	void fireExpandedKeyDeleted();

	void fireRestoreExpadedRow(String expandedKey, int expandedRowLevel);
}
