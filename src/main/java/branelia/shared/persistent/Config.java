/*
 * Keeps the app's settings in one shared Config object built on PreferencesWrapper. Each setting
 * has a key constant and usually a getter and setter pair that read and write through getBool,
 * getStr, getInt, getLong, put and remove, passing a default where one is given. Redirect hosts
 * are stored under one of three keys chosen from the client's user type. Reading a redirect host
 * gives null while the nearest-server switch is off, and clearing redirects removes all three
 * keys. SSL use needs both the stored flag and per-host support from SharedPersistentStorage.
 * init(Context) must run before INSTANCE is read.
 */
package branelia.shared.persistent;

import android.content.Context;

import connect.ConnectionLogic;

import branelia.shared.interfaces.IClient;

import zalbevio.ZalbeVioSorting;

import utils.S;

/**
 * The string value of each constant is what gets persisted, not the constant's name, so renaming a
 * constant leaves stored data reachable, but changing its string makes values saved under the old
 * text unreachable.
 */
public class Config extends PreferencesWrapper {
	public static final String DEBUG = "DEBUG";
	private static final String DEBUG_KEYS = "DEBUG_KEYS";
	@Deprecated
	public static final String CONNECTON_STATUS = "CONNECTON_STATUS";

	public static final String SAVE_USERNAME = "SAVE_USERNAME";
	public static final String TERMS_ACCEPTED = "TERMS_ACCEPTED";
	public static final String PAID_WAS_LOGGED = "PAID_WAS_LOGGED";
	public static final String INTRO_FIRST_TIME_USER = "INTRO_FIRST_TIME_USER";
	public static final String VERSION = "VERSION";
	public static final String BUILD_DATE = "BUILD_DATE";
	public static final String LAST_SPLASH_LOAD_TIME = "LAST_SPLASH_LOAD_TIME";
	public static final String LAST_LOADSCREEN_LOAD_TIME = "LAST_LOADSCREEN_LOAD_TIME";
	/**
	 * The constant name says RESET but the stored key text is "NEXT_SPLASH_SHOW_TIME"; existing
	 * saved values are found only by that text, so it has to stay as it is.
	 */
	public static final String NEXT_SPLASH_RESET_TIME = "NEXT_SPLASH_SHOW_TIME";
	public static final String SPLASH_SHOW_COUNT = "SPLASH_SHOW_COUNT";
	private static final String SHOW_COMPANY_NAME = "SHOW_COMPANY_NAME";
	public static final String SHOW_LAST_KNOWN_QUOTE = "SHOW_LAST_KNOWN_QUOTE";
	public static final String PUBLIC_NETWORK = "PUBLIC_NETWORK";
	public static final String FARM = "FARM";
	public static final String LAST_FARM = "LAST_FARM";
	public static final String QUOTES_PAGE_INDEX = "QUOTES_PAGE_INDEX";
	public static final String ADS_DISPLAY_HEIGHT = "ADS_DISPLAY_HEIGHT";
	public static final String ADS_DISPLAY_WIDTH = "ADS_DISPLAY_WIDTH";
	public static final String DISABLED_NET_CONFIG = "DISABLED_NET_CONFIG";
	public static final String LAST_SUCCESS_NET_CONFIG = "LAST_SUCCESS_NET_CONFIG";
	public static final String USE_NEAREST_SERVER = "USE_NEAREST_SERVER";

	public static final String OS_VERSION = "OS_VERSION";
	public static final String DEVICE_VER = "DEVICE_VER";
	public static final String BUILD_ID = "BUILD_ID";
	private static final String MAC = "MAC";
	private static final String UID = "UID";
	public static final String SCREEN_MIN_PIX_SIZE = "SCREEN_MIN_PIX_SIZE";

	public static final String SHOW_HELP_HINTS = "SHOW_HELP_HINTS";

