/*
 * Pairs a scan definition with its instrument and caches a display label built from them.
 */
package scanner;

import utils.S;

public class Scanner {
	private String m_text;
	private final ScannerContent m_scannerContent;
	private final ScannerInstrument m_instrument;

	public ScannerContent scannerContent() {
		return m_scannerContent;
	}

	public String text() {
		return m_text;
	}

	public ScannerInstrument instrument() {
		return m_instrument;
	}

	public Scanner(ScannerContent scannerContent, ScannerInstrument instrument) {
		m_scannerContent = scannerContent;
		m_instrument = instrument;
		updateText();
	}
	
	/**
	 * Label is the name, or the scan type when S.isNotNull rejects the name, then " - " and the
	 * instrument text: scan type X with text Stocks gives "X - Stocks". Call again after either
	 * changes.
	 */
	public void updateText() {
		m_text = new StringBuilder()
			.append(S.isNotNull(m_scannerContent.name() )? m_scannerContent.name(): m_scannerContent.scanType() )
			.append(" - ")
			.append( m_instrument.text() )
			.toString();
	}

}
