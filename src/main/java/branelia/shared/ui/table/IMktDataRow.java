/*
 * Row data for market data tables: side, security type, names, descriptions, exchange, combo legs,
 * symbol and side color.
 */
package branelia.shared.ui.table;

public interface IMktDataRow {

	Character side();

	String secType();

	String companyName();

	String description4();

	String getDescription();

	String listingExchange();

	boolean containsComboLegs();

	String getSymbolOnlyString();

	int getSideColor();

}
