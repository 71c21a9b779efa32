/*
 * Resolves UI text from string keys. Each public constant both holds its key and registers it in
 * s_keys during class initialization. get looks a key up in the platform source when one is set,
 * and otherwise in the built-in language map. applyWhiteLabeledTags swaps substrings for values
 * from a map chosen once by Control.whiteLabeled(), and unite fills "%s" placeholders in order.
 * Calling initPlatformLang moves get from the built-in map to the platform source, and verify then
 * checks every registered key against that source.
 */
package lang;

import control.Control;

import java.util.Enumeration;

import messages.FixConstants;

import persistent.AbstractConfigMap;

import utils.ArString;
import utils.S;
import utils.StringUtils;

/**
 * All state is static, so one platform source and one fallback map serve every caller in the
 * process.
 */
public class CL {

	/**
	 * unite is the only method that fills this token.
	 */
	private static final String PLACEHOLDER = "%s";

    /**
     * Set only through initPlatformLang. When it is non-null, get consults it first and verify
     * checks keys against it.
     */
    private static IPlatformLang s_platformLang;
	/**
	 * Must be declared above the first addKey constant. Static fields initialize in textual order,
	 * so a later declaration would leave this null when addKey runs and class initialization would
	 * fail.
	 */
	private static final ArString s_keys = new ArString();

    /**
     * Returns the key unchanged, so each constant's value is the lookup key itself. Registration
     * order follows declaration order.
     */
    private static String addKey(String key) {
        s_keys.addString( key);
        return key;
    }

	//toolbar and menu
	public static final String BALANCES = addKey( "BALANCES");
	public static final String CLICK_TO_CREATE_SCANNER = addKey( "CLICK_TO_CREATE_SCANNER");
	public static final String FUNDS = addKey( "FUNDS");
	
	public static final String LOADING = addKey( "LOADING");
	public static final String LOADING_DOTTED = addKey( "LOADING_DOTTED");

	
	public static final String MARGINS = addKey( "MARGINS");
	public static final String MKT_VALUE = addKey( "MKT_VALUE");
	public static final String SCANNER_NAME = addKey( "SCANNER_NAME");
	public static final String UNKNOWN = addKey( "UNKNOWN");

	public static final String UNKNOWN_ERROR = addKey( "UNKNOWN_ERROR");
	public static final String NO_DATA = addKey( "NO_DATA");
	public static final String ANY_WATERMARK = addKey( "ANY_WATERMARK");
	//alerts
	public static final String  PRICE                  = addKey( "PRICE");
	public static final String  PRICE_ALERT            = addKey( "PRICE_ALERT");
	public static final String  TRADE                  = addKey( "TRADE");
	public static final String  TRADE_ALERT            = addKey( "TRADE_ALERT");
	public static final String  MARGIN_CUSHION         = addKey( "MARGIN_CUSHION");
	public static final String  MARGIN                 = addKey( "MARGIN");
	public static final String  UNKNOWN_CONDITION      = addKey( "UNKNOWN_CONDITION");
	public static final String  TIME_CONDITION         = addKey( "TIME_CONDITION");
	public static final String  VOLUME_CONDITION       = addKey( "VOLUME_CONDITION");
	public static final String  PERCENT_CHANGE         = addKey( "PERCENT_CHANGE");
	public static final String	SYMBOL 					= addKey(   "SYMBOL");
	public static final String	PnL 					= addKey(   "PnL");
	public static final String 	ASSET_CLASS 			= addKey(	"ASSET_CLASS");
	//<Errors>
	public static final String DATA_PROCESSING_FAILURE    = addKey( "DATA_PROCESSING_ERROR");

	//<Scanner>
	public static final String SORT_BY                    = addKey( "SORT_BY");
	public static final String SEARCH_FOR_SYMBOL          = addKey( "SEARCH_FOR_SYMBOL");
	public static final String HALTED 					  = addKey( "HALTED");

	//</Scanner>
	//</Errors>

	//<Portfolio/>
	public static final String	COST							= addKey(	"COST");
	public static final String	MV								= addKey(	"MV");
	public static final String	UNRL_PNL						= addKey(	"UNRL_PNL");

