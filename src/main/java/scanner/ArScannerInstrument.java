/*
 * ArCodeText of ScannerInstrument items, found by index or, through the inherited gett(String), by
 * instrument code.
 */
package scanner;

public class ArScannerInstrument extends ArCodeText{

	public ArScannerInstrument(int capacity) {
		super(capacity);
	}

	public ScannerInstrument getInstrument(int i) {
		return (ScannerInstrument)elementAt(i);
	}

}
