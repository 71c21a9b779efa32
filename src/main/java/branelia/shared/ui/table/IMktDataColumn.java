/*
 * Gives the market data field flag a column needs; Layout ORs these across all columns.
 */
package branelia.shared.ui.table;

public interface IMktDataColumn {
	long getMktDataField();
	
}