	//<Startup window />
	public static final String		CONNECTING							= addKey(	"CONNECTING");
	public static final String		SERVER									= addKey(	"SERVER");
	public static final String		ATTEMPT									= addKey(	"ATTEMPT");
	public static final String		CONNECTING_SECONDS						= addKey(	"CONNECTING_SECONDS");
	public static final String		NEXT_RECONNECT_IN						= addKey(	"NEXT_RECONNECT_IN");
	public static final String		TRADING_ACCOUNT							= addKey(	"TRADING_ACCOUNT");
	public static final String		TWS_ACCOUNT								= addKey(	"TWS_ACCOUNT");

	/**
	 * Keys are the exact strings passed to addKey, including case, so these mixed-case keys must
	 * appear the same way in every language source.
	 */
	public static final String COMBO					 = addKey( "Combo");
	public static final String OPTION_CHAIN_COMBO_BUILDER= addKey( "Option_Chain_Combo_Builder");
	public static final String STRUCTURED_PRODUCT		 = addKey( "Structured_Product");

	public static final String COMBO_LEGS                = addKey(  "COMBO_LEGS");
	public static final String STK                       = addKey(  "STK");
	public static final String BUY                       = addKey(  "BUY");
	public static final String SELL                      = addKey(  "SELL");

	public static final String TOO_MANY_CONTRACTS        = addKey(  "TOO_MANY_CONTRACTS");
	public static final String MAXIMUM_NUMBER_OF_PAGES_EXCEEDED        = addKey(  "MAXIMUM_NUMBER_OF_PAGES_EXCEEDED");

	public static final String BAR						= addKey( "BAR");
	public static final String LINE						= addKey( "LINE");
	public static final String CANDLE					= addKey( "CANDLE");

	public static final String ACTIVATE    				       = addKey( "ACTIVATE");
	public static final String EXPRESS_LOGIN_TITLE_ACTIVE      = addKey( "EXPRESS_LOGIN_TITLE_ACTIVE");
	public static final String EXPRESS_LOGIN_TITLE_NOT_ACTIVE  = addKey( "EXPRESS_LOGIN_TITLE_NOT_ACTIVE");
	public static final String EXPRESS_LOGIN_BODY_ACTIVE       = addKey( "EXPRESS_LOGIN_BODY_ACTIVE");
	public static final String EXPRESS_LOGIN_BODY_NOT_ACTIVE   = addKey( "EXPRESS_LOGIN_BODY_NOT_ACTIVE");
	public static final String EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD = addKey("EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD");
	public static final String NO_THANKS                       = addKey( "NO_THANKS");
	public static final String LAUNCH_ACCOUNT_MANAGEMENT       = addKey( "LAUNCH_ACCOUNT_MANAGEMENT");
	public static final String TRADING_LOGIN                   = addKey( "TRADING_LOGIN");
	public static final String EXPRESS_LOGIN_ACTIVE            = addKey( "EXPRESS_LOGIN_ACTIVE");
	public static final String ACTIVATING_EXPRESS_LOGIN        = addKey( "ACTIVATING_EXPRESS_LOGIN");
	public static final String EXPRESS_LOGIN_FAILED			   = addKey( "EXPRESS_LOGIN_FAILED");
	public static final String CONNECTION_LOST				   = addKey( "CONNECTION_LOST");


	public static final String INVALID_QUANTITY                = addKey( "INVALID_QUANTITY");

	public static final String ANY_TRADE_AUTOALERT             = addKey( "ANY_TRADE_AUTOALERT");

	public static final String AND                             = addKey( "AND");
	public static final String OR                              = addKey( "OR");
	public static final String ANY                             = addKey( "ANY");

	public static final String DEFAULT                         = addKey( "DEFAULT");
	public static final String DOUBLE_BID_ASK                  = addKey( "DOUBLE_BID_ASK");
	public static final String LAST                            = addKey( "LAST");
	public static final String DOUBLE_LAST                     = addKey( "DOUBLE_LAST");
	public static final String BID_ASK                         = addKey( "BID_ASK");
	public static final String LAST_OR_BID_ASK                 = addKey( "LAST_OR_BID_ASK");
	public static final String MID_POINT                       = addKey( "MID_POINT");

	public static final String INCORRECT_SECURITY_CODE         = addKey( "INCORRECT_SECURITY_CODE");
	public static final String SECURE_CODE_CARD_HAS_EXPIRED    = addKey( "SECURE_CODE_CARD_HAS_EXPIRED");
	