	public static final String SHOW_CHART_PREVIEW = "SHOW_CHART_PREVIEW";
	public static final String LOG_COMMENT = "LOG_COMMENT";
	public static final String LOGFILE_NAME = "LOGFILE_NAME";
	public static final String LAUNCH_ACCOUNT_MANAGEMENT = "LAUNCH_ACCOUNT_MANAGEMENT";

	public static final String ROOT_ACTIVITY = "ROOT_ACTIVITY";
	public static final String PORFOLIO_SORTING = "PORFOLIO_SORTING";
	public static final String PORFOLIO_SORTING_ASCENDING = "PORFOLIO_SORTING_ASCENDING";
	public static final String PORTFOLIO_SHOW_ACCOUNT_DATA = "PORTFOLIO_SHOW_ACCOUNT_DATA";
	public static final String PORTFOLIO_SCREEN_MAX_HEIGHT = "PORTFOLIO_SCREEN_MAX_HEIGHT";
	private static final String LAST_PING_TIME = "LAST_PING_TIME";
	private static final String ALLOW_HOTBACKUP = "ALLOW_HOTBACKUP";
	private static final String READ_ONLY_ACCESS_AD_SHOWN = "READ_ONLY_ACCESS_AD_SHOWN";
	public static final String CHART_BAR_COUNT = "CHART_BAR_COUNT";
	public static final String COMBO_DIALOG_MAGNIFIED = "COMBO_DIALOG_MAGNIFIED";
	private static final String USER_SPECIFIC_WATCHLISTS = "USER_SPECIFIC_WATCHLISTS";
	private static final String MTA_CREATED = "MTA_CREATED";
	private static final String MTA_DELIVERY_CONFIRMED = "MTA_DELIVERY_CONFIRMED";
	private static final String MTA_NOT_CHECKED = "MTA_NOT_CHECKED";
	private static final String MTA_SHOWN = "MTA_SHOWN";
	private static final String NON_SSL_CONNECTION_ACCEPTED_BY_USER = "NON_SSL_CONNECTION_ACCEPTED_BY_USER";
	public static final String SHOW_FX_PRECISION = "SHOW_FX_PRECISION";

	public static final String SAVE_WATCHLISTS_TO_CLOUD = "SAVE_WATCHLISTS_TO_CLOUD";
	public static final String WATCHLIST_IMPORT_AND_SYNC = "WATCHLIST_IMPORT_AND_SYNC";
	public static final String USE_SSL = "USE_SSL";
    public static final String USE_SSL_STR = "USE_SSL_STR";
	public static final String SHOW_BULLETINS = "SHOW_BULLETINS";

