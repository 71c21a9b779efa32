/*
 * Instrument type whose code is the type and whose text is its label, plus the scan types, filter
 * types and exchange types offered for it; those three lists stay null until populate sets all of
 * them together.
 */
package scanner;

public class ScannerInstrument extends CodeText{

	public static final String EXCHANGE_TYPE_ALL = "All";
	private ArDeliverable m_exchangeTypes;
	private ArFilterType m_filterTypes;
	private ArCodeText m_scanTypes;

	public ScannerInstrument( String code) {
		super(code);
	}

	public ArCodeText scanTypes() {
		return m_scanTypes;
	}

	public ArFilterType filterTypes() {
		return m_filterTypes;
	}

	public ArDeliverable exchangeTypes() {
		return m_exchangeTypes;
	}
	
	public void populate(ArCodeText scanTypes, ArFilterType filterTypes, ArDeliverable exchangeTypes) {
		m_scanTypes = scanTypes;
		m_filterTypes = filterTypes;
		m_exchangeTypes = exchangeTypes;
	}

}