	public static final String CONNECTION_ERROR_MSG = addKey( "CONNECTION_ERROR_MSG");
	public static final String NO_COVERAGE_MSG = addKey( "NO_COVERAGE_MSG");

    public static final String CALL = addKey("CALL");
    public static final String PUT = addKey("PUT");

	public static final String REALTIME = addKey("REALTIME");
	public static final String DELAYED = addKey("DELAYED");
	public static final String FAUX_DATA = addKey("FAUX_DATA");
	public static final String FROZEN = addKey("FROZEN");

	public static final String FAILED_BY_TIMEOUT = addKey("FAILED_BY_TIMEOUT");

	/**
	 * These keys differ from BUY and SELL only by the trailing underscore and resolve to separate
	 * translations.
	 */
	public static final String BUY_ = addKey("BUY_");
	public static final String SELL_ = addKey("SELL_");
	public static final String CANCEL_ORDER_AT_PRICE = addKey("CANCEL_ORDER_AT_PRICE");

    public static final String INVALID_USR_OR_PWD = addKey("INVALID_USR_OR_PWD");

    public static final String AUTH_ERROR = addKey("AUTH_ERROR");
    public static final String DISCONNECTED_BY_CONCURRENT = addKey("DISCONNECTED_BY_CONCURRENT");
	public static final String NSE_USER_REQUIRES_SSL = addKey("NSE_USER_REQUIRES_SSL");

	public static final String STOCK = addKey("STOCK");
	public static final String FUTURES = addKey("FUTURES");
	public static final String OPTIONS = addKey("OPTIONS");
	public static final String INDEX = addKey("INDEX");
	public static final String FUTURES_OPTIONS = addKey("FUTURES_OPTIONS");
	public static final String WARRANT = addKey("WARRANT");
	public static final String FOREX = addKey("FOREX");

	public static final String DAY = addKey("DAY");
	public static final String GTC = addKey("GTC");
	public static final String GTD = addKey("GTD");
	public static final String OPG = addKey("OPG");
	public static final String IOC = addKey("IOC");
	public static final String DTC = addKey("DTC");
	public static final String GTX = addKey("GTX");
	public static final String FOK = addKey("FOK");
	public static final String AUC = addKey("AUC");

	public static final String TRAILING = addKey("TRAILING");
	public static final String STOP_LIMIT = addKey("STOP_LIMIT");
	public static final String STOP = addKey("STOP");
	public static final String RELATIVE = addKey("RELATIVE");
	public static final String MARKET = addKey("MARKET");
	public static final String LIMIT = addKey("LIMIT");
	public static final String MARKET_ON_CLOSE = addKey("MARKET_ON_CLOSE");
	public static final String LIMIT_ON_CLOSE = addKey("LIMIT_ON_CLOSE");
	public static final String MARKET_IF_TOUCHED = addKey("MARKET_IF_TOUCHED");
	public static final String LIMIT_IF_TOUCHED = addKey("LIMIT_IF_TOUCHED");
	public static final String MARKET_PROTECT = addKey("MARKET_PROTECT");
	public static final String STOP_PROTECTION = addKey("STOP_PROTECTION");
	public static final String TRAIL_LIMIT = addKey("TRAIL_LIMIT");
	public static final String TRAIL = addKey("TRAIL");

	public static final String DELTA = addKey("DELTA");
	public static final String GAMMA = addKey("GAMMA");
	public static final String VEGA = addKey("VEGA");
	public static final String THETA = addKey("THETA");
	public static final String RHO = addKey("RHO");


	/**
	 * Not final because initPlatformLang clears it. From then on get has no fallback when the
	 * platform source lacks a key.
	 */
	private static AbstractConfigMap m_langMap = ClEng.langMap();

    /**
     * The white-label map is picked once at class initialization, so later changes to
     * Control.whiteLabeled() do not affect it.
     */
    private static final AbstractConfigMap m_whiteLabeledMap = Control.whiteLabeled() 
		? ClWhiteLabeledTws.langMap()
        : ClMobileTws.langMap();

	static char VALUE_SEPARATOR = '=';
	static String FIELD_SEPARATOR = FixConstants.FIELDSEPARATOR;