	public static final String AUTO_EXIT = "AUTO_EXIT";
	public static final String BEEP_FORTRADE = "BEEP_FORTRADE";
	public static final String BOOK_TRADER_FONT = "BOOK_TRADER_FONT";
	public static final String BOOK_TRADER_ORDER_PARAMS = "BOOK_TRADER_ORDER_PARAMS";
	public static final String CHART_ANNOTATIONS = "CHART_ANNOTATIONS";
	public static final String CHART_BAR_SIZE = "CHART_BAR_SIZE";
	public static final String CHART_INDICATORS = "CHART_INDICATORS";
	public static final String CHART_ORTH = "CHART_ORTH";
	public static final String CHART_PERIOD = "CHART_PERIOD";
	public static final String CHART_STUDIES = "CHART_STUDIES";
	public static final String CHART_STUDY_CONFIG = "CHART_STUDY_CONFIG";
	public static final String CHART_TYPE = "CHART_TYPE";
	public static final String CHART_USER_STUDIES_CONFIG = "CHART_USER_STUDIES_CONFIG";
	public static final String CLEAR_MD_PERMISSIONS = "CLEAR_MD_PERMISSIONS";
	public static final String EMAIL = "EMAIL";
	public static final String EXTENDED_LOG = "EXTENDED_LOG";
	public static final String FIRST_CHART_STUDY_PRESELECTED = "FIRST_CHART_STUDY_PRESELECTED";
	public static final String FUTURE_ROLL = "FUTURE_ROLL";
	public static final String FX_PORTFOLIO = "FX_PORTFOLIO";
	public static final String INVOKE_DEBUG_KEY = "INVOKE_DEBUG_KEY";
	public static final String LANGUAGE = "LANGUAGE";
	public static final String LANGUAGE_ENABLED = "LANGUAGE_ENABLED";
	private static final String LAST_LOGIN_HOST = "LAST_LOGIN_HOST";
	private static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
	private static final String LAST_UPGRADE_STATE = "LAST_UPGRADE_STATE";
	public static final String LOGIN_ON_TOP = "LOGIN_ON_TOP";
	public static final String PDF_DELTA_NEUTRAL = "PDF_DELTA_NEUTRAL";
	public static final String PDF_INCLUDE_STOCK_LEG = "PDF_INCLUDE_STOCK_LEG";
	public static final String PDF_INTRO_SHOWN = "PDF_INTRO_SHOWN";
	public static final String PDF_MAX_LEGS = "PDF_MAX_LEGS";
	public static final String PDF_SHOW_INTRO = "PDF_SHOW_INTRO";
	/**
	 * Persisted under the short key "RO_USER", which differs from the constant name;
	 * readOnlyUser() and its setter both go through this constant.
	 */
	private static final String READ_ONLY_USER = "RO_USER";
	public static final String RESET_QUOTES = "RESET_QUOTES";
	public static final String RESET_SCANNERS = "RESET_SCANNERS";
	public static final String SCANNERS = "SCANNERS";
	public static final String SHOW_ALL_ORDERS = "SHOW_ALL_ORDERS";
	public static final String SUPPRESSED_MESSAGES = "SUPPRESSED_MESSAGES";
	public static final String SWITCHING_COLUMN_CONFIG = "SWITCHING_COLUMN_CONFIG";
	public static final String SYNC_COLUMNS_LAYOUT = "SYNC_COLUMNS_LAYOUT";
	public static final String TACTILE_TOUCH = "TACTILE_TOUCH";
	public static final String UPGRADE_REMINDER_TIME = "UPGRADE_REMINDER_TIME";
	public static final String UPLOAD_LOG = "UPLOAD_LOG";
	public static final String USERNAME = "USERNAME";

	public String mtaNotChecked() {return getStr( MTA_NOT_CHECKED);}
	public boolean initialMtaCreated() {return getBool( MTA_CREATED);}
	
	/**
	 * Reads the literal "EMAIL" instead of the EMAIL constant. Here and in every other accessor
	 * that spells its key as a literal, the literal and the constant must stay equal, or reads and
	 * writes will drift apart.
	 */
	public String email() { return getStr( "EMAIL");}
	
	/**
	 * Defaults to true, so hot backup counts as allowed until allowHotBackup(false) is stored.
	 */
	public boolean allowHotBackup() { return getBool( ALLOW_HOTBACKUP, true);}
	public boolean readOnlyAccessLoginAdShown() {return getBool( READ_ONLY_ACCESS_AD_SHOWN, false);}
	
	/**
	 * Returns 0 when no count has been stored, so callers can tell that no count was set.
	 */
	public int chartBarCount() { return getInt( CHART_BAR_COUNT, 0);}
	
	public boolean comboDialogMagnified() {return getBool( COMBO_DIALOG_MAGNIFIED, false);}

	public boolean useUserSpecificWatchlists() {return getBool( USER_SPECIFIC_WATCHLISTS, false);}

	public boolean debugKeys() {return getBool( DEBUG_KEYS);}
	public boolean mtaDeliveryConfirmed() {return getBool( MTA_DELIVERY_CONFIRMED);}

	public String scannersStr() {return getStr( "SCANNERS");}
	
	public String chartPeriod() {return getStr( "CHART_PERIOD");}
	public String barSize() {return getStr( "CHART_BAR_SIZE");}
	public String chartType() { return getStr( "CHART_TYPE");}
	
