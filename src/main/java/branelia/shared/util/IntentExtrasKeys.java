/*
 * Gathers the string keys used for Intent extras between activities, covering login, quotes,
 * contract selection, the wheel editor, alerts, orders, news, trades and layouts. Each value is a
 * dotted name, and sender and receiver must use the identical string, since Bundle keys are
 * matched exactly and case-sensitively.
 */
package branelia.shared.util;

public class IntentExtrasKeys {

    /**
     * Every key is a compile-time constant, so javac copies its value into each class that reads
     * it; after changing a value, recompile every caller.
     */
    public final static String PRIVATELABEL_TYPE = "branelia.activity.privatelabel.privateLabelType";
    public final static String LINKS_TYPE = "branelia.activity.links.linksType";

    // name for webview activity parameter
    public final static String WEBVIEW_CAPTION = "branelia.activity.links.webviewCaption";
    // url for webview activity parameter
    public final static String WEBVIEW_URL = "branelia.activity.links.webviewUrl";

    /**
     * Login keys use branelia.form.login, as do ALLOW_RO_LOGIN and
     * FULL_ACCESS_TARGET_ACTIVITY_CLASS below, while AUTO_LOGOUT_SYS_NOTIF uses
     * branelia.activity.login instead.
     */
    public final static String AUTHENTICATION_TYPE = "branelia.form.login.authenticationType";
    public final static String AUTHENTICATION_FROM_LOGIN = "branelia.form.login.fromLogin";

    public final static String LAYOUT_TYPE = "branelia.layout_type";

    /**
     * Quote-list keys mix the branelia.quotes and branelia.form.quotes prefixes, so copy each
     * value exactly rather than rebuilding it from a prefix.
     */
    public final static String CONTRACTS_PAGE_NAME = "branelia.quotes.pageName";
    public final static String SCREEN_ORIENTATION = "branelia.form.quotes.screenOrientation";
    public final static String CONTRACTS_LIST = "branelia.quotes.contracts";
    public final static String QUOTES_SUBSCRIBED_STATE = "branelia.quotes.subscribed";
    public final static String CONTRACT_QUERY = "branelia.form.selectcontract.contractQuery";
    public final static String LIST_PAGE_CONTENT_MODIFIED = "branelia.form.quotes.quotesPageContentModified";
    public final static String LIST_PAGE_CONTENT = "branelia.form.quotes.quotesPageContent";
    public final static String MARKET_DATA_AVAILABILITY = "branelia.form.quotes.mktDataAvailability";

    /**
     * Keys naming one contract; when a stored extra has a different type from the one requested,
     * Bundle getters return their default, so sender and receiver must agree on types too.
     */
    public final static String SEC_TYPE = "branelia.activity.secType";
    public final static String SYMBOL = "branelia.activity.symbol";
    public final static String CONID = "branelia.activity.conid";
    public final static String CONID_EXCHANGE = "branelia.activity.conidExchange";
    public final static String EXPIRY = "branelia.intent.expiry";
    /**
     * Sits under branelia.combo rather than the branelia.activity prefix used by CONID.
     */
    public final static String COMBO_LEGS_CONIDS = "branelia.combo.contractdetails.legs.conids";

    /**
     * Keys for the alrafen screen. The base and new prices are separate keys, so both can be
     * read back.
     */
    public final static String TOOL_ID = "branelia.activity.alrafen.toolId";
    public final static String BASE_PRICE = "branelia.activity.alrafen.basePrice";
    public final static String NEW_PRICE = "branelia.activity.alrafen.newPrice";

    public final static String WHEEL_EDITOR_INIT_INFO = "branelia.activity.wheeleditor.intwheelcurvalue";

    public final static String WHEEL_CURRENT_VALUE = "branelia.activity.wheeleditor.intwheelcurvalue";
    /**
     * These wheel editor keys share the branelia.activity.wheeleditor prefix with the flags
     * further down.
     */
    public final static String WHEEL_EDITOR_RESULT = "branelia.activity.wheeleditor.result";
    public final static String WHEEL_EDITOR_ID = "branelia.activity.wheeleditor.id";

    /**
     * Order keys use the shorter branelia.act prefix, as ORDER_ID does further down.
     */
    public final static String ORDER_SIDE_EXTRAS = "branelia.act.contractdetails.orderSide";
    public final static String ORDER_SIZE_EXTRAS = "branelia.act.contractdetails.orderSize";

    public final static String ORDER_CLOSE_EXTRAS = "branelia.act.contractdetails.orderClose";

