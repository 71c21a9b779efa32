/*
 * Holds one AlraFen order preset as an indexed config map, read and written through typed
 * accessors. It also loads and saves the whole preset list in the app config. The two-argument
 * constructor fills a new preset with defaults from a security type and order rules. The string
 * constructor parses an encoded entry, so the getters return whatever the stored text holds. The
 * load and store methods are a round trip: store encodes each entry and appends "|" after it, and
 * load splits the stored string on "|" and parses each token.
 */
package branelia.shared.activity.alrafen;

import contract.SecType;

import java.util.ArrayList;

import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import branelia.shared.persistent.Config;

import utils.StringTokenizer;

/**
 * One saved AlraFen order preset, encoded as ";"-separated fields keyed by the indices below.
 * The whole list is stored in Config as "|"-joined entries.
 */
public class AlraFenEntryConfig implements IEncodable {
	private static final class EntryConfig extends AbstractConfigMap {		
		private EntryConfig() {
		}
		private EntryConfig(String data) {
			super( data);
		}
		/**
		 * Fields inside one entry are split on ";", which differs from "|" between entries, so an
		 * entry's encoding must not contain "|" or it would be split on load.
		 */
		@Override protected String fieldSeparator() { return BTC_FIELD_SEPARATOR; }
	}

	private final AbstractConfigMap m_data;  
	
	private static final int SEC_TYPE = 1;
	private static final int QUANTITY = 2;
	private static final int TARGET_OFFSET = 3;
	private static final int STOP_OFFSET = 4;
	private static final int STOP_TYPE = 5;
	private static final int STOP_LIMIT_OFFSET = 6;
	private static final int IS_COMPLEX = 7;
	private static final int CONFIRM = 8;

	public String secType() { return m_data.getStr( SEC_TYPE); }
	public int quantity() { return m_data.getInt( QUANTITY); }
	public double targetOffset() { return m_data.getDouble( TARGET_OFFSET); }
	public double stopOffset() { return m_data.getDouble( STOP_OFFSET); }
	public double stopLimitOffset() { return m_data.getDouble( STOP_LIMIT_OFFSET); }
	public String stopType() { return m_data.getStr( STOP_TYPE); }
	public boolean isComplex() { return m_data.getBool( IS_COMPLEX); }
	public boolean confirm() { return m_data.getBool( CONFIRM); }

	/**
	 * Setters store the text as given; nothing here checks that it holds a number.
	 */
	public void quantity( String v) { m_data.put( QUANTITY, v); }
	public void targetOffset( String v) { m_data.put( TARGET_OFFSET, v); }
	public void stopOffset( String v) { m_data.put( STOP_OFFSET, v); }
	public void stopLimitOffset( String v ) { m_data.put( STOP_LIMIT_OFFSET, v); }
	public void stopType( String key) { m_data.put( STOP_TYPE, key); }
	public void isComplex( boolean v) { m_data.put( IS_COMPLEX, v); }
	public void confirm( boolean v) { m_data.put( CONFIRM, v); }
	
    public AlraFenEntryConfig( String data) { m_data = new EntryConfig( data); }
	
	public AlraFenEntryConfig( SecType type, OrderRulesResponse rules) {
		m_data = new EntryConfig();
		
		m_data.put( SEC_TYPE, type.key() );
		// Quantity starts at the rules' order size. Target and stop offsets start at 1.0 and the
		// stop limit offset at 0.0.
		m_data.put( QUANTITY, rules.orderSize().toString() );
		m_data.put( TARGET_OFFSET, "1.0" );
		m_data.put( STOP_OFFSET, "1.0" );
		m_data.put( STOP_TYPE, OrderTypeToken.STOP.key() );
		m_data.put( STOP_LIMIT_OFFSET, "0.0" );
		m_data.put( IS_COMPLEX, false);
		m_data.put( CONFIRM, true);
	}

	@Override public String encode() { return m_data.encode(); }

	private static final String BTC_FIELD_SEPARATOR = ";";
	private static final String ENTRY_SEPARAROR = "|";

	public static ArrayList<AlraFenEntryConfig> getAlraFenConfigData() {
		ArrayList<AlraFenEntryConfig> ret = new ArrayList<AlraFenEntryConfig>();
		String data = Config.INSTANCE.alraFenOrderParams();		
		// A missing config value yields an empty list rather than null.
		if (data != null) {
			StringTokenizer st = new StringTokenizer(data, ENTRY_SEPARAROR);
			while(st.hasMoreTokens()){
				ret.add(new AlraFenEntryConfig( st.nextToken() ));
			}
		}
		return ret;
	}

	public static void storeAlraFenConfigData(ArrayList<AlraFenEntryConfig> data){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < data.size(); i++){
			// Each entry is followed by "|", so two presets encode as "a|b|".
			sb.append(data.get(i).encode()).append(ENTRY_SEPARAROR);
		}
		Config.INSTANCE.alraFenOrderParams(sb.toString());
	}
}