	public boolean chartAnnotations() {return getBool( "CHART_ANNOTATIONS");}
	public boolean chartStudies() {return getBool( "CHART_STUDIES");}
	public String chartStudyConfig() {return getStr( "CHART_STUDY_CONFIG");}
	public String chartUserStudiesConfig() {return getStr( "CHART_USER_STUDIES_CONFIG");}
	public boolean firstChartStudyPreselected() {return getBool( "FIRST_CHART_STUDY_PRESELECTED");}
	/**
	 * Indicators are on by default; only an explicitly stored false turns them off.
	 */
	public boolean chartIndicators() {return getBool( "CHART_INDICATORS", true);}
	public boolean chartORTH() { return getBool( "CHART_ORTH");}
	
	public boolean saveUsername() {return getBool( SAVE_USERNAME);}
	public boolean nonSSLConnectionAcceptedByUser() {return getBool( NON_SSL_CONNECTION_ACCEPTED_BY_USER, false);}
	public boolean beepForTrade() {return getBool( "BEEP_FORTRADE", true);}
	public boolean fxPortfolioEnabled() {return getBool( "FX_PORTFOLIO", true);}
	/**
	 * Kept as text, not as a number; with nothing stored it returns the string "20".
	 */
	public String autoExit() { return getStr( "AUTO_EXIT", "20");}
	
	public boolean paidWasLogged() { return getBool( PAID_WAS_LOGGED);}

	public long lastSplashLoadTime() { return getLong( LAST_SPLASH_LOAD_TIME);}
	public long lastLoadscreenLoadTime() { return getLong( LAST_LOADSCREEN_LOAD_TIME);}
	public long nextSplashResetTime() { return getLong( NEXT_SPLASH_RESET_TIME);}
	/**
	 * Default is 1, not 0, so a fresh install reads a count of one before splashShowCount(int) is
	 * ever called.
	 */
	public int splashShowCount() { return getInt( SPLASH_SHOW_COUNT, 1);}
	
	public boolean showHelpHints() { return getBool( SHOW_HELP_HINTS, true);}
	
	public String disabledNetConfig() {return getStr( DISABLED_NET_CONFIG);}
	public String lastSuccessNetConfig() {return getStr( LAST_SUCCESS_NET_CONFIG);}
	public String switchingColumnConfig() {return getStr( "SWITCHING_COLUMN_CONFIG");}
	
	/**
	 * Shares the BOOK_TRADER_FONT key with its setter alraFenFont(int); both spell it as a
	 * literal.
	 */
	public int alraFenFont() {return getInt( "BOOK_TRADER_FONT");}
	
	public boolean futureRoll() {return getBool( "FUTURE_ROLL", true);}
	public boolean showCompanyName() {return getBool( SHOW_COMPANY_NAME, false);}
	
	public boolean showLastKnownQuote() { return getBool( SHOW_LAST_KNOWN_QUOTE, true); }

	public boolean resetScanners() {return getBool( "RESET_SCANNERS");}
	public String alraFenOrderParams() { return getStr( "BOOK_TRADER_ORDER_PARAMS"); }
	public boolean loginOnTop() { return getBool( "LOGIN_ON_TOP");}
	public boolean extendedLog() { return getBool( "EXTENDED_LOG");}
	public boolean isDebug() { return getBool( DEBUG);}
	public boolean resetQuotes() { return getBool( "RESET_QUOTES", true);}
	public String username() {return getStr( "USERNAME");}
	public String deviceVer() {return getStr( DEVICE_VER);}
	public String osVer() {return getStr( OS_VERSION);}
	public String buildVer() {return getStr( BUILD_ID);}
	public String lastUpgradeState() {return getStr( LAST_UPGRADE_STATE);}

