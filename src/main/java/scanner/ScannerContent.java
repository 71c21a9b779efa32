/*
 * Holds one scan definition: name, instrument type, scan type, exchange type and filter list. The
 * instrument type is fixed at construction, and every other field has a setter. The one-argument
 * constructor starts a definition with no name or scan type, exchange type
 * ScannerInstrument.EXCHANGE_TYPE_ALL and a new empty filter list.
 */
package scanner;

public class ScannerContent {
	private String m_name;
	private final String m_instrument;
	private String m_scanType;
	private String m_exchangeType;
	private ArCodeText m_filters;

	public String instrument() {
		return m_instrument;
	}

	public String scanType() {
		return m_scanType;
	}

	public String name() {
		return m_name;
	}

	public String exchangeType() {
		return m_exchangeType;
	}

	public ArCodeText filters() {
		return m_filters;
	}

	public void name(String name) {
		m_name = name;
	}

	public void scanType(String scanType) {
		m_scanType = scanType;
	}

	public void exchangeType(String exchangeType) {
		m_exchangeType = exchangeType;
	}

	public void filters(ArCodeText filters) {
		m_filters = filters;
	}

	public ScannerContent(String instrumentType) {
		this(null, instrumentType, null, ScannerInstrument.EXCHANGE_TYPE_ALL, new ArCodeText());
	}

	public ScannerContent(String name, String instrument, String scanType, String exchangeType, ArCodeText filters) {
		m_name = name;
		m_instrument = instrument;
		m_scanType = scanType;
		m_exchangeType = exchangeType;
		m_filters = filters;
	}

}
