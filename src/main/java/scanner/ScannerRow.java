/*
 * Table row for a scanner; an auxiliary row shows the localized prompt for creating a scanner
 * instead of the scanner's label.
 */
package scanner;

import amc.table.NonActionableTableRow;

import lang.CL;

public class ScannerRow extends NonActionableTableRow{
	private final Scanner m_scanner;

	public Scanner scanner() {
		return m_scanner;
	}

	public ScannerRow(Scanner scanner) {
		m_scanner = scanner;
	}

    public String text()
    {
    	return auxiliary() ? CL.get( CL.CLICK_TO_CREATE_SCANNER): m_scanner.text();
    }
}