	public boolean introFirstTimeUser() {return getBool( INTRO_FIRST_TIME_USER);}
	public long upgradeReminderTime() {return getLong( "UPGRADE_REMINDER_TIME");}
	public String language() {return getStr( "LANGUAGE");}
	public boolean languageEnabled() {return getBool( "LANGUAGE_ENABLED", true);}
	/**
	 * Defaults to true, so the network counts as public until false is stored.
	 */
	public boolean isPublicNetwork() {return getBool( PUBLIC_NETWORK, true);}
	public String farm() {return getStr( FARM);}
	public String lastFarm() {return getStr( LAST_FARM);}
	public int quotePageIndex() {return getInt( QUOTES_PAGE_INDEX);}
	public int adsDisplayHeigt() {return getInt( ADS_DISPLAY_HEIGHT);}
	public int adsDisplayWidth() {return getInt( ADS_DISPLAY_WIDTH);} 
	public boolean termsAccepted() {return getBool( TERMS_ACCEPTED, false);} 
	public boolean showChartPreview() { return getBool( SHOW_CHART_PREVIEW, true); }
	/**
	 * Inverts USE_NEAREST_SERVER, whose default is true, so with nothing stored this returns false
	 * and redirect hosts are honoured. The setter disableRedirect(boolean) never writes
	 * USE_NEAREST_SERVER, so this value only changes through code that writes that key directly.
	 */
	public boolean disableRedirect() { return !getBool( USE_NEAREST_SERVER, true); }
	public long lastLoginTime() { return getLong( LAST_LOGIN_TIME); }
    public String lastLoginHost() { return getStr( LAST_LOGIN_HOST); }
	public String logComment() { return getStr( LOG_COMMENT); }
	public boolean showAllOrders() { return getBool( SHOW_ALL_ORDERS, false);}
	/**
	 * Reads the one-character code written by portfolioSorting(ZalbeVioSorting, boolean).
	 */
	public ZalbeVioSorting portfolioSorting() { return ZalbeVioSorting.sorting( getStr( PORFOLIO_SORTING));}
	public boolean portfolioSortingAscending() { return getBool( PORFOLIO_SORTING_ASCENDING, false);}
	public boolean portfolioShowAccountData() { return getBool( PORTFOLIO_SHOW_ACCOUNT_DATA, true);}
	/**
	 * Returns -1 when no height is stored, so an unset value stays distinct from a stored 0.
	 */
	public int portfolioScreenMaxHeight() { return getInt( PORTFOLIO_SCREEN_MAX_HEIGHT, -1);}
	public long lastPingTime() { return getLong( LAST_PING_TIME); }
	public String mac() { return getStr( MAC); }
	public String uid() { return getStr( UID); }
	public String readOnlyUser() { return getStr( READ_ONLY_USER); }
	
	public int screenMinPixSize() { return getInt( SCREEN_MIN_PIX_SIZE, 0); }
	
	public boolean mtaShown() { return getBool( MTA_SHOWN); }
	
	/**
	 * True only when the stored USE_SSL flag (default false) is on and conmanSSLSupport accepts
	 * this hostPort. Because && short-circuits, SharedPersistentStorage is consulted only when the
	 * flag is on. For example, flag true and the host not enabled gives false, and flag false
	 * gives false without any lookup.
	 */
	public boolean useSsl(final String hostPort) { 
		return getBool( USE_SSL, false) &&  conmanSSLSupport( hostPort) ; 
	}
	
	public boolean showFxPrecision() { return getBool( SHOW_FX_PRECISION, false); }
	
	public boolean syncColumnsLayout() { return getBool( "SYNC_COLUMNS_LAYOUT", true); }
	
	public boolean pdfDeltaNeutral() { return getBool( "PDF_DELTA_NEUTRAL", true); }
	public boolean pdfIncludeStockLeg(){ return getBool( "PDF_INCLUDE_STOCK_LEG", false); }
	/**
	 * The leg count is kept as a string, defaulting to "2".
	 */
	public String pdfMaxLegs() { return getStr( "PDF_MAX_LEGS", "2"); }
	/**
	 * Defaults to true, so the intro counts as shown unless false has been stored.
	 */
	public boolean pdfIntroShown() { return getBool( "PDF_INTRO_SHOWN", true); }
		
