/*
 * List of Scanner objects; scannerIndex returns the index of the first scanner whose content has
 * both the given name and instrument type, and the scan type plays no part in the match.
 */
package scanner;

import utils.ArrayList;
import utils.ICriteria;
import utils.S;

public class ArScanner extends ArrayList{

	public ArScanner() {
	}

	public ArScanner(int capacityIncrement) {
		super(capacityIncrement);
	}

	public Scanner gett(int index) {
		return (Scanner)elementAt(index);
	}

	public int scannerIndex(final String name, final String instrumentType) {
		return indexOf( new ICriteria() {
			public boolean accept(Object obj) {
				Scanner scanner = (Scanner)obj;
				ScannerContent scannerContent = scanner.scannerContent();
				return S.equals(name, scannerContent.name()) && S.equals( instrumentType, scannerContent.instrument() );
			}
		});
	}

}
