/*
 * Maps platform-neutral string keys from CL to Android string resource ids and turns them into
 * localized text through L. A static table, built once when the class is initialized, holds every
 * key-to-id pair. get looks the key up and, when it is found, asks L for that resource string.
 * L.initInstance therefore has to run before get can return real text. A key with no entry gives
 * null.
 */
package branelia.shared.i18n;

import java.util.HashMap;
import java.util.Map;

import lang.CL;
import lang.IPlatformLang;

import branelia.shared.R;

/**
 * Implements the IPlatformLang lookup so shared code can ask for text by CL key. An instance holds
 * no state of its own; all entries live in the static table.
 */
public final class APlatformLang implements IPlatformLang {
	/**
	 * The key is a CL string constant and the value is an R.string resource id. The map is written
	 * only inside the static initializer and only read afterwards by get, so its contents stay
	 * fixed. If two CL constants held the same string, the later put would replace the earlier id.
	 */
	private static final Map<String, Integer> s_map = new HashMap<>();
	static {
		s_map.put( CL.BALANCES, R.string.BALANCES );
		s_map.put( CL.CLICK_TO_CREATE_SCANNER, R.string.CLICK_TO_CREATE_SCANNER );
		s_map.put( CL.FUNDS, R.string.FUNDS );
		// Key and resource names need not match. CL.LOADING resolves to R.string.LOADING_, while
		// CL.LOADING_DOTTED resolves to R.string.LOADING. Check the right-hand id when adding or
		// changing an entry.
		s_map.put( CL.LOADING, R.string.LOADING_ );
		s_map.put( CL.LOADING_DOTTED, R.string.LOADING );
		s_map.put( CL.MARGINS, R.string.MARGINS );
		s_map.put( CL.MKT_VALUE, R.string.MKT_VALUE );
		s_map.put( CL.SCANNER_NAME, R.string.SCANNER_NAME );
		s_map.put( CL.UNKNOWN, R.string.UNKNOWN );
		s_map.put( CL.NO_DATA, R.string.NO_DATA );
		s_map.put( CL.SORT_BY, R.string.SORT_BY );
		s_map.put( CL.ANY_WATERMARK, R.string.ANY_WATERMARK );
		s_map.put( CL.PRICE, R.string.PRICE );
		s_map.put( CL.PRICE_ALERT, R.string.PRICE_ALERT );
		s_map.put( CL.TRADE, R.string.TRADE );
		s_map.put( CL.TRADE_ALERT, R.string.TRADE_ALERT );
		s_map.put( CL.MARGIN_CUSHION, R.string.MARGIN_CUSHION );
		s_map.put( CL.MARGIN, R.string.MARGIN );
		s_map.put( CL.UNKNOWN_CONDITION, R.string.UNKNOWN_CONDITION );
		s_map.put( CL.TIME_CONDITION, R.string.TIME_CONDITION );
		s_map.put( CL.VOLUME_CONDITION, R.string.VOLUME_CONDITION );
		s_map.put( CL.PERCENT_CHANGE, R.string.PERCENT_CHANGE );
		s_map.put( CL.TRADING_ACCOUNT, R.string.TRADING_ACCOUNT );
		s_map.put( CL.TWS_ACCOUNT, R.string.TWS_ACCOUNT );
		s_map.put( CL.SYMBOL, R.string.SYMBOL );
		s_map.put( CL.PnL, R.string.PnL );
		s_map.put( CL.ASSET_CLASS, R.string.ASSET_CLASS );
		s_map.put( CL.DATA_PROCESSING_FAILURE, R.string.DATA_PROCESSING_FAILURE );
		// Here the key and resource names differ entirely: a lookup of CL.SEARCH_FOR_SYMBOL
		// returns the SEARCH_QUOTE text.
		s_map.put( CL.SEARCH_FOR_SYMBOL, R.string.SEARCH_QUOTE );
		s_map.put( CL.HALTED, R.string.HALTED );
		s_map.put( CL.COST, R.string.COST );
		s_map.put( CL.MV, R.string.MV );
		s_map.put( CL.UNRL_PNL, R.string.UNRL_PNL );
		s_map.put( CL.CONNECTING, R.string.CONNECTING_ );
		s_map.put( CL.SERVER, R.string.SERVER_ );
		s_map.put( CL.ATTEMPT, R.string.ATTEMPT );
		s_map.put( CL.CONNECTING_SECONDS, R.string.CONNECTING_SECONDS );
		s_map.put( CL.NEXT_RECONNECT_IN, R.string.NEXT_RECONNECT_IN_ );
		s_map.put( CL.COMBO, R.string.COMBO );
		s_map.put( CL.OPTION_CHAIN_COMBO_BUILDER, R.string.OPTION_CHAIN_COMBO_BUILDER );
		s_map.put( CL.STRUCTURED_PRODUCT, R.string.STRUCTURED_PRODUCT );
		s_map.put( CL.COMBO_LEGS, R.string.COMBO_LEGS );
		s_map.put( CL.STK, R.string.STK );
		s_map.put( CL.BUY, R.string.BUY );
		s_map.put( CL.SELL, R.string.SELL );
		s_map.put( CL.TOO_MANY_CONTRACTS, R.string.TOO_MANY_CONTRACTS );
		s_map.put( CL.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED, R.string.MAXIMUM_NUMBER_OF_PAGES_EXCEEDED );
		s_map.put( CL.BAR, R.string.BAR );
		s_map.put( CL.LINE, R.string.LINE );
		s_map.put( CL.CANDLE, R.string.CANDLE );
		s_map.put( CL.EXPRESS_LOGIN_TITLE_ACTIVE, R.string.EXPRESS_LOGIN_TITLE_ACTIVE );
		s_map.put( CL.EXPRESS_LOGIN_TITLE_NOT_ACTIVE, R.string.EXPRESS_LOGIN_TITLE_NOT_ACTIVE );
		s_map.put( CL.EXPRESS_LOGIN_BODY_ACTIVE, R.string.EXPRESS_LOGIN_BODY_ACTIVE );
		s_map.put( CL.EXPRESS_LOGIN_BODY_NOT_ACTIVE, R.string.EXPRESS_LOGIN_BODY_NOT_ACTIVE );
		s_map.put( CL.EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD, R.string.EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD );
		s_map.put( CL.NO_THANKS, R.string.NO_THANKS );
		s_map.put( CL.LAUNCH_ACCOUNT_MANAGEMENT, R.string.LAUNCH_ACCOUNT_MANAGEMENT );
		s_map.put( CL.ACTIVATE, R.string.ACTIVATE );
		s_map.put( CL.TRADING_LOGIN, R.string.TRADING_LOGIN );
		s_map.put( CL.EXPRESS_LOGIN_ACTIVE, R.string.EXPRESS_LOGIN_ACTIVE );
		s_map.put( CL.ACTIVATING_EXPRESS_LOGIN, R.string.ACTIVATING_EXPRESS_LOGIN );
		s_map.put( CL.EXPRESS_LOGIN_FAILED, R.string.EXPRESS_LOGIN_FAILED );
		s_map.put( CL.CONNECTION_LOST, R.string.CONNECTION_LOST );
		s_map.put( CL.INVALID_QUANTITY, R.string.INVALID_QUANTITY );
		s_map.put( CL.ANY_TRADE_AUTOALERT, R.string.ANY_TRADE_AUTOALERT );
		s_map.put( CL.OR, R.string.OR );
		s_map.put( CL.AND, R.string.AND );
		s_map.put( CL.ANY, R.string.ANY );
		s_map.put( CL.DEFAULT, R.string.DEFAULT );
		s_map.put( CL.DOUBLE_BID_ASK, R.string.DOUBLE_BID_ASK );
		s_map.put( CL.LAST, R.string.LAST );
		s_map.put( CL.DOUBLE_LAST, R.string.DOUBLE_LAST );
		s_map.put( CL.BID_ASK, R.string.BID_ASK );
		s_map.put( CL.LAST_OR_BID_ASK, R.string.LAST_OR_BID_ASK );
		s_map.put( CL.MID_POINT, R.string.MID_POINT );
		s_map.put( CL.INCORRECT_SECURITY_CODE, R.string.INCORRECT_SECURITY_CODE );
		s_map.put( CL.SECURE_CODE_CARD_HAS_EXPIRED, R.string.SECURE_CODE_CARD_HAS_EXPIRED );
		s_map.put( CL.CONNECTION_ERROR_MSG, R.string.CONNECTION_ERROR_MSG );
		s_map.put( CL.NO_COVERAGE_MSG, R.string.NO_COVERAGE_MSG );
		s_map.put( CL.CALL, R.string.CALL );
		s_map.put( CL.PUT, R.string.PUT );
		s_map.put( CL.REALTIME, R.string.REALTIME );
		s_map.put( CL.DELAYED, R.string.DELAYED );
		s_map.put( CL.FAUX_DATA, R.string.FAUX_DATA );
		s_map.put( CL.FROZEN, R.string.FROZEN );
		s_map.put( CL.FAILED_BY_TIMEOUT, R.string.FAILED_BY_TIMEOUT );
		s_map.put( CL.BUY_, R.string.BUY_ );
		s_map.put( CL.SELL_, R.string.SELL_ );
		s_map.put( CL.CANCEL_ORDER_AT_PRICE, R.string.CANCEL_ORDER_AT_PRICE );
		// The key spelled INVALID_USR_OR_PWD maps to the resource spelled INVALID_USER_OR_PWD.
		s_map.put( CL.INVALID_USR_OR_PWD, R.string.INVALID_USER_OR_PWD );
		s_map.put( CL.AUTH_ERROR, R.string.AUTH_ERROR );
		s_map.put( CL.DISCONNECTED_BY_CONCURRENT, R.string.DISCONNECTED_BY_CONCURRENT );
		s_map.put( CL.UNKNOWN_ERROR, R.string.UNKNOWN_ERROR );
		s_map.put( CL.NSE_USER_REQUIRES_SSL, R.string.NSE_USER_REQUIRES_SSL );
		s_map.put( CL.STOCK, R.string.STOCK );
		s_map.put( CL.FUTURES, R.string.FUTURES );
		s_map.put( CL.OPTIONS, R.string.OPTIONS );
		s_map.put( CL.INDEX, R.string.INDEX );
		s_map.put( CL.FUTURES_OPTIONS, R.string.FUTURES_OPTIONS );
		s_map.put( CL.WARRANT, R.string.WARRANT );
		s_map.put( CL.FOREX, R.string.FOREX );
		s_map.put( CL.DAY, R.string.DAY );
		// From here on, short CL keys map to resources with longer names, for example CL.GTC to
		// R.string.GOOD_TILL_CANCEL and CL.OPG to R.string.AT_THE_OPENING.
		s_map.put( CL.GTC, R.string.GOOD_TILL_CANCEL );
		s_map.put( CL.GTD, R.string.GOOD_TILL_DATE );
		s_map.put( CL.OPG, R.string.AT_THE_OPENING );
		s_map.put( CL.IOC, R.string.IMMEDIATE_OR_CANCEL );
		s_map.put( CL.DTC, R.string.DAY_TILL_CANCEL );
		s_map.put( CL.GTX, R.string.GOOD_TILL_CROSSING );
		s_map.put( CL.FOK, R.string.FILL_OR_KILL );
		s_map.put( CL.AUC, R.string.AUCTION );
		s_map.put( CL.TRAILING, R.string.TRAILING );
		s_map.put( CL.STOP_LIMIT, R.string.STOP_LIMIT );
		s_map.put( CL.STOP, R.string.STOP );
		s_map.put( CL.RELATIVE, R.string.RELATIVE );
		s_map.put( CL.MARKET, R.string.MARKET );
		s_map.put( CL.LIMIT, R.string.LIMIT );
		s_map.put( CL.MARKET_ON_CLOSE, R.string.MARKET_ON_CLOSE );
		// The resource name drops the underscores that the key keeps.
		s_map.put( CL.LIMIT_ON_CLOSE, R.string.LIMITONCLOSE );
		s_map.put( CL.MARKET_IF_TOUCHED, R.string.MARKET_IF_TOUCHED );
		s_map.put( CL.LIMIT_IF_TOUCHED, R.string.LIMIT_IF_TOUCHED );
		s_map.put( CL.MARKET_PROTECT, R.string.MARKET_PROTECT );
		s_map.put( CL.STOP_PROTECTION, R.string.STOP_PROTECTION );
		s_map.put( CL.TRAIL_LIMIT, R.string.TRAIL_LIMIT );
		s_map.put( CL.TRAIL, R.string.TRAIL );
		s_map.put( CL.DELTA, R.string.DELTA );
		s_map.put( CL.GAMMA, R.string.GAMMA );
		s_map.put( CL.VEGA, R.string.VEGA );
		s_map.put( CL.THETA, R.string.THETA );
		s_map.put( CL.RHO, R.string.RHO );
	}
	
	/**
	 * Returns null when the key has no entry, without touching resources. Otherwise the text comes
	 * from L.getString(int), which returns an empty string or throws IllegalStateException if
	 * L.initInstance has not run, depending on correctStartUp(). Example: get(CL.BUY) finds
	 * R.string.BUY and returns that resource's text.
	 */
	@Override
	public String get(String key) {
		Integer stringId = s_map.get( key);
		// Unboxing happens only after the null check, so a missing key cannot cause a
		// NullPointerException here.
		return stringId == null ? null : L.getString( stringId.intValue());
	}
}