	/**
	 * Writes with put, unlike chartPeriod and barSize, which use putOrRemove. An empty or null
	 * list is therefore handed to put, not turned into a key removal.
	 */
	public void scannersStr(String scanners) {put( "SCANNERS", scanners); }
	/**
	 * Goes through putOrRemove, so a value that S.isNull flags deletes the key, and chartPeriod()
	 * then reads it as unset.
	 */
	public void chartPeriod(String s) {putOrRemove( "CHART_PERIOD", s); }
	public void barSize(String barSize) {putOrRemove( "CHART_BAR_SIZE", barSize); }
	public void chartType(String s) { put( "CHART_TYPE", s); }
	public void chartAnnotations(boolean b) {put( "CHART_ANNOTATIONS", b); }
	public void chartStudies(boolean b) { put( "CHART_STUDIES", b); }
	public void chartStudyConfig(String s) { put( "CHART_STUDY_CONFIG", s); }
	public void firstChartStudyPreselected(boolean b) { put( "FIRST_CHART_STUDY_PRESELECTED", b); }
	public void chartUserStudiesConfig(String s) { put( "CHART_USER_STUDIES_CONFIG", s); }
	public void chartIndicators(boolean b) { put( "CHART_INDICATORS", b); }
	public void chartORTH(boolean b) { put( "CHART_ORTH", b); }
	public void saveUsername(boolean b) {put( SAVE_USERNAME, b); }
	public void beepForTrade(boolean b) {put( "BEEP_FORTRADE", b); }
	public void fxPortfolioEnabled(boolean b) {put( "FX_PORTFOLIO", b); }
	public void paidWasLogged(boolean b) {put( PAID_WAS_LOGGED, b); }
	public void lastSplashLoadTime(long t) {put( LAST_SPLASH_LOAD_TIME, t); }
	public void lastLoadscreenLoadTime(long t) {put( LAST_LOADSCREEN_LOAD_TIME, t); }
	public void nextSplashResetTime(long t) {put( NEXT_SPLASH_RESET_TIME, t); }
	public void splashShowCount(int cnt) {put( SPLASH_SHOW_COUNT, cnt); }
	public void showHelpHints(boolean b) {put( SHOW_HELP_HINTS, b); }
	public void disabledNetConfig(String s) {put( DISABLED_NET_CONFIG, s); }
	public void lastSuccessNetConfig(String s) {put( LAST_SUCCESS_NET_CONFIG, s); }
	public void switchingColumnConfig(String s) {put( "SWITCHING_COLUMN_CONFIG", s); }
    public void email(String s) {put( "EMAIL", s); }
	public void alraFenFont(int i) {put( "BOOK_TRADER_FONT", i); }
	public void resetScanners(boolean b) {put( "RESET_SCANNERS", b); }
	public void alraFenOrderParams(String s) {put( "BOOK_TRADER_ORDER_PARAMS", s);} 
	public void loginOnTop(boolean b) {put( "LOGIN_ON_TOP", b); }
	public void futureRoll(boolean b) {put( "FUTURE_ROLL", b); }
	public void extendedLog(boolean b) {put( "EXTENDED_LOG", b); }
	public void isDebug(boolean b) {put( DEBUG, b); }
	public void resetQuotes(boolean b) { put( "RESET_QUOTES", b); }
	public void username(String s) {put( "USERNAME", s); }
	public void deviceVer(String s) {put( DEVICE_VER, s); }
	public void osVer(String s) {put( OS_VERSION, s);}
	public void buildVer(String s) {put( BUILD_ID, s);}
	public void introFirstTimeUser(boolean b) { put( INTRO_FIRST_TIME_USER, b); }
	public void upgradeReminderTime(long l) { put( "UPGRADE_REMINDER_TIME", l); }
	public void language(String s) { put( "LANGUAGE", s); }
	public void languageEnabled(boolean b) { put( "LANGUAGE_ENABLED", b); }
	public void isPublicNetwork(boolean b) { put( PUBLIC_NETWORK, b); }
	public void farm(String s) { put( FARM, s); }
	public void lastFarm(String s) { put( LAST_FARM, s); }
	public void quotePageIndex(int i) { put( QUOTES_PAGE_INDEX, i); }
	public void termsAccepted( boolean f) { put( TERMS_ACCEPTED, f); }
	public void showChartPreview( boolean f) { put( SHOW_CHART_PREVIEW, f); }
	public void adsDisplayHeigt(int h) { put( ADS_DISPLAY_HEIGHT, h); }
	public void adsDisplayWidth(int h) { put( ADS_DISPLAY_WIDTH, h); }
	/**
	 * VERSION and BUILD_DATE have setters only in this class; nothing here reads them back.
	 */
	public void version(String version) { put( VERSION, version); }
	public void buildDate(String s) { put( BUILD_DATE, s); }
	public void lastLoginTime(long t) { put( LAST_LOGIN_TIME, t); }
	public void lastLoginHost(String s) { put( LAST_LOGIN_HOST, s); }
	
