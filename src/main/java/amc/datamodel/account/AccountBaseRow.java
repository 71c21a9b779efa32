/*
 * Table row pairing an account attribute name with its value. Both strings are fixed at
 * construction.
 */
package amc.datamodel.account;

import amc.table.NonActionableTableRow;

public class AccountBaseRow extends NonActionableTableRow {
	private final String  m_rowName;
	private final String m_value;
	
	public String rowName()   { return m_rowName; }
	public String value()     { return m_value; }
	
	public AccountBaseRow( String rowName, String value) {
		this.m_rowName = rowName;
		this.m_value = value;
	}
}
