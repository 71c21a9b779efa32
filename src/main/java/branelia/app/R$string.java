/*
 * Maps text names to integer ids that follow the Android resource-id layout, so that code can
 * refer to a string by a checked name instead of a raw number. The class has no methods, no
 * mutable state and no required call order. Each member is a public static final int set from an
 * int literal, which makes it a compile-time constant. The Java compiler copies that value into
 * every class that reads it, rather than looking it up here at run time. The values fall between
 * 0x7F0C0000 and 0x7F0C0385. The name is what links a constant to its entry; neither declaration
 * order nor value order does.
 */
package branelia.app;

/**
 * Being final, the class cannot be subclassed. Because it declares no constructor, the compiler
 * still gives it a public no-argument one, but an instance would carry nothing, since every member
 * is static. Callers read values straight off the class; for example, R$string.OK yields
 * 2131493169 and R$string.NO yields 2131493165.
 */
public final class R$string
{
  /**
   * ABOUT holds the smallest value here, 2131492864, which is 0x7F0C0000. In the Android id
   * layout, the top byte 0x7F is the package, the next byte 0x0C is the resource type, and the low
   * 16 bits are the entry, so ABOUT is entry 0. Because the value is inlined at compile time,
   * changing the literal here changes nothing in callers that were compiled earlier and not
   * rebuilt.
   */
  public static final int ABOUT = 2131492864;
  public static final int ABOUT_IB = 2131493413;
  public static final int ABOUT_MOBILE_TWS = 2131493412;
  /**
   * ACCEPT (2131492865) and ACCOUNT (2131492866) are entries 1 and 2, so at the top of the list
   * alphabetical order and value order happen to agree. The very next field, ACCOUNT_DAILY_PNL at
   * 2131493490, breaks that pattern. Neither order can be used to work out an id from a
   * neighbouring field.
   */
  public static final int ACCEPT = 2131492865;
  public static final int ACCOUNT = 2131492866;
  /**
   * ACCOUNT_DAILY_PNL (2131493490) and DAILY_PCT_CHANGE (2131493491) are adjacent by value even
   * though they are declared far apart. Finding which names share a block of ids therefore means
   * comparing the numbers, not scanning the alphabetical list.
   */
  public static final int ACCOUNT_DAILY_PNL = 2131493490;
  public static final int ACCOUNT_DATA = 2131493616;
  public static final int ACCOUNT_MANAGEMENT = 2131493698;
  public static final int ACCOUNT_MANAGEMENT_ACCESS_FAILED = 2131493529;
  public static final int ACCOUNT_MANAGEMENT_NOT_AVAILABLE = 2131493530;
  public static final int ACCOUNT_NOTIFICATIONS = 2131493497;
  /**
   * The three notify-message ids are consecutive: MKT_NOTIFY_MSG is 2131493492, ACCT_NOTIFY_MSG is
   * 2131493493 and POS_NOTIFY_MSG is 2131493494. ACC_CHANGE_MSG, declared just below, is a
   * different identifier with the unrelated value 2131492867.
   */
  public static final int ACCT_NOTIFY_MSG = 2131493493;
  public static final int ACC_CHANGE_MSG = 2131492867;
  public static final int ACTION = 2131492868;
  public static final int ACTIONS = 2131492869;
  public static final int ACTIVATE = 2131492870;
  /**
   * ACTIVATING_EXPRESS_LOGIN (2131493579) sits in a run with EXPRESS_LOGIN_ACTIVE (2131493578) and
   * EXPRESS_LOGIN_FAILED (2131493580). It is not next to EXPRESS_LOGIN (2131493524), even though
   * the names share a stem.
   */
  public static final int ACTIVATING_EXPRESS_LOGIN = 2131493579;
  public static final int ACTIVATION_DEACTIVATION_FAILED = 2131492888;
  public static final int ACTIVE = 2131492871;
  public static final int ACTIVE_ORDERS = 2131493184;
  /**
   * ADD to ADD_ALERT fill 2131492874 to 2131492880, but not in name order. ADD_TO_WATCH_LIST is
   * 2131492877 while ADD_QUOTE is 2131492878 and ADD_SCANNER is 2131492879, so counting
   * declaration lines from ADD gives the wrong number.
   */
  public static final int ADD = 2131492874;
  /**
   * ADD_2ND_LEG (2131492881) and ADD_XND_LEG_OR_TAP_DONE (2131492882) continue straight into THIRD
   * (2131492883) and FOURTH (2131492884). That makes four consecutive ids, although THIRD and
   * FOURTH are declared hundreds of fields away.
   */
  public static final int ADD_2ND_LEG = 2131492881;
  public static final int ADD_ALERT = 2131492880;
  public static final int ADD_CONTRACT = 2131492875;
  public static final int ADD_PAGE = 2131492876;
  public static final int ADD_QUOTE = 2131492878;
  public static final int ADD_SCANNER = 2131492879;
  public static final int ADD_SECURITY_INDEX = 2131493495;
  public static final int ADD_STUDY = 2131493302;
  public static final int ADD_TO_WATCH_LIST = 2131492877;
  public static final int ADD_XND_LEG_OR_TAP_DONE = 2131492882;
  public static final int ALERT = 2131492885;
  public static final int ALERTS = 2131492886;
  /**
   * ALERT_EDIT_EXIT_MESSAGE (2131493440) is bracketed by SCANNER_EDIT_EXIT_MESSAGE (2131493439)
   * and DO_NOT_SAVE (2131493441). SAVE_AND_EXIT follows at 2131493443.
   */
  public static final int ALERT_EDIT_EXIT_MESSAGE = 2131493440;
  public static final int ALERT_EMAIL_DIALOG_MSG = 2131492892;
  public static final int ALERT_HAS_NO_CONDITIONS = 2131492893;
  public static final int ALERT_HAS_NO_NAME = 2131492894;
  public static final int ALERT_MISSING_MAIL_MSG = 2131492895;
  /**
   * The value order here is the reverse of the declaration order: ALERT_NAME_ALREADY_EXISTS is
   * 2131492897, while ALERT_NOT_VALID_MAIL_MSG, declared after it, is 2131492896.
   */
  public static final int ALERT_NAME_ALREADY_EXISTS = 2131492897;
  public static final int ALERT_NOT_VALID_MAIL_MSG = 2131492896;
  public static final int ALL = 2131492889;
  public static final int ALLOW_RECCONECT = 2131492898;
  public static final int ALL_ALERTS = 2131492891;
  public static final int ALL_ORDERS = 2131492899;
  public static final int ALL_USR_ADJ_WILL_BE_LOST = 2131493728;
  public static final int AND = 2131492872;
  public static final int ANNOTATIONS = 2131492887;
  public static final int ANY = 2131493596;
  public static final int ANY_TRADE_AUTOALERT = 2131493595;
  public static final int ANY_WATERMARK = 2131492873;
  public static final int APPEND = 2131492901;
  public static final int APPLY_CHANGES = 2131492900;
  public static final int ARE_YOU_SURE_TO_CANCEL_ORDER = 2131492902;
  public static final int ARE_YOU_SURE_TO_DELETE_PAGE = 2131493382;
  public static final int ARE_YOU_SURE_TO_REMOVE_SCANNER = 2131492903;
  public static final int ARE_YOU_SURE_YOU_WANT_TO_EXIT = 2131492904;
  public static final int ARE_YOU_SURE_YOU_WANT_TO_LEAVE = 2131492906;
  public static final int ARE_YOU_SURE_YOU_WANT_TO_LOGOUT = 2131492905;
  public static final int ASCENDING = 2131492907;
  public static final int ASK = 2131492908;
  /**
   * The ASK family runs ASK 2131492908, ASK_SIZE 2131492909, ASK_SZ 2131492910, ASK_SEMICOLON
   * 2131492911. The BID family repeats the same pattern at 2131492925 to 2131492928. ASK_SIZE and
   * ASK_SZ are separate ids, so using one in place of the other still compiles but selects a
   * different entry.
   */
  public static final int ASK_SEMICOLON = 2131492911;
  public static final int ASK_SIZE = 2131492909;
  public static final int ASK_SZ = 2131492910;
  public static final int ASSET_CLASS = 2131493546;
  public static final int AT = 2131492912;
  public static final int ATTACHED_ORDERS_DETAILS = 2131493584;
  public static final int ATTACH_ORDER = 2131493583;
  public static final int ATTACH_SCREENSHOT = 2131492913;
  public static final int ATTEMPT = 2131493556;
  /**
   * AT_THE_OPENING (2131493705) lies inside the run that starts at GOOD_TILL_CANCEL (2131493703),
   * not beside the other AT-prefixed name, AT (2131492912).
   */
  public static final int AT_THE_OPENING = 2131493705;
  public static final int AUCTION = 2131493710;
  public static final int AUTH_ERROR = 2131492914;
  public static final int AUTO = 2131492915;
  public static final int AUTO_EXIT_DISCLAIMER = 2131492916;
  public static final int AUTO_EXIT_NOTIFICATION = 2131492917;
  /**
   * AUTO_LOGOUT (2131493617) and AUTO_LOGOUT_IN (2131493622) stand apart from the six duration
   * constants, which sit at 2131493691 and above.
   */
  public static final int AUTO_LOGOUT = 2131493617;
  /**
   * The AUTO_LOGOUT_ duration ids rise with the duration: 1MIN 2131493691, 20MIN 2131493692, 1HOUR
   * 2131493693, 3HOURS 2131493694, 9HOURS 2131493695, 12HOURS 2131493696. Alphabetically, 12HOURS
   * is declared first even though it has the highest value. The block starts right after
   * CHART_PERIOD_5Y at 2131493690.
   */
  public static final int AUTO_LOGOUT_12HOURS = 2131493696;
  public static final int AUTO_LOGOUT_1HOUR = 2131493693;
  public static final int AUTO_LOGOUT_1MIN = 2131493691;
  public static final int AUTO_LOGOUT_20MIN = 2131493692;
  public static final int AUTO_LOGOUT_3HOURS = 2131493694;
  public static final int AUTO_LOGOUT_9HOURS = 2131493695;
  public static final int AUTO_LOGOUT_IN = 2131493622;
  public static final int AVERAGE_LABEL = 2131493469;
  public static final int AVG_DAILY_VOLUME = 2131492920;
  public static final int AVG_PRICE = 2131492918;
  public static final int AVG_PX = 2131492919;
  public static final int AVG_PX_LABEL = 2131493478;
  public static final int AVG_VOL = 2131492921;
  public static final int BACK = 2131493381;
  public static final int BALANCES = 2131492923;
  public static final int BAR = 2131493567;
  public static final int BAR_SIZE = 2131492922;
  /**
   * BAR_SIZE_ ids rise with bar length: 1MIN 2131493675, 5MIN 2131493676, 15MIN 2131493677, 30MIN
   * 2131493678, 1H 2131493679, 1D 2131493680. The plain BAR_SIZE constant is not part of this run
   * and holds 2131492922.
   */
  public static final int BAR_SIZE_15MIN = 2131493677;
  public static final int BAR_SIZE_1D = 2131493680;
  public static final int BAR_SIZE_1H = 2131493679;
  public static final int BAR_SIZE_1MIN = 2131493675;
  public static final int BAR_SIZE_30MIN = 2131493678;
  public static final int BAR_SIZE_5MIN = 2131493676;
  public static final int BBO = 2131492938;
  public static final int BEEP_AND_VIBRATE = 2131493614;
  public static final int BEEP_FOR_TRADE = 2131492924;
  public static final int BID = 2131492925;
  public static final int BID_ASK = 2131493601;
  public static final int BID_SEMICOLON = 2131492928;
  public static final int BID_SIZE = 2131492926;
  public static final int BID_SZ = 2131492927;
  public static final int BIGGER = 2131492929;
  public static final int BINGO_LOGIN_INFO_MESSAGE = 2131492930;
  public static final int BOOK = 2131493481;
  public static final int BOOK_TRADER = 2131492931;
  public static final int BOOK_TRADER_BUTTON = 2131492932;
  /**
   * BOT (2131493721) and SLD (2131493722) start the block that ends with HANDY_TRADER at
   * 2131493765. Their short names look nothing like BOUGHT (2131492933) and SOLD (2131493281),
   * which hold other ids.
   */
  public static final int BOT = 2131493721;
  public static final int BOUGHT = 2131492933;
  public static final int BRACKET = 2131493586;
  public static final int BROKER_DEALER = 2131492934;
  public static final int BUILD_DATE = 2131492935;
  public static final int BUILD_VERSION = 2131493613;
  public static final int BULLETINS = 2131492939;
  public static final int BUY = 2131492936;
  /**
   * BUY, BUY_ and BUY_CAPITAL are three separate constants: 2131492936, 2131493592 and 2131492937.
   * A trailing underscore creates a new Java identifier, so picking the wrong variant still
   * compiles and quietly yields another entry. BUY_ pairs with SELL_ at 2131493593.
   */
  public static final int BUY_ = 2131493592;
  public static final int BUY_CAPITAL = 2131492937;
  public static final int CALL = 2131492941;
  /**
   * CALL_ (2131493624) and PUT_ (2131493625) are consecutive. The plain CALL (2131492941) and PUT
   * (2131493213) are far apart in value.
   */
  public static final int CALL_ = 2131493624;
  public static final int CANCEL = 2131492942;
  public static final int CANCELED = 2131493536;
  public static final int CANCEL_ORDER = 2131492943;
  public static final int CANCEL_ORDERS = 2131493396;
  public static final int CANCEL_ORDER_AT_PRICE = 2131493594;
  public static final int CANDLE = 2131493569;
  public static final int CANT_ADD_CONTRACTS = 2131492944;
  public static final int CARD_VALUES = 2131492945;
  public static final int CHALLENGE = 2131492946;
  public static final int CHANGE = 2131492947;
  public static final int CHANGE_FULL = 2131492948;
  public static final int CHANGE_PCT = 2131492949;
  public static final int CHANGE_PRICE = 2131493446;
  public static final int CHART = 2131493484;
  public static final int CHARTS = 2131492950;
  public static final int CHART_LOW_MEMORY = 2131493428;
  public static final int CHART_PERIODS = 2131493431;
  /**
   * The CHART_PERIOD_ ids rise with span: 2H 2131493681, 1D 682, 2D 683, 1W 684, 1M 685, 3M 686,
   * 6M 687, 1Y 688, 2Y 689, 5Y 2131493690. Because this run sits directly after the BAR_SIZE_ run,
   * the two sets together cover 2131493675 to 2131493690 without a gap.
   */
  public static final int CHART_PERIOD_1D = 2131493682;
  public static final int CHART_PERIOD_1M = 2131493685;
  public static final int CHART_PERIOD_1W = 2131493684;
  public static final int CHART_PERIOD_1Y = 2131493688;
  public static final int CHART_PERIOD_2D = 2131493683;
  public static final int CHART_PERIOD_2H = 2131493681;
  public static final int CHART_PERIOD_2Y = 2131493689;
  public static final int CHART_PERIOD_3M = 2131493686;
  public static final int CHART_PERIOD_5Y = 2131493690;
  public static final int CHART_PERIOD_6M = 2131493687;
  public static final int CHART_SETTINGS = 2131493486;
  public static final int CHART_STUDIES_INVITE_MSG = 2131493406;
  public static final int CHART_TECHNICAL_INDICATORS = 2131493405;
  public static final int CHG = 2131493447;
  /**
   * CLEAR_DELAYED_MD_SETTINGS (2131493633) and MSG_MD_SETTINGS_CLEARED (2131493460) look related
   * by name but are far apart in value. Each is a distinct entry.
   */
  public static final int CLEAR_DELAYED_MD_SETTINGS = 2131493633;
  public static final int CLICK_TO_ADD_CONDITION = 2131492953;
  public static final int CLICK_TO_ADD_QUOTE = 2131492951;
  public static final int CLICK_TO_CREATE_ALERT = 2131492954;
  public static final int CLICK_TO_CREATE_SCANNER = 2131492952;
  public static final int CLICK_TO_EDIT_MESSAGE = 2131492955;
  public static final int CLICK_TO_LOAD_MORE = 2131493141;
  public static final int CLOSE = 2131492956;
  public static final int CLOSED = 2131493001;
  public static final int CLOSE_CAPITAL = 2131492957;
  public static final int CLOSE_LABEL = 2131493473;
  public static final int CLOSE_POSITION = 2131492958;
  public static final int COLUMNS = 2131492959;
  /**
   * COMBO (2131493559) begins a run: OPTION_CHAIN_COMBO_BUILDER 2131493560, STRUCTURED_PRODUCT
   * 2131493561, COMBO_LEGS 2131493562, STK 2131493563. COMBO_BUILDER, declared next to COMBO, is
   * elsewhere at 2131493533.
   */
  public static final int COMBO = 2131493559;
  public static final int COMBO_BUILDER = 2131493533;
  public static final int COMBO_LEGS = 2131493562;
  public static final int COMING_SOON = 2131492960;
  public static final int COMM = 2131492963;
  public static final int COMMENT = 2131492961;
  public static final int COMMISSION = 2131492962;
  public static final int COMMON_NAME = 2131492979;
  public static final int COMPETITION = 2131492964;
  public static final int COMPLEX_ORDER = 2131492966;
  public static final int CONDITION = 2131492967;
  public static final int CONDITIONS = 2131492969;
  public static final int CONDITION_TYPE = 2131492968;
  public static final int CONFIGURATION = 2131492970;
  public static final int CONFIRM = 2131492971;
  public static final int CONNECT = 2131492974;
  /**
   * CONNECTING (2131492986) and CONNECTING_ (2131493554) differ only by the underscore. The second
   * belongs to a run with SERVER_ 2131493555, ATTEMPT 2131493556, CONNECTING_SECONDS 2131493557
   * and NEXT_RECONNECT_IN_ 2131493558.
   */
  public static final int CONNECTING = 2131492986;
  public static final int CONNECTING_ = 2131493554;
  public static final int CONNECTING_READ_ONLY_ACCESS = 2131492987;
  public static final int CONNECTING_SECONDS = 2131493557;
  public static final int CONNECTION_ERR = 2131492988;
  public static final int CONNECTION_ERROR_MSG = 2131493606;
  public static final int CONNECTION_LOST = 2131493581;
  public static final int CONTINUE = 2131493437;
  public static final int CONTRACT = 2131492989;
  public static final int CONTRACT_DETAILS = 2131492990;
  public static final int CONTRACT_LIST = 2131493394;
  public static final int COPYRIGHT = 2131493407;
  public static final int COPY_TEXT = 2131493148;
  public static final int COPY_TEXT_FAILED = 2131493149;
  public static final int COPY_URL = 2131493146;
  public static final int COST = 2131493549;
  public static final int COST_BASIS = 2131493550;
  public static final int CRASH_NOTIFICATION = 2131493435;
  public static final int CRASH_QUESTION_UPLOAD = 2131493438;
  public static final int CREATE_ALERT = 2131492991;
  public static final int CREATE_SCANNER = 2131492992;
  public static final int CST_BAS_LABEL = 2131493479;
  public static final int CUSTOMER = 2131492993;
  public static final int CUSTOMER_LOGIN = 2131492994;
  public static final int CUSTOM_FORECAST = 2131493731;
  public static final int CUSTOM_STRATEGIES_TITLE = 2131493734;
  public static final int CUST_PROB_TXT = 2131493724;
  public static final int DAILY_PCT_CHANGE = 2131493491;
  public static final int DATA_AVAILABILITY_STR = 2131493420;
  public static final int DATA_PROCESSING_FAILURE = 2131493547;
  public static final int DAY = 2131492995;
  public static final int DAY_TILL_CANCEL = 2131493707;
  public static final int DEACTIVATE = 2131492996;
  /**
   * DEBUG (2131492997) and DEBUG_MODE (2131492998) are consecutive. DEBUG_KEYS (2131493640),
   * INVOKE_DEBUG_KEY (2131493641) and PRESS_TO_INVOKE_DEBUG_KEY (2131493642) form a separate run.
   */
  public static final int DEBUG = 2131492997;
  public static final int DEBUG_KEYS = 2131493640;
  public static final int DEBUG_MODE = 2131492998;
  public static final int DECLINE = 2131492999;
  public static final int DEFAULT = 2131493597;
  public static final int DEFAULT_METHOD = 2131493598;
  public static final int DELAYED = 2131493000;
  public static final int DELAYED_MD_SETTINGS = 2131493619;
  public static final int DELETE = 2131493002;
  public static final int DELETE_ALERT = 2131493003;
  public static final int DELETE_QUOTE = 2131493004;
  public static final int DELIVERY_HEADER = 2131493506;
  public static final int DELIVERY_METHOD = 2131493499;
  /**
   * The five Greek ids are consecutive: DELTA 2131493742, GAMMA 2131493743, VEGA 2131493744, THETA
   * 2131493745, RHO 2131493746, followed by DELTA_NEUTRAL at 2131493747. Alphabetically these are
   * spread across the class.
   */
  public static final int DELTA = 2131493742;
  public static final int DELTA_NEUTRAL = 2131493747;
  public static final int DEMO_LOGIN_DISCLAIMER = 2131493005;
  public static final int DEMO_SYSTEM = 2131493006;
  public static final int DESCENDING = 2131493007;
  public static final int DESCRIPTION = 2131493008;
  public static final int DESKTOP = 2131493009;
  public static final int DETAILS_LINK = 2131493487;
  public static final int DEVICE_VERSION = 2131493611;
  public static final int DEVICE_WATCHLISTS = 2131493010;
  public static final int DISCARD = 2131493011;
  /**
   * DISCONNECTED_BY_CONCURRENT is 2131492965, which places it between COMPETITION (2131492964) and
   * COMPLEX_ORDER (2131492966) by value, not near the other D names.
   */
  public static final int DISCONNECTED_BY_CONCURRENT = 2131492965;
  public static final int DISPLAY_SIZE = 2131493012;
  public static final int DONE = 2131493016;
  public static final int DONT_ASK = 2131493389;
  public static final int DONT_SHOW_THIS_MESSAGE = 2131493017;
  public static final int DONT_TRANSMIT_ORDER = 2131493018;
  /**
   * ANY_TRADE_AUTOALERT through MID_POINT form one run from 2131493595 to 2131493603: ANY 596,
   * DEFAULT 597, DEFAULT_METHOD 598, DOUBLE_BID_ASK 599, DOUBLE_LAST 600, BID_ASK 601,
   * LAST_OR_BID_ASK 602, MID_POINT 603.
   */
  public static final int DOUBLE_BID_ASK = 2131493599;
  public static final int DOUBLE_LAST = 2131493600;
  public static final int DOWNLOAD = 2131493645;
  public static final int DOWNLOADING_CLOUD_CONFIGURATION = 2131493020;
  public static final int DO_NOT_SAVE = 2131493441;
  public static final int DO_NOT_SHOW_THIS_MESSAGE_AGAIN = 2131493019;
  public static final int DO_YOU_ACCEPT_TERMS = 2131493021;
  public static final int EARNINGS = 2131493475;
  public static final int EDIT = 2131493022;
  public static final int EDIT_SCANNER = 2131493023;
  public static final int EMPTY_ALERT_MESSAGE_WATERMARK = 2131493024;
  public static final int EMPTY_ALERT_NAME_WATERMARK = 2131493154;
  public static final int EMPTY_SCANNER_NAME = 2131493458;
  public static final int ENABLE_FX_PORTFOLIO = 2131493025;
  public static final int ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER = 2131493526;
  public static final int ENTER_NAME = 2131493029;
  public static final int ENTER_PASSWORD = 2131493026;
  public static final int ENTER_SECURITY_CODE = 2131493027;
  public static final int ENTER_SYMBOL = 2131493028;
  public static final int ENTER_TEMPORARY_CODE = 2131493030;
  public static final int ENTER_TICKER = 2131493740;
  public static final int ENTER_USERNAME = 2131493031;
  public static final int EPS_LABEL = 2131493470;
  /**
   * ERROR (2131493038) comes right after its longer-named relatives, which run from
   * ERROR_COMMUNICATING_WITH_SERVER at 2131493032 to ERROR_GETTING_CLOUD_CONFIGURATION at
   * 2131493037.
   */
  public static final int ERROR = 2131493038;
  public static final int ERROR_COMMUNICATING_WITH_SERVER = 2131493032;
  public static final int ERROR_DURING_UPLOAD = 2131493033;
  public static final int ERROR_GETTING_CLOUD_CONFIGURATION = 2131493037;
  public static final int ERROR_LOADING_QUOTES = 2131493034;
  public static final int ERROR_STORING_QUOTES = 2131493035;
  public static final int ERROR_UPLOADING_LOG_FILE = 2131493036;
  public static final int ERR_CREATE_BITMAP = 2131493039;
  public static final int ERR_TAKE_SCREENSHOT = 2131493040;
  public static final int EST_COMBO_PERMIUM = 2131493047;
  public static final int EXCH = 2131493042;
  public static final int EXCHANGE = 2131493041;
  public static final int EXCHANGES = 2131493043;
  /**
   * EXCH_EXEC_ID (2131493666), EXCH_ORDER_ID (2131493667) and ORDER_ID (2131493668) are
   * consecutive even though ORDER_ID is declared much later. EXCH (2131493042) and EXCHANGE
   * (2131493041) are unrelated values.
   */
  public static final int EXCH_EXEC_ID = 2131493666;
  public static final int EXCH_ORDER_ID = 2131493667;
  public static final int EXPECTED_PROFIT = 2131493732;
  public static final int EXPIRES = 2131493044;
  public static final int EXPIRES_ON = 2131492983;
  public static final int EXPIRY = 2131493045;
  /**
   * Four EXPRESS_LOGIN ids cluster at 2131493522 to 2131493525: LOGIN_DISCLAIMER_EXPRESS_LOGIN,
   * then the DISABLE_CONFIRMATION id, then EXPRESS_LOGIN, then ACTIVATION_FAILED. The TITLE and
   * BODY variants sit later, at 2131493570 to 2131493574.
   */
  public static final int EXPRESS_LOGIN = 2131493524;
  public static final int EXPRESS_LOGIN_ACTIVATION_FAILED = 2131493525;
  public static final int EXPRESS_LOGIN_ACTIVE = 2131493578;
  public static final int EXPRESS_LOGIN_BODY_ACTIVE = 2131493572;
  public static final int EXPRESS_LOGIN_BODY_NOT_ACTIVE = 2131493573;
  public static final int EXPRESS_LOGIN_BODY_NOT_ACTIVE_AD = 2131493574;
  public static final int EXPRESS_LOGIN_DISABLE_CONFIRMATION = 2131493523;
  public static final int EXPRESS_LOGIN_FAILED = 2131493580;
  public static final int EXPRESS_LOGIN_TITLE_ACTIVE = 2131493570;
  public static final int EXPRESS_LOGIN_TITLE_NOT_ACTIVE = 2131493571;
  public static final int EXTENDED_LOG = 2131493046;
  public static final int EXTERNAL_STORAGE_NOT_AVAILABLE = 2131493200;
  public static final int E_MAIL = 2131493048;
  public static final int E_MAIL_TO = 2131493049;
  public static final int FAILED_BY_TIMEOUT = 2131493608;
  public static final int FAILED_INIT_LOG_SYSTEM = 2131493392;
  public static final int FAILED_TO_SAVE_ALERT = 2131493609;
  public static final int FARM = 2131493050;
  /**
   * FARM (2131493050) and FARMM (2131493051) are separate identifiers with adjacent values.
   * FARM_FOR_DEMO and FARM_FOR_FREE follow at 2131493052 and 2131493053.
   */
  public static final int FARMM = 2131493051;
  public static final int FARM_FOR_DEMO = 2131493052;
  public static final int FARM_FOR_FREE = 2131493053;
  public static final int FAUX_DATA = 2131493054;
  public static final int FILE_IS_NOT_AVAILABLE = 2131493426;
  /**
   * The fill-related ids run DISPLAY_SIZE 2131493012, FILL_QUANTITY 2131493013, FILL_QTY
   * 2131493014, FILL_PRICE 2131493015. FILL_LABEL is separate at 2131493055.
   */
  public static final int FILL_LABEL = 2131493055;
  public static final int FILL_OR_KILL = 2131493709;
  public static final int FILL_PRICE = 2131493015;
  public static final int FILL_QTY = 2131493014;
  public static final int FILL_QUANTITY = 2131493013;
  public static final int FILTER = 2131493621;
  public static final int FILTER_LABEL = 2131493056;
  public static final int FILTER_ON_SYMBOL = 2131493057;
  public static final int FIRM = 2131493058;
  public static final int FIRST_TIME_LOGIN = 2131493059;
  public static final int FORECAST_DATE = 2131493723;
  public static final int FOREX = 2131493179;
  public static final int FOR_SYMBOL = 2131493454;
  public static final int FOURTH = 2131492884;
  public static final int FOUR_LEGS = 2131493756;
  public static final int FREE_ALERTS_WARNING = 2131493060;
  public static final int FREE_DATA = 2131493061;
  public static final int FREE_UTILITIES = 2131493062;
  public static final int FROM = 2131493063;
  public static final int FROZEN = 2131493066;
  public static final int FULL_SCREEN_CHART = 2131493485;
  /**
   * FUNDS (2131493064) and FX_PORTFOLIO (2131493065) are adjacent, while ENABLE_FX_PORTFOLIO is
   * 2131493025. A shared stem does not put names in one block.
   */
  public static final int FUNDS = 2131493064;
  public static final int FURTHER_LOGGING_DISABLED = 2131493400;
  public static final int FUTURES = 2131493175;
  public static final int FUTURES_OPTIONS = 2131493177;
  public static final int FUTURE_ROLL = 2131493111;
  public static final int FX_PORTFOLIO = 2131493065;
  public static final int GAMMA = 2131493743;
  /**
   * The order-lifetime run spans 2131493703 to 2131493718: GOOD_TILL_CANCEL, GOOD_TILL_DATE,
   * AT_THE_OPENING, IMMEDIATE_OR_CANCEL, DAY_TILL_CANCEL, GOOD_TILL_CROSSING, FILL_OR_KILL, then
   * AUCTION and onward to TRAILING (716), TRAIL_LIMIT (717) and TRAIL (718).
   */
  public static final int GOOD_TILL_CANCEL = 2131493703;
  public static final int GOOD_TILL_CROSSING = 2131493708;
  public static final int GOOD_TILL_DATE = 2131493704;
  /**
   * GTC (2131493067) and GTD (2131493068) are not the same ids as GOOD_TILL_CANCEL (2131493703)
   * and GOOD_TILL_DATE (2131493704). Each name selects its own entry.
   */
  public static final int GTC = 2131493067;
  public static final int GTD = 2131493068;
  public static final int HALTED = 2131493548;
  public static final int HANDY_TRADER = 2131493765;
  public static final int HEADLINE = 2131493139;
  public static final int HELP = 2131493401;
  public static final int HELP_TEXT = 2131493411;
  public static final int HIDDEN = 2131493069;
  public static final int HIDE_CROSSHAIR = 2131493391;
  public static final int HIGH = 2131493070;
  public static final int HIGH_LABEL = 2131493467;
  public static final int HIST_VOL = 2131493074;
  public static final int HL_52 = 2131493627;
  public static final int HOSTNAME_DOES_NOT_MATCH = 2131493071;
  public static final int IB_PROBABILITY_LAB = 2131493762;
  public static final int IB_VERSION = 2131493072;
  public static final int IMMEDIATE_OR_CANCEL = 2131493706;
  public static final int IMPORT = 2131493075;
  public static final int IMP_VOL = 2131493073;
  public static final int INACTIVE = 2131493081;
  public static final int INCLUDE_STOCK_LEG = 2131493748;
  public static final int INCORRECT_SECURITY_CODE = 2131493604;
  public static final int INDEX = 2131493176;
  public static final int INDEX_NUMBERS = 2131493076;
  public static final int INDICATOR_PARAM_FORMAT_ERROR_MSG = 2131493305;
  public static final int INDICATOR_PARAM_VALUE_ERROR_MSG = 2131493304;
  public static final int INDICATOR_TYPE = 2131493303;
  public static final int INIT_TRADE_ALERT = 2131493077;
  public static final int INVALID = 2131493079;
  public static final int INVALID_PRICE = 2131493078;
  public static final int INVALID_QUANTITY = 2131493582;
  public static final int INVALID_USER_OR_PWD = 2131493080;
  public static final int INVOKE_DEBUG_KEY = 2131493641;
  public static final int ISSUED_BY = 2131492978;
  public static final int ISSUED_ON = 2131492982;
  public static final int ISSUED_TO = 2131492977;
  public static final int ITEMS_TRUNCATED = 2131493082;
  public static final int I_UNDERSTAND_THE_RISKS = 2131492973;
  public static final int JUMP_TO = 2131493449;
  public static final int LANGUAGE = 2131493083;
  public static final int LAST = 2131493084;
  public static final int LAST_FARM = 2131493610;
  public static final int LAST_LABEL = 2131493085;
  public static final int LAST_OR_BID_ASK = 2131493602;
  public static final int LAUNCH = 2131493700;
  public static final int LAUNCHING_ACCOUNT_MANAGEMENT = 2131493531;
  public static final int LAUNCH_ACCOUNT_MANAGEMENT = 2131493576;
  public static final int LEARN_MORE = 2131493414;
  public static final int LEAVE = 2131493086;
  public static final int LEAVE_SCREEN = 2131493087;
  public static final int LEGS = 2131493089;
  public static final int LEGS_HEADER = 2131493090;
  public static final int LEG_DETAILS = 2131493088;
  public static final int LIMIT = 2131493091;
  /**
   * LIMITONCLOSE (2131493092) and MARKETONCLOSE (2131493119) have no underscores and are separate
   * from MARKET_ON_CLOSE (2131493711). Referring to the spelling without underscores gives a
   * different id.
   */
  public static final int LIMITONCLOSE = 2131493092;
  public static final int LIMIT_IF_TOUCHED = 2131493713;
  public static final int LIMIT_PRICE = 2131493093;
  public static final int LINE = 2131493568;
  public static final int LISTING_EXCHANGE = 2131493395;
  public static final int LIVE = 2131492890;
  public static final int LIVE_ORDERS = 2131493095;
  public static final int LMT_OFFSET = 2131493094;
  /**
   * LOADING (2131493096) and LOADING_ (2131493097) are consecutive but different ids. LOADING_X is
   * elsewhere at 2131493628.
   */
  public static final int LOADING = 2131493096;
  public static final int LOADING_ = 2131493097;
  public static final int LOADING_CONTRACTS = 2131493101;
  public static final int LOADING_DATA_FAILED = 2131493098;
  public static final int LOADING_FAILED = 2131493099;
  public static final int LOADING_STRIKES = 2131493100;
  public static final int LOADING_X = 2131493628;
  public static final int LOAD_MORE = 2131493140;
  public static final int LOAD_MORE_ON_CLICK = 2131493142;
  public static final int LOG = 2131493623;
  public static final int LOGGING_IN = 2131493105;
  public static final int LOGIN = 2131493106;
  public static final int LOGIN_DISCLAIMER = 2131493108;
  public static final int LOGIN_DISCLAIMER_EXPRESS_LOGIN = 2131493522;
  /**
   * LOGIN_FAILED_1 (2131493109) has a numeric suffix, but this class defines no other
   * LOGIN_FAILED_ name.
   */
  public static final int LOGIN_FAILED_1 = 2131493109;
  public static final int LOGIN_ON_TOP = 2131493110;
  public static final int LOGIN_OPTIONS = 2131493107;
  public static final int LOGOUT = 2131493112;
  /**
   * The LOG_FILE ids are not all in one place: LOG_FILE_ACCESS_DENED is 2131493385, while
   * READING_ERROR, UPLOADING_INTERRUPTED and WAS_UPLOADED run 2131493113 to 2131493115.
   */
  public static final int LOG_FILE_ACCESS_DENED = 2131493385;
  public static final int LOG_FILE_READING_ERROR = 2131493113;
  public static final int LOG_FILE_UPLOADING_INTERRUPTED = 2131493114;
  public static final int LOG_FILE_WAS_UPLOADED = 2131493115;
  public static final int LONG = 2131493462;
  public static final int LONG_AUTOLOGOUT_CONFIRMATION = 2131493459;
  public static final int LONG_CLICK = 2131493104;
  public static final int LOW = 2131493116;
  public static final int LOW_LABEL = 2131493468;
  public static final int MAKE_CALL = 2131493456;
  public static final int MANAGE = 2131493699;
  public static final int MARGIN = 2131493538;
  public static final int MARGINS = 2131493117;
  public static final int MARGIN_CUSHION = 2131493537;
  /**
   * MARGIN_CUSHION_ (2131493489) and MARGIN_CUSHION (2131493537) are two entries. MARGIN_CUSHION
   * is followed immediately by MARGIN (2131493538).
   */
  public static final int MARGIN_CUSHION_ = 2131493489;
  public static final int MARKET = 2131493118;
  public static final int MARKETONCLOSE = 2131493119;
  public static final int MARKET_DATA = 2131493120;
  public static final int MARKET_DATA_HAS_BEEN_HALTED = 2131493463;
  public static final int MARKET_FORECAST = 2131493730;
  public static final int MARKET_IF_TOUCHED = 2131493712;
  public static final int MARKET_MAKER = 2131493121;
  public static final int MARKET_NOTIFICATIONS = 2131493496;
  public static final int MARKET_ON_CLOSE = 2131493711;
  public static final int MARKET_PROTECT = 2131493714;
  public static final int MARKET_TO_LIMIT = 2131493122;
  public static final int MARKET_VALUE = 2131493552;
  public static final int MAXIMUM_LEGS = 2131493749;
  public static final int MAXIMUM_NUMBER_OF_PAGES_EXCEEDED = 2131493566;
  public static final int MAX_SCREENS_REACHED = 2131493663;
  public static final int MENU = 2131493660;
  public static final int MESSAGE = 2131493123;
  public static final int METHOD = 2131493124;
  public static final int MID_POINT = 2131493603;
  public static final int MILLIONS_R = 2131493442;
  public static final int MISSING_URL = 2131493532;
  public static final int MKT_NOTIFY_MSG = 2131493492;
  public static final int MKT_VAL = 2131493125;
  public static final int MKT_VALUE = 2131493126;
  public static final int MKT_VAL_LABEL = 2131493477;
  public static final int MOBILE_TRADING_ASSISTANT = 2131493403;
  public static final int MOBILE_TRADING_ASSISTANT_INVITE_MSG = 2131493404;
  public static final int MOBILE_TWS = 2131493402;
  public static final int MOBILE_TWS_FOR_TABLET = 2131493644;
  public static final int MOBILE_TWS_FOR_TABLET_ADVERTIZE = 2131493647;
  public static final int MODIFY_ORDER = 2131493127;
  public static final int MODIFY_PRICE = 2131493128;
  public static final int MODIFY_PRICE_EXISTING_ORDER = 2131493129;
  public static final int MORE = 2131493519;
  public static final int MOVE = 2131493130;
  public static final int MSG_MD_SETTINGS_CLEARED = 2131493460;
  public static final int MSG_RESET = 2131493388;
  public static final int MTA_ALERT_FAILED = 2131493513;
  public static final int MTA_FUT_ROLL_MSG = 2131493514;
  public static final int MTA_TAKE_A_MOMENT = 2131493511;
  public static final int MV = 2131493551;
  public static final int NAME = 2131493131;
  public static final int NBBO = 2131493465;
  public static final int NETWORK_CONFIG = 2131493132;
  /**
   * MSG_MD_SETTINGS_CLEARED, NETWORK_CONNECTION_DENIED and other mid-list names show that value
   * order follows no pattern that can be reconstructed from the names alone.
   */
  public static final int NETWORK_CONNECTION_DENIED = 2131493387;
  public static final int NET_AMOUNT = 2131493133;
  public static final int NEWS = 2131493137;
  public static final int NEWS_CAPITAL = 2131493138;
  public static final int NEWS_DETAILS_FAILED = 2131493144;
  public static final int NEW_FEATURE = 2131493636;
  public static final int NEW_LANGUAGE = 2131493661;
  public static final int NEW_LANGUAGE_NEED_RESTART = 2131493662;
  public static final int NEW_WATCHLIST_NAME = 2131493135;
  public static final int NEXT = 2131493483;
  public static final int NEXT_PAGE = 2131493134;
  public static final int NEXT_RECONNECT_IN = 2131493155;
  public static final int NEXT_RECONNECT_IN_ = 2131493558;
  public static final int NO = 2131493165;
  public static final int NONE = 2131493166;
  public static final int NOTE_READ_ONLY_ACCESS_IS_ENABLED = 2131493163;
  public static final int NOTIFICATION_SETTINGS = 2131493643;
  public static final int NOT_ENOUGH_DATA_DISPLAY_ORDER = 2131493162;
  public static final int NOT_PART_OF_CERTIFICATE = 2131492985;
  public static final int NO_ACTIVE_NET_SELECTED = 2131493156;
  public static final int NO_APPLICATION_AVAILABLE_TO_SEND_EMAIL = 2131493202;
  public static final int NO_APPLICATION_AVAILABLE_TO_VIEW = 2131493201;
  public static final int NO_CHART_AVAILABLE = 2131493425;
  public static final int NO_COVERAGE_MSG = 2131493607;
  public static final int NO_DATA = 2131493157;
  public static final int NO_DELAYED_DATA = 2131493159;
  public static final int NO_DELIVERY_EMAIL = 2131493512;
  public static final int NO_ITEMS_TO_DISPLAY = 2131493160;
  public static final int NO_NETWORKS_AVAIL = 2131493161;
  public static final int NO_NEWS = 2131493158;
  public static final int NO_ORDERS = 2131493464;
  public static final int NO_RELATED_TICKERS = 2131493145;
  public static final int NO_THANKS = 2131493575;
  public static final int NSE_USER_REQUIRES_SSL = 2131493669;
  public static final int N_A = 2131493164;
  /**
   * OFF (2131493508) and Off (2131493510) are separate fields. Java identifiers are
   * case-sensitive, so both compile side by side, and a lookup with the wrong case gets the other
   * entry. ON (2131493507) and On (2131493509) interleave with them.
   */
  public static final int OFF = 2131493508;
  public static final int OK = 2131493169;
  public static final int ON = 2131493507;
  public static final int ONE_LEG = 2131493753;
  public static final int ONLINE_HELP = 2131493410;
  public static final int OPEN = 2131493380;
  public static final int OPEN_CLOSE = 2131493476;
  public static final int OPEN_IN_BROWSER = 2131493151;
  public static final int OPEN_IN_PDF_RADER = 2131493152;
  public static final int OPEN_LABEL = 2131493472;
  public static final int OPEN_NAVIGATION_UDERLINED = 2131493719;
  public static final int OPERATOR = 2131493171;
  public static final int OPTIONAL_FILTERS = 2131493172;
  public static final int OPTIONS = 2131493173;
  public static final int OPTION_CHAIN_COMBO_BUILDER = 2131493560;
  public static final int OPTION_STATS = 2131493180;
  public static final int OPT_TRADES_TAILORED_MSG = 2131493727;
  public static final int OR = 2131493167;
  public static final int ORDER = 2131493181;
  public static final int ORDERS = 2131493182;
  public static final int ORDERS_ALL_SWITCH_INFO = 2131493170;
  public static final int ORDERS_CAPITAL = 2131493183;
  public static final int ORDER_DETAILS = 2131493185;
  public static final int ORDER_ID = 2131493668;
  public static final int ORDER_IS_NOT_READY = 2131493186;
  public static final int ORDER_ORIGINATOR = 2131493187;
  public static final int ORDER_SIZE_NOT_MULTIPLE_LOT_SIZE_ERR = 2131493646;
  public static final int ORDER_STATUS = 2131493188;
  public static final int ORDER_TICKET = 2131493189;
  /**
   * ORDER_TYPE (2131493190) and ORDER_TYPE_2 (2131493191) are consecutive. The suffix is part of
   * the name and does not relate to the offset.
   */
  public static final int ORDER_TYPE = 2131493190;
  public static final int ORDER_TYPE_2 = 2131493191;
  public static final int ORGANIZATION = 2131492980;
  public static final int ORGANIZATIONAL_UNIT = 2131492981;
  public static final int OR_SELECT_FROM = 2131493168;
  public static final int OS_VERSION = 2131493612;
  public static final int OUTSIDE_RTH = 2131493192;
  public static final int OVERWRITE = 2131493193;
  /**
   * Off sits two above OFF. The four ON/OFF ids fill 2131493507 to 2131493510 as ON, OFF, On, Off.
   */
  public static final int Off = 2131493510;
  public static final int On = 2131493509;
  public static final int PAGE_NAME_ALREADY_USED = 2131493194;
  public static final int PARAMETER_ERROR = 2131493309;
  public static final int PASSWORD = 2131493195;
  public static final int PASSWORD_IS_INVALID = 2131493196;
  public static final int PATENT_PENDING = 2131493757;
  public static final int PCNT_OF_ACCT_VALUE = 2131493498;
  public static final int PCT_CHANGE = 2131493520;
  public static final int PCT_CHANGE_FULL = 2131493521;
  public static final int PDF_AVAILABLE_FOR_IB_CLIENTS = 2131493758;
  public static final int PDF_CHART_HINT = 2131493760;
  public static final int PDF_CHART_RESET_ON_RECONNECT = 2131493741;
  public static final int PDF_CONTRACT_HINT = 2131493759;
  public static final int PERCENT = 2131493197;
  public static final int PERCENT_CHANGE = 2131493542;
  public static final int PERFORMANCE_SCANNER_TYPE = 2131493751;
  public static final int PER_ACCOUNT = 2131493198;
  public static final int PE_LABEL = 2131493471;
  public static final int PHONE_INFO_DENIED = 2131493199;
  public static final int PLEASE_ENTER_WATCHLIST_NAME = 2131493518;
  public static final int PLEASE_SELECT_TEXT_NOW = 2131493150;
  public static final int PLEASE_WAIT_WHILE_LOADING_CHART = 2131493517;
  public static final int PNL_RANGE = 2131493737;
  public static final int PORTFOLIO = 2131493203;
  public static final int PORTFOLIO_ACCOUNT_DATA = 2131493615;
  public static final int PORTFOLIO_NEWS = 2131493136;
  public static final int POS = 2131493204;
  public static final int POSITION = 2131493205;
  /**
   * POSITION (2131493205) and POSITION_ (2131493206) are adjacent, while POS_ (2131493452) and POS
   * (2131493204) are unrelated in value. Removing or adding an underscore changes which id is
   * read.
   */
  public static final int POSITION_ = 2131493206;
  public static final int POSITION_NOTIFICATIONS = 2131493500;
  public static final int POS_ = 2131493452;
  public static final int POS_NOTIFY_MSG = 2131493494;
  public static final int PRESS_TO_INVOKE_DEBUG_KEY = 2131493642;
  public static final int PRESS_TO_OPEN_CHART = 2131493416;
  public static final int PRESS_TO_RESET_SUPPRESSED_MSGS = 2131493629;
  public static final int PRESS_TO_SHOW_BULLETINS = 2131492940;
  public static final int PRESS_TO_SHOW_CONNECTION_STATUS = 2131493630;
  public static final int PRESS_TO_SHOW_QUICKSTART_GUIDE = 2131493764;
  public static final int PRESS_TO_UPLOAD_LOG = 2131493632;
  public static final int PREV = 2131493482;
  public static final int PREVIOUS = 2131493208;
  public static final int PREV_PAGE = 2131493207;
  public static final int PRICE = 2131493209;
  public static final int PRICE_ALERT = 2131493210;
  public static final int PRICE_ON = 2131493738;
  public static final int PROBABILITY = 2131493725;
  public static final int PROBABILITY_LAB = 2131493761;
  public static final int PROBABILITY_LAB_IS_NOT_AVAILABLE = 2131493739;
  public static final int PRODUCT_PAGE = 2131493408;
  public static final int PROFESSIONAL = 2131493211;
  public static final int PROFIT_TAKER = 2131493585;
  public static final int PROFIT_TAKER_LIMIT_PRICE = 2131493587;
  public static final int PROP_LAB_SETTINGS = 2131493726;
  public static final int PUBLIC_NETWORK = 2131493212;
  public static final int PUT = 2131493213;
  public static final int PUT_ = 2131493625;
  public static final int PUT_CALL = 2131493393;
  public static final int P_AND_L = 2131493451;
  public static final int P_AND_L_PLAIN = 2131493516;
  /**
   * PnL (2131493545), P_AND_L (2131493451), P_AND_L_PLAIN (2131493516) and REALIZED_PNL
   * (2131493225) are four distinct entries. None of them is an alias of another.
   */
  public static final int PnL = 2131493545;
  public static final int QTY = 2131493215;
  public static final int QTY_ = 2131493216;
  public static final int QUANTITY = 2131493214;
  public static final int QUIT = 2131493217;
  public static final int QUOTES = 2131493218;
  public static final int QUOTES_AND_CHARTS = 2131493219;
  public static final int QUOTES_CHARTS_TRADING = 2131493457;
  /**
   * QUOTES_MSG_1, _2, _3 and _5 hold the consecutive values 2131493220 to 2131493223. QUOTES_MSG_5
   * is therefore 2131493223, not 2131493224, and the suffix cannot be used as an offset.
   */
  public static final int QUOTES_MSG_1 = 2131493220;
  public static final int QUOTES_MSG_2 = 2131493221;
  public static final int QUOTES_MSG_3 = 2131493222;
  public static final int QUOTES_MSG_5 = 2131493223;
  public static final int RANGE = 2131493466;
  public static final int REALIZED_PNL = 2131493225;
  public static final int REALTIME = 2131493224;
  public static final int REDIRECTING = 2131493430;
  public static final int REDIRECT_AND_KEEP_OPEN = 2131493226;
  public static final int REDIRECT_TO_BROWSER = 2131493227;
  public static final int RELATED_ARTICLES = 2131493153;
  public static final int RELATED_TICKERS = 2131493659;
  public static final int RELATIVE = 2131493228;
  public static final int RELEASE_LOAD_MORE = 2131493143;
  public static final int REL_OFFSET = 2131493229;
  public static final int REL_PRC_OFFSET = 2131493230;
  public static final int REMIND_LATER = 2131493231;
  public static final int REMIND_ME = 2131493635;
  public static final int REMOVE_PAGE = 2131493232;
  public static final int REMOVE_QUOTE = 2131493233;
  public static final int REMOVE_SCANNER = 2131493234;
  public static final int RENAME_PAGE = 2131493235;
  public static final int REPEATABLE = 2131493238;
  public static final int REPORT_PROBLEM_UDERLINED = 2131493720;
  public static final int REQUESTING = 2131493236;
  public static final int REQUEST_ACCT_DATA_FAILED = 2131493237;
  public static final int RESEARCH = 2131493239;
  public static final int RESET = 2131493240;
  public static final int RESET_QUOTES = 2131493383;
  public static final int RESET_SCANNERS = 2131493384;
  public static final int RHO = 2131493746;
  public static final int ROTATE_PHONE_OR_SCROLL = 2131493241;
  /**
   * RO_RW_MSG (2131493527) and RW_RO_MSG (2131493528) have mirrored names, and swapping them still
   * compiles. They follow ENTERED_USER_DOES_NOT_MATCH_CURRENT_USER at 2131493526.
   */
  public static final int RO_RW_MSG = 2131493527;
  public static final int RW_RO_MSG = 2131493528;
  public static final int SAVE = 2131493242;
  public static final int SAVE_AND_EXIT = 2131493443;
  public static final int SAVE_CHANGES = 2131493243;
  public static final int SAVE_SCANNER = 2131493244;
  public static final int SAVE_TEXT_MESSAGE_AND_EMAIL = 2131493455;
  public static final int SAVE_USERNAME = 2131493245;
  public static final int SAVE_WATCHLISTS_TO_CLOUD = 2131493246;
  public static final int SCANNER = 2131493248;
  public static final int SCANNERS = 2131493247;
  public static final int SCANNER_ALREADY_EXISTS = 2131493249;
  public static final int SCANNER_EDIT_EXIT_MESSAGE = 2131493439;
  public static final int SCANNER_NAME = 2131493250;
  public static final int SCREENSHOT_UNAVAILABLE = 2131493415;
  public static final int SCROLL_FOR_LARGER_VIEW = 2131493424;
  public static final int SEARCH = 2131493251;
  public static final int SEARCH_FOR_SYMBOL = 2131493448;
  public static final int SEARCH_QUOTE = 2131493453;
  public static final int SECURE_CODE_CARD_HAS_EXPIRED = 2131493605;
  public static final int SELECT = 2131493252;
  public static final int SELECT_ACCOUNT = 2131493253;
  public static final int SELECT_CONTRACT = 2131493254;
  public static final int SELECT_DEVICE_FOR_IMPORT_SYNC = 2131493255;
  public static final int SELECT_INSTRUMENT = 2131493256;
  public static final int SELECT_SCANNER_TYPE = 2131493257;
  public static final int SELECT_SORT_METHOD = 2131493515;
  public static final int SELECT_STUDIES = 2131493301;
  public static final int SELECT_TIME_ZONE = 2131493505;
  public static final int SELL = 2131493258;
  public static final int SELL_ = 2131493593;
  public static final int SELL_CAPITAL = 2131493259;
  public static final int SEND = 2131493260;
  public static final int SENDING_ORDER = 2131493261;
  public static final int SEND_TO_EMAIL = 2131493262;
  public static final int SERVER = 2131493263;
  /**
   * SERVER (2131493263) and SERVER_ (2131493555) are different entries. SERVER_VERSION
   * (2131493264) is the one adjacent to SERVER.
   */
  public static final int SERVER_ = 2131493555;
  public static final int SERVER_VERSION = 2131493264;
  public static final int SETTINGS = 2131493265;
  public static final int SHARPE_RATIO = 2131493733;
  public static final int SHORT = 2131493461;
  public static final int SHOW_ACCOUNT_DATA_IN_PORTFOLIO = 2131493631;
  public static final int SHOW_ALL = 2131493266;
  /**
   * SHOW_ALL (2131493266) and SHOW_ALL_ (2131493620) differ only by the trailing underscore.
   * SHOW_ALL_ sits next to FILTER (2131493621).
   */
  public static final int SHOW_ALL_ = 2131493620;
  public static final int SHOW_CHART = 2131493267;
  public static final int SHOW_COMPANY_NAME = 2131493665;
  public static final int SHOW_CROSSHAIR = 2131493390;
  public static final int SHOW_FX_PRECISION_DESCRIPTION = 2131493273;
  public static final int SHOW_FX_PRECISION_TITLE = 2131493272;
  public static final int SHOW_HELP_HINTS = 2131493268;
  public static final int SHOW_LAST_KNOWN_QUOTE = 2131493269;
  public static final int SHOW_LAST_KNOWN_QUOTE_DESCRIPTION = 2131493270;
  public static final int SHOW_LAST_KNOWN_QUOTE_INTRO = 2131493271;
  public static final int SHOW_QUICKSTART_GUIDE = 2131493763;
  public static final int SHOW_UPL = 2131493434;
  public static final int SHOW_VALUE = 2131493433;
  public static final int SIMPLE_ORDER = 2131493276;
  public static final int SIZE = 2131493277;
  public static final int SKIPPED_PAGES_INFO = 2131493278;
  public static final int SLD = 2131493722;
  public static final int SMALLER = 2131493279;
  public static final int SMARTPHONE = 2131493280;
  public static final int SOLD = 2131493281;
  /**
   * The sort ids run SORTED_BY_ACTION 2131493282, SORTED_BY_SYMBOL 283, SORTED_BY_TIME 284,
   * SORT_BY_TIME 285, SORT_BY_TIME_ASCENDING 286, SORT_BY_TIME_DESCENDING 287. SORT_BY_ACTION and
   * SORT_BY_SYMBOL are separate at 2131493397 and 2131493398.
   */
  public static final int SORTED_BY_ACTION = 2131493282;
  public static final int SORTED_BY_SYMBOL = 2131493283;
  public static final int SORTED_BY_TIME = 2131493284;
  public static final int SORT_BY = 2131493564;
  public static final int SORT_BY_ACTION = 2131493397;
  public static final int SORT_BY_SYMBOL = 2131493398;
  public static final int SORT_BY_TIME = 2131493285;
  public static final int SORT_BY_TIME_ASCENDING = 2131493286;
  public static final int SORT_BY_TIME_DESCENDING = 2131493287;
  public static final int SPECIALIST = 2131493288;
  /**
   * SSL (2131493670) heads a run with USE_SSL 671, USE_SSL_CONFIRM 672, USE_SSL_HELP 673 and
   * USE_NON_SSL_CONFIRM 674. NSE_USER_REQUIRES_SSL sits just before it at 2131493669.
   */
  public static final int SSL = 2131493670;
  public static final int SSL_CERTIFICATE = 2131492976;
  /**
   * The certificate-dialog ids are consecutive from 2131492972 to 2131492985:
   * SSL_CERTIFICATE_PROBLEM, I_UNDERSTAND_THE_RISKS, CONNECT, VIEW_CERTIFICATE, SSL_CERTIFICATE,
   * ISSUED_TO, ISSUED_BY, COMMON_NAME, ORGANIZATION, ORGANIZATIONAL_UNIT, ISSUED_ON, EXPIRES_ON,
   * SUBJECT_ALTERNATIVE_NAME, NOT_PART_OF_CERTIFICATE.
   */
  public static final int SSL_CERTIFICATE_PROBLEM = 2131492972;
  public static final int START_IMPORT = 2131493289;
  public static final int STATUS = 2131493290;
  public static final int STK = 2131493563;
  /**
   * The instrument names run STOCK 2131493174, FUTURES 175, INDEX 176, FUTURES_OPTIONS 177,
   * WARRANT 178, FOREX 179, with OPTIONS just before at 2131493173.
   */
  public static final int STOCK = 2131493174;
  public static final int STOCK_LEG = 2131493291;
  public static final int STOP = 2131493292;
  public static final int STOP_LIMIT = 2131493293;
  public static final int STOP_LIMIT_OFFSET = 2131493294;
  /**
   * The attached-order ids cluster from 2131493583 to 2131493594: ATTACH_ORDER,
   * ATTACHED_ORDERS_DETAILS, PROFIT_TAKER, BRACKET, PROFIT_TAKER_LIMIT_PRICE, STOP_LOSS,
   * STOP_LOSS_STOP_PRICE, STOP_LOSS_TYPE, STOP_LOSS_LIMIT_PRICE, BUY_, SELL_,
   * CANCEL_ORDER_AT_PRICE.
   */
  public static final int STOP_LOSS = 2131493588;
  public static final int STOP_LOSS_LIMIT_PRICE = 2131493591;
  public static final int STOP_LOSS_STOP_PRICE = 2131493589;
  public static final int STOP_LOSS_TYPE = 2131493590;
  public static final int STOP_OFFSET = 2131493295;
  /**
   * STOP_PRICE (2131493296) belongs to the older STOP run from STOP (2131493292) to STOP_TYPE
   * (2131493297). STOP_LOSS_STOP_PRICE (2131493589) is a different id.
   */
  public static final int STOP_PRICE = 2131493296;
  public static final int STOP_PROTECTION = 2131493715;
  public static final int STOP_TYPE = 2131493297;
  public static final int STORAGE_ACTIVITY_FAILED = 2131493298;
  public static final int STRATEGIES = 2131493735;
  public static final int STRATEGY = 2131493736;
  public static final int STRATEGY_PERFORMANCE = 2131493750;
  public static final int STRIKE = 2131493299;
  public static final int STRIKE_LIST_EMPTY = 2131493102;
  public static final int STRUCTURED_PRODUCT = 2131493561;
  public static final int STUDIES_LABEL = 2131493300;
  public static final int SUBJECT_ALTERNATIVE_NAME = 2131492984;
  public static final int SUBMIT = 2131493306;
  public static final int SUBMIT_BUY = 2131493307;
  public static final int SUBMIT_SELL = 2131493308;
  public static final int SUPPORT = 2131493409;
  public static final int SUPPRESSED_MSGS = 2131493618;
  public static final int SWITCH_ACCOUNT = 2131493418;
  public static final int SWITCH_TO = 2131493419;
  public static final int SYMBOL = 2131493310;
  public static final int SYNCED = 2131493311;
  public static final int SYNC_COLUMNS_LAYOUT = 2131493274;
  public static final int SYNC_COLUMNS_LAYOUT_DESCRIPTION = 2131493275;
  public static final int SYNC_LABEL_WITH_INFO = 2131493312;
  public static final int TABLET = 2131493313;
  public static final int TACTILE_TOUCH = 2131493417;
  public static final int TAKE_SCREENSHOT_FORBIDDEN = 2131493314;
  public static final int TAP_DONE = 2131493317;
  public static final int TAP_OPTIONS_ABOVE_TO_SELECT_TO_SELECT_LEGS = 2131493316;
  public static final int TARGET_OFFSET = 2131493315;
  public static final int TERMS = 2131493318;
  public static final int TERMS_TEXT = 2131493379;
  public static final int TESTING = 2131493319;
  public static final int TEXT_MESSAGE = 2131493320;
  public static final int TEXT_TO = 2131493321;
  public static final int THETA = 2131493745;
  public static final int THIRD = 2131492883;
  public static final int THIS_TICKER_ALREADY_OPENED = 2131493664;
  public static final int THREE_LEGS = 2131493755;
  public static final int TIF_IS_NOT_PERMITTED_FOR_ORDER_TYPE = 2131493702;
  public static final int TIME = 2131493322;
  /**
   * The TIME ids rise with span: TIME1HOUR 2131493648, TIME2HOURS 649, TIME1DAY 650, TIME2DAYS
   * 651, TIME1WEEK 652, TIME1MONTH 653, TIME3MONTHS 654, TIME6MONTHS 655, TIME1YEAR 656,
   * TIME2YEARS 657, TIME5YEARS 658. They are separate from the CHART_PERIOD_ ids of similar span.
   */
  public static final int TIME1DAY = 2131493650;
  public static final int TIME1HOUR = 2131493648;
  public static final int TIME1MONTH = 2131493653;
  public static final int TIME1WEEK = 2131493652;
  public static final int TIME1YEAR = 2131493656;
  public static final int TIME2DAYS = 2131493651;
  public static final int TIME2HOURS = 2131493649;
  public static final int TIME2YEARS = 2131493657;
  public static final int TIME3MONTHS = 2131493654;
  public static final int TIME5YEARS = 2131493658;
  public static final int TIME6MONTHS = 2131493655;
  public static final int TIMEOUT = 2131493103;
  public static final int TIMEZONE_TOOLTIP = 2131493504;
  public static final int TIME_CONDITION = 2131493540;
  public static final int TIME_IN_FORCE = 2131493323;
  public static final int TIME_PERIOD = 2131493324;
  public static final int TO = 2131493325;
  public static final int TODAY = 2131493474;
  public static final int TODAY_HL = 2131493626;
  public static final int TOO_MANY_CONTRACTS = 2131493565;
  public static final int TO_BUILD_STRATEGY_MSG = 2131493729;
  public static final int TRADE = 2131493326;
  public static final int TRADES = 2131493327;
  public static final int TRADE_ALERT = 2131493328;
  public static final int TRADE_DETAILS = 2131493329;
  public static final int TRADE_NOTIFICATIONS = 2131493502;
  public static final int TRADING_ACCOUNT = 2131493543;
  public static final int TRADING_ASSISTANT = 2131493488;
  public static final int TRADING_ASSISTANT_STATUS = 2131493501;
  public static final int TRADING_LOGIN = 2131493577;
  public static final int TRAIL = 2131493718;
  public static final int TRAILING = 2131493716;
  public static final int TRAILING_AMOUNT = 2131493330;
  public static final int TRAILING_STOP = 2131493331;
  public static final int TRAILING_STOP_LIMIT = 2131493332;
  public static final int TRAIL_LIMIT = 2131493717;
  public static final int TRANSMIT = 2131493333;
  public static final int TRANSMIT_MODIFY = 2131493334;
  public static final int TRANSMIT_ORDER = 2131493335;
  public static final int TRANSMIT_ORDER_CONFIRM = 2131493336;
  public static final int TRIGGERED = 2131493534;
  public static final int TRIGGER_PRICE = 2131493535;
  public static final int TRUNCATED = 2131493337;
  public static final int TRUNCATED_CONTRACTS_INFO = 2131493338;
  public static final int TRY_IT = 2131493639;
  public static final int TWO_LEGS = 2131493754;
  public static final int TWS = 2131493339;
  public static final int TWS_ACCOUNT = 2131493544;
  public static final int TYPE = 2131493340;
  public static final int UNABLE_CONNECT_VIA_AVAIL_NET = 2131493341;
  public static final int UNABLE_RECEIVE_ORDER_DETAILS = 2131493342;
  public static final int UNABLE_TO_OPEN_BROWSER = 2131493399;
  public static final int UNABLE_TO_RETRIEVE_CHART = 2131493427;
  public static final int UNABLE_UPDATE_IMAGES = 2131493386;
  public static final int UNDERLYING = 2131493343;
  public static final int UNKNOWN = 2131493344;
  public static final int UNKNOWN_CONDITION = 2131493539;
  public static final int UNKNOWN_ERROR = 2131493345;
  /**
   * The unrealized-P&L names are all distinct entries: UNREAL_P_L 2131493346, UNRL_P_L 2131493347,
   * UNRLEALIZED_P_L 2131493348, UNRLZ 2131493349, UNRL_PNL 2131493553, UNRL_PNL_LABEL 2131493480.
   */
  public static final int UNREAL_P_L = 2131493346;
  public static final int UNRLEALIZED_P_L = 2131493348;
  public static final int UNRLZ = 2131493349;
  public static final int UNRL_PNL = 2131493553;
  public static final int UNRL_PNL_LABEL = 2131493480;
  public static final int UNRL_P_L = 2131493347;
  public static final int UNUSUAL_BEHAVIOR = 2131493638;
  public static final int UPGRADE = 2131493350;
  public static final int UPGRADE_TO_FULL = 2131493351;
  public static final int UPLOAD = 2131493352;
  public static final int UPLOADING_LOG_FILE = 2131493353;
  public static final int UPLOAD_AND_CONTINUE = 2131493436;
  public static final int UPLOAD_LOG_FILE = 2131493354;
  public static final int UPLOAD_WARNING = 2131493355;
  public static final int URL_COPIED_TO_CLIPBOARD = 2131493147;
  public static final int URL_OPEN_FAILED = 2131493701;
  public static final int USERNAME = 2131493356;
  public static final int USE_NEAREST_SERVER = 2131493429;
  public static final int USE_NON_SSL_CONFIRM = 2131493674;
  public static final int USE_SSL = 2131493671;
  public static final int USE_SSL_CONFIRM = 2131493672;
  public static final int USE_SSL_HELP = 2131493673;
  public static final int USE_WIFI = 2131493357;
  public static final int VALUE = 2131493358;
  public static final int VEGA = 2131493744;
  public static final int VERSION = 2131493359;
  public static final int VIEW = 2131493444;
  public static final int VIEW_CERTIFICATE = 2131492975;
  public static final int VIEW_QUOTE_DETAILS = 2131493445;
  public static final int VOL = 2131493752;
  public static final int VOLUME = 2131493360;
  public static final int VOLUME_CHART = 2131493361;
  public static final int VOLUME_CONDITION = 2131493541;
  public static final int WAIT = 2131493423;
  public static final int WARRANT = 2131493178;
  public static final int WATCHLISTS = 2131493450;
  public static final int WATCHLISTS_ARE_IN_SYNC = 2131493370;
  public static final int WATCHLISTS_TO_IMPORT = 2131493371;
  public static final int WATCHLISTS_TO_SYNCHRONIZE = 2131493372;
  /**
   * The watchlist import and sync ids run consecutively from WATCHLIST_IMPORT (2131493362) to
   * WATCHLISTS_TO_SYNCHRONIZE (2131493372). The two AND_SYNC body ids sit apart at 2131493634 and
   * 2131493637.
   */
  public static final int WATCHLIST_IMPORT = 2131493362;
  public static final int WATCHLIST_IMPORT_AND_SYNC_BODY = 2131493634;
  public static final int WATCHLIST_IMPORT_AND_SYNC_NEW_FEATURE_BODY = 2131493637;
  public static final int WATCHLIST_IMPORT_LIMIT_EXCEEDED = 2131493364;
  public static final int WATCHLIST_IMPORT_SUMMARY = 2131493363;
  public static final int WATCHLIST_SYNC_COMPLETE = 2131493367;
  public static final int WATCHLIST_SYNC_DESKTOP_CONFIG = 2131493368;
  public static final int WATCHLIST_SYNC_HANDHELD_CONFIG = 2131493369;
  public static final int WATCHLIST_SYNC_INFO = 2131493365;
  public static final int WATCHLIST_SYNC_PLEASE_UPGRADE = 2131493366;
  public static final int WATERMARK_PASSWORD = 2131493422;
  public static final int WATERMARK_USERNAME = 2131493421;
  public static final int WHEEL_CONFIRMATION_ORDER = 2131493432;
  public static final int WITH_BRACKET = 2131493373;
  public static final int WITH_STOP = 2131493374;
  public static final int WITH_TARGET = 2131493375;
  public static final int YES = 2131493376;
  public static final int YOUR_PWD_IS_EXPIED = 2131493377;
  public static final int YOUR_PWD_WILL_EXPIRE = 2131493378;
  /**
   * This is the only lower-case field name. It holds 2131493697, one above AUTO_LOGOUT_12HOURS,
   * and is unrelated to FULL_SCREEN_CHART (2131493485). The highest value in the class is
   * HANDY_TRADER's 2131493765, which is 0x7F0C0385, entry 901.
   */
  public static final int full_screen_chart_header_singleLine = 2131493697;
}