	public void logFileName(String s) { put( LOGFILE_NAME, s); }

	/**
	 * Stores the sorting as its one-character code, so a code 'x' is saved as the string "x". The
	 * getter hands that string back to ZalbeVioSorting.sorting. The order and the direction are
	 * two separate keys.
	 */
	public void portfolioSorting(ZalbeVioSorting sorting, boolean ascending) {
        // String.valueOf-style wrapping of the single code char; the getter relies on this being
        // exactly one character long.
        put( PORFOLIO_SORTING, new String(new char[] { sorting.code() }) );
        put( PORFOLIO_SORTING_ASCENDING, ascending);
	}	
	public void portfolioShowAccountData(boolean f) { put( PORTFOLIO_SHOW_ACCOUNT_DATA, f); } 
	public void portfolioScreenMaxHeight(int f) { put( PORTFOLIO_SCREEN_MAX_HEIGHT, f); }
	public void showAllOrders(boolean b) {put( SHOW_ALL_ORDERS, b); }
	public void lastPingTime(long time) { put( LAST_PING_TIME, time); }
	public void allowHotBackup( boolean b) { put( ALLOW_HOTBACKUP, b); }
	public void readOnlyAccessLoginAdShown( boolean b) { put( READ_ONLY_ACCESS_AD_SHOWN, b); }
	public void mac( String s) { put( MAC, s); }
	public void uid( String s) { put( UID, s); }
	public void readOnlyUser( String s) { put( READ_ONLY_USER, s); }
	public void lastUpgradeState( String s) { put( LAST_UPGRADE_STATE, s); }
	
	public void screenMinPixSize(int width) { put( SCREEN_MIN_PIX_SIZE, width); }
	
	public void chartBarCount(int i) { put( CHART_BAR_COUNT, i); }
	
	public void comboDialogMagnified(boolean b) { put( COMBO_DIALOG_MAGNIFIED, b); }

	/**
	 * Only ever writes true. Nothing in this class stores false, so once called,
	 * useUserSpecificWatchlists() stays true.
	 */
	public void setUseUserSpecificWatchlists() {	
		put( USER_SPECIFIC_WATCHLISTS, true);
	}
	
	public void mtaDeliveryConfirmed(boolean b) { put( MTA_DELIVERY_CONFIRMED, b); }
	
	public void mtaShown(boolean b) { put( MTA_SHOWN, b); }
	
	public void initialMtaCreated(boolean b) { put( MTA_CREATED, b); }
	
	public void mtaNotChecked(String s) { put( MTA_NOT_CHECKED, s); }
	
	/**
	 * Stores only the global flag. Reading it back goes through useSsl(String), which also needs
	 * per-host support, so storing true does not by itself mean SSL will be used.
	 */
	public void useSsl(boolean b) { put( USE_SSL, b); }
	
	public void nonSSLConnectionAcceptedByUser(boolean b) { put( NON_SSL_CONNECTION_ACCEPTED_BY_USER, b); }
	
