/*
 * Integer ids that tell the shared dialogs apart. Each one is a compile-time constant, so code
 * that shows or handles a dialog can switch on these values or compare them with ==. Nothing here
 * creates or shows a dialog; the class only holds the numbers. Because they are static final ints
 * with constant initializers, classes that read them get the value copied in, so a changed number
 * only takes effect in callers that are compiled again.
 */
package branelia.shared.consts;

/**
 * Ids must stay unique. A switch with two equal case labels will not compile, and an == check
 * would mix up two dialogs. The shown values run from 1 to 81 with no repeats.
 */
public class SharedDialogId {
	public static final int HOURGLASS = 1;
	public static final int EXIT_CONFIRMATION = 2;
	public static final int LOGOUT_CONFIRMATION = 3;
	public static final int SAVE_CANCEL_DIALOG = 4;
	public static final int DIALOG_RENAME_PAGE = 5;
	public static final int DIALOG_MARKET_DATA_AVAILABILITY = 6;

	/**
	 * No constant here takes the value 7; the numbering continues at 8.
	 */
	public static final int TERMS_MESSAGE = 8;
	public static final int LOG_UPLOAD = 9;
	public static final int LOG_UPLOAD_PROGRESS = 10;
	public static final int ORDER_TRANSMIT_MESSAGE = 11;
	public static final int ORDER_CANCEL_MESSAGE = 12;
	public static final int ORDER_TRANSMIT_CONFIRMATION = 13;
	public static final int WHEEL_EDITOR_CANCEL_CONFRMATION = 14;
	public static final int ORDER_TRANSMIT_INFO = 15;
	public static final int ORDER_TRANSMIT_WARNING = 16;
	public static final int PAGE_REMOVE_CONFIRMATION = 17;
	public static final int LIVE_ORDERS_USER_MESSAGE = 18;
	public static final int AUTOLOGOUT_NOTIFICATION = 19;
	public static final int ORDER_EXIT = 20;
	public static final int ORDER_PROGRESS = 21;
	public static final int SCANNER_EDIT_EXIT = 22;
	public static final int DUPLICATE_SCANNER_NAME = 23;
	public static final int CONFIRM_SCANNER_REMOVE = 24; 
	public static final int INIT_TRADE_ALERT = 25; 
	public static final int ALERT_EMAIL_ORDER = 26;
	public static final int ALERT_MESSAGE_EDITOR = 27;
	public static final int FREE_ALERTS_WARNING = 28;
	public static final int DELETE_ALERTS_CONFIRM = 29;
	public static final int ALERT_EMAIL_ALERT = 30;
	public static final int ORDER_CANCEL_MESSAGE_BY_CONID = 31;
	public static final int LONG_AUTOLOGOUT_CONFIRMATION = 32;
	public static final int EMPTY_SCANNER_NAME = 33;
	public static final int ORDERS_SYMBOL_FILTER = 34;
	public static final int ORDERS_ALL_SWITCH_INFO = 35;
	public static final int HALTED_CONTRACT = 36;
	public static final int SEARCH_QUOTE = 37;
	public static final int PORTFOLIO_SEARCH_FOR_SYMBOL = 38;
	public static final int ASYNC_DIALOG = 39;
	public static final int CHART_SETTINGS = 40;
	public static final int READ_ONLY_ACCESS_ACTIVATION_ENABLED = 41;
	public static final int READ_ONLY_ACCESS_ACTIVATION_DISABLED = 42;
	public static final int READ_ONLY_ACCESS_DEACTIVATION = 43;
	public static final int ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER = 44;
	public static final int READ_ONLY_REQUEST_PROGRESS = 45;
	public static final int READ_ONLY_REQUEST_FAIL = 46;
	public static final int READ_ONLY_ACCESS_ACTIVATION_DISABLED_AD = 47;
	public static final int ACCOUNT_MANAGEMENT_ACCESS_FAILED = 48;
	public static final int COMBO_LEGS_SELECT_DIALOG = 49;
	public static final int COMBO_OPTIONS_SELECT_DIALOG = 50;
	public static final int WATCHLIST_IMPORT_AND_SYNC = 51;
	public static final int WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE = 52;
	public static final int WATCHLIST_IMPORT_AND_SYNC_TRUNCATED = 53;
	public static final int WATCHLIST_IMPORT_DOWNLOAD_PROGRESS = 54;
	public static final int MOBILE_TRADING_ASSISTANT_INVITE = 55;
	public static final int MTA_DELIVERY = 56;
	public static final int MTA_DELIVERY_CONFIRM = 57;
	public static final int MTA_FAILED = 58;
	public static final int FAILED_TO_SAVE_ALERT = 59;
	public static final int DIALOG_FUTURE_ROLL = 60;
	public static final int ADVERTISE_TABLET_APP = 61;
	public static final int CHART_TIME_PERIOD_BAR_SIZE = 62;
	public static final int NEWS_FAILED_TO_GET_DETAILS = 63;
	public static final int NEWS_URL_ACTIONS = 64;
    public static final int NEWS_PDF_OPEN_BY_3RD_PARTY = 65;
	public static final int NEWS_SHOW_TICKERS = 66;
	public static final int CHART_STUDIES_INVITE = 67;
	public static final int LOGIN_SSL_HELP = 68;
	public static final int COMBO_REQUEST_FAILED = 69;
	public static final int SSL_CERTIFICATE = 70;
	public static final int BULLETINS = 71;
	public static final int MTA_FUTURE_ROLLOVER_MESSAGE = 72;
	public static final int SHOW_LAST_KNOWN_QUOTE_HELP = 73;
	public static final int SHOW_LAST_KNOWN_QUOTE_FEATURE_INTRO = 74;

	/**
	 * The blank lines only group the constants; the numbering still runs on without a break, 75
	 * and 76 here, then 77.
	 */
	public static final int SHOW_FX_PECISION_HELP = 75;
	public static final int URL_OPEN_FAILED = 76;

	public static final int NAV_MENU = 77;
	public static final int ORDER_ENTRY_TIF_CHANGE_CONFIRMATION = 78;
	public static final int PDF_ADJUSTMENTS_RESET_CONFIRM = 79;
	public static final int SYNC_COLUMNS_LAYOUT_HELP = 80;
	/**
	 * This is the highest id in use, so a new dialog id needs 82 or more to stay distinct from
	 * every value above.
	 */
	public static final int PDF_TRADING_VIA_TWS = 81;
}