	/**
	 * Computed during class initialization. Calling initPlatformLang initializes CL first, so this
	 * value always comes from the built-in map and never from a platform source set later. In
	 * white-labeled mode a fixed product name is placed between the word and the trailing dots.
	 */
	public static final String LOADING_STRING =
			Control.whiteLabeled() ?
                StringUtils.concatAll( get( CL.LOADING), " ", "Acme Insight Studio", "...")
									: get( CL.LOADING ) + "...";


	/**
	 * Passing null leaves both sources null, after which get finds no translation for any key.
	 */
	public static void initPlatformLang( IPlatformLang platformLang) {
		s_platformLang = platformLang;
		m_langMap = null;
	}

    /**
     * The platform source wins when it has the key. Only when it is unset or returns null does the
     * built-in map get a turn, and each source that misses calls S.err with the key.
     */
    public static String get(String key) {
        String s = null;
        if ( s_platformLang != null) {
			s = s_platformLang.get( key);
			if ( s == null) {
				S.err( "no platform string translation for key='" + key + "'");
			}
        }
		if ( s == null && m_langMap != null) {
        	s = (String) m_langMap.get(key);
			
			if ( s == null) {
				S.err( "no string translation for key='" + key + "'");
			}
		}
        // The lookup result goes through S.notNull rather than being returned directly.
        return S.notNull( s);
    }

    /**
     * Replaces every occurrence of each non-empty parameter with its white-labeled value.
     * The search resumes after each inserted value, so text inside a replacement is not replaced again.
     */
    public static String applyWhiteLabeledTags(String text, String[] params) {
	    String newText = text;
		// Parameters are applied in array order to the text so far, so a later parameter can match
		// text produced by an earlier one's replacement. The search position resets to 0 for each
		// parameter.
		for (int i = 0; i < params.length; i++) {
			String stringParam = params[i];
			if (!S.isNull(stringParam)) {
				int index;
				int from = 0;
				while (-1 != (index = newText.indexOf(stringParam, from))) {
					String newStr = getWhiteLabeled(stringParam);
					// Stops when there is no replacement or the replacement equals the parameter.
					// Otherwise the text would only be replaced by itself. A missing key comes
					// back as an empty string, see getWhiteLabeled.
					if (S.isNull(newStr) || S.equals(newStr, stringParam)) {
						break;
					}
					newText = StringUtils.concatAll(
							newText.substring(0, index),
							newStr,
							newText.substring(index + stringParam.length())
					);
					// For example, text "A X B X" with parameter "X" mapped to "YY": the first
					// match at 2 gives "A YY B X" and sets the search start to 4, and the next
					// match at 7 gives "A YY B YY".
					from = index + newStr.length();
				}
			}
		}

		return newText;
    }

	// each non-null parameter fills the next placeholder in order
	public static String unite(String text, String[] params) {
		// Values that S.isNull accepts are skipped without using up a placeholder. unite("%s and
		// %s", {null, "b"}) gives "b and %s".
		String newText = text;
		for (int i = 0; i < params.length; i++) {
			String stringParam = params[i];
			if (!S.isNull(stringParam)) {
				// The search restarts from the start of the text each time, so a "%s" inside an
				// inserted value is filled by the next parameter. unite("%s-%s", {"x%s", "y"})
				// gives "xy-%s".
				int index = newText.indexOf(PLACEHOLDER);
				// Once no placeholder remains, the remaining parameters are ignored.
				if (-1 != index) {
					newText = StringUtils.concatAll(
							newText.substring(0, index),
							stringParam,
							newText.substring(index + PLACEHOLDER.length())
					);
				}
			}
		}

		return newText;
	}

    /**
     * A missing key returns "" instead of null, so callers can compare the result without a null
     * check.
     */
    public static String getWhiteLabeled(String key) {
		String s = (String) m_whiteLabeledMap.get( key);
		if ( s == null) {
			s = "";
		}
		return s;
    }

	// make sure that every entry in @s_keys has a resource
	public static void verify() {
		// only if a platform language source is set
		if ( s_platformLang != null) {

			// Walks the keys in registration order and reports each one the platform source lacks
			// through S.err. It throws nothing, so a missing resource never stops startup.
			Enumeration enumeration = s_keys.elements();
			while ( enumeration.hasMoreElements() ) {
				String key  = (String) enumeration.nextElement();
				String value = s_platformLang.get( key);
				if ( value == null) {
					S.err( "no resource for key '" + key + "' found in platform lang");
				}
			}
		}
	}



}