	public void showLastKnownQuote(boolean b) { put( SHOW_LAST_KNOWN_QUOTE, b); }
	public void showFxPrecision(boolean b) { put( SHOW_FX_PRECISION, b); }

	public void syncColumnsLayout(boolean b) { put( "SYNC_COLUMNS_LAYOUT", b); }
	
	public void pdfDeltaNeutral(boolean b) { put( "PDF_DELTA_NEUTRAL", b); }
	public void pdfIncludeStockLeg(boolean b){ put( "PDF_INCLUDE_STOCK_LEG", b); }
	public void pdfMaxLegs(String s) { put( "PDF_MAX_LEGS", s); }
	public void pdfIntroShown(boolean b) { put( "PDF_INTRO_SHOWN", b); }
	
	/**
	 * Chooses the key from the client's user type through redirectKeyId, then defers to
	 * redirectHost(String). The result is therefore null whenever redirects are disabled, whatever
	 * is stored.
	 */
	public String redirectHost( IClient client) {
		final String hostId = redirectKeyId( client);
        return redirectHost( hostId);
	}
	/**
	 * Returns null while disableRedirect() is true, even if a host is stored under hostId;
	 * otherwise returns the string stored under that key.
	 */
	public String redirectHost( final String hostId) { return disableRedirect() ? null : getStr( hostId);  }
	
	/**
	 * Uses the same key choice as the getter, so a host saved for a demo client is read back only
	 * for a demo client. Writing is not gated by disableRedirect(), and a value that S.isNull
	 * flags removes the entry.
	 */
	public void redirectHost( IClient client, String redirectHost) { 
		final String hostId = redirectKeyId( client);
		putOrRemove(hostId, redirectHost); 
	}	
	/**
	 * Only true has an effect: it removes the stored redirect host for all three user types, then
	 * starts DNS resolution through ConnectionLogic. The removals come first, so a later
	 * redirectHost read finds nothing. Passing false does nothing, and USE_NEAREST_SERVER is not
	 * written here.
	 */
	public void disableRedirect( boolean f) { 
		if (f) {
			remove( "REDIRECT_HOST_FOR_FREE");
			remove( "REDIRECT_HOST_FOR_DEMO");
			remove( "REDIRECT_HOST_FOR_PAID");
			ConnectionLogic.instance().startDnsResolution();			
		}
	}	

	/**
	 * Stores the value unless S.isNull flags it, in which case the key is deleted so later reads
	 * fall back to their unset or default result.
	 */
	private void putOrRemove(String key, String val) {
		if (!S.isNull( val))
			put( key, val);
		else
			remove( key);
	}

	// return key string to retrieve/store redirect host
	private static String redirectKeyId( IClient client) {
		final String keyId;
		
		if (client.isFreeUser()) {
			keyId = "REDIRECT_HOST_FOR_FREE";
		} else if (client.isDemoUser()) {
			keyId = "REDIRECT_HOST_FOR_DEMO";
		} else {
			keyId = "REDIRECT_HOST_FOR_PAID";
		}
		return keyId;
	}
	
	/**
	 * Static, so it can be called without a Config instance; the answer depends on the exact
	 * hostPort string passed to the SharedPersistentStorage singleton.
	 */
	public static boolean conmanSSLSupport(final String hostPort) {
		return SharedPersistentStorage.instance().conmanSslEnabled(hostPort);
	}
	
	// Singleton
	
	public static void init( Context context) {
		// Creates the instance only on the first call; later calls keep the existing object and
		// ignore the context they pass.
		if ( INSTANCE == null)
			INSTANCE = new Config( context);
	}
	
	/**
	 * Stays null until init(Context) has run, so any access before that finds no instance.
	 */
	public static Config INSTANCE;
	
	/**
	 * Protected so that instances are normally created through init; the context is passed
	 * straight to PreferencesWrapper.
	 */
	protected Config( Context context) { super( context); }

}
