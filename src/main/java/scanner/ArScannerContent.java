/*
 * List of ScannerContent definitions; indexOfNameAndScanType compares only name() and instrument()
 * and returns the first matching index, the same test ArScanner.scannerIndex applies to a
 * scanner's content.
 */
package scanner;

import utils.ArrayList;
import utils.ICriteria;
import utils.S;

public class ArScannerContent extends ArrayList{

	public ArScannerContent() {
	}

	public ArScannerContent(int capacityIncrement) {
		super(capacityIncrement);
	}

	public ScannerContent gett(int idx) {
		return (ScannerContent)elementAt(idx);
	}

	public int indexOfNameAndScanType( final String name, final String instrType ) {
		return indexOf( new ICriteria() {
			public boolean accept(Object obj) {
				ScannerContent scannerContent = (ScannerContent)obj;
				return S.equals( name, scannerContent.name() ) && S.equals( instrType, scannerContent.instrument() );
			}
		} );
	}

}