    /**
     * Alert keys share branelia.activity.alerts, and the condition keys below differ only in their
     * final segment.
     */
    public final static String ALERT_MESSAGE_TEXT = "branelia.activity.alerts.text";
    public final static String ALERT_MESSAGE_EMAIL = "branelia.activity.alerts.email";
    public final static String ALERT_MESSAGE_IS_EDITABLE = "branelia.activity.alerts.isEditable";

    public final static String WHEEL_EDITOR_HAS_MKT_DATA = "branelia.activity.wheeleditor.hasMktData";

    public final static String WHEEL_EDITOR_HIDE_STEP_BUTTONS = "branelia.activity.wheeleditor.hideStepButtons";

    public final static String WHEEL_EDITOR_PRICE_REQUIRED = "branelia.activity.wheeleditor.price.required";
    public final static String WHEEL_EDITOR_NONE_ALLOWED = "branelia.activity.wheeleditor.none_allowed";

    /**
     * Shares branelia.form.selectcontract with CONTRACT_QUERY and REDIRECT_TO_PARENT.
     */
    public final static String SEC_TYPE_KEY_FILTER = "branelia.form.selectcontract.secTypeFilter";

    public final static String ALERT_ID = "branelia.activity.alerts.alertId";

    public final static String ALERT_CONDITION = "branelia.activity.alerts.Condition";
    public final static String ALERT_CONDITION_BIND = "branelia.activity.alerts.ConditionBind";
    public final static String ALERT_CONDITION_INDEX = "branelia.activity.alerts.ConditionIndex";
    public final static String ALERT_NAMES = "branelia.activity.alerts.AlertNames";

    public final static String ALLOW_RO_LOGIN = "branelia.form.login.ro";

    // Номер страницы about в image activity
    public final static String ABOUT_PAGE_NUMBER = "branelia.activity.image.aboutPageNumber";

    public final static String FULL_ACCESS_TARGET_ACTIVITY_CLASS = "branelia.form.login.full_access.target_activity";

    public final static String SELECTED_ITEMS ="branelia.selected_items";

    public final static String TRANSPARENT = "branelia.activity.transparent";

    /**
     * This value is a leading part of the two delegate keys below; Bundle compares whole keys, so
     * the three never collide.
     */
    public final static String INTENT_COUNTER = "branelia.intent.counter";

    public final static String INTENT_COUNTER_CLASS_NAME_DELEGATE = "branelia.intent.counter.class.name.delegate";

    public final static String INTENT_COUNTER_DELEGATE = "branelia.intent.counter.delegate";

    public final static String INTENT_COLLAPSE_STACK_ON_DONE = "branelia.intent.collapse.stack.on.done";

    public final static String REDIRECT_TO_PARENT = "branelia.form.selectcontract.returnToParent";

    /**
     * The PDF and feature-intro keys each sit under their own top-level branelia segment.
     */
    public final static String PDF_INTRO_FILTER = "branelia.pdf.intro.filter";

    public final static String CHECK_FEATURE_INTRO = "branelia.check.feature.intro";

    public final static String AUTO_LOGOUT_SYS_NOTIF = "branelia.activity.login.autoLogoutSystemNotofocation";

    /**
     * News keys; CLOSE_ON_SAME_CONTRACT_CLICK also lives under branelia.news.
     */
    public final static String NEWS_HEADLINE = "branelia.news.headline";

    public final static String NEWS_SOURCE = "branelia.news.source";

    public final static String CLOSE_ON_SAME_CONTRACT_CLICK = "branelia.news.close.on.same.contract.click";

    public final static String ORDER_ID = "branelia.act.order.orderId";
    /**
     * The bulk key appends .bulk to this value and stays a distinct key.
     */
    public final static String CONTRACT_DETAILS_EXTRAS = "branelia.contractdetails.data";
    public final static String CONTRACT_DETAILS_EXTRAS_BULK = "branelia.contractdetails.data.bulk";

    /**
     * Trade keys, all under branelia.trade.
     */
    public final static String TRADE_EXEC_ID = "branelia.trade.execId";
    public final static String TRADE_SYMBOL = "branelia.trade.symbol";
    public final static String TRADE_INFO = "branelia.trade.info";

    public final static String LAYOUT_ID = "branelia.layout_id";

    /**
     * Uses branelia.selectcontract, without the form segment of the other contract-selection keys.
     */
    public final static String SELECT_CONTRACT_TARGET_ACTIVITY_DEFINED = "branelia.selectcontract.target.activity";

}
