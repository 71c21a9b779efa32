/*
 * Holds the catalogue of message field descriptors. Each descriptor constant pairs a field name
 * with a numeric id and, for some, a category. Each typed descriptor class builds, parses, reads
 * and writes tags of its own value type. Loading the class runs the field initializers top to
 * bottom, and every descriptor built with registration on puts itself into one shared table keyed
 * by id. findTag searches that table to turn an incoming numeric id back into its descriptor.
 * Values are read from MapIntToString or BaseMessage and written by the concrete tag classes into
 * a StringBuffer.
 */
package messages.tags;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.MapIntToString;

import utils.S;

/**
 * A holder of static constants and nested descriptor classes with no instance state. Touching any
 * member loads the class, and that fills the registry with every descriptor created with
 * registration enabled.
 */
public class FixTags {

	/**
	 * Category codes that a descriptor reports through type(). They are distinct powers of two.
	 * Descriptors built without a category get the literal 0 from the base constructor, which
	 * equals this TYPE_UNKNOWN value.
	 */
	public static final int TYPE_UNKNOWN		= 0x00;
	public static final int TYPE_MARKET_DATA	= 0x01;
	public static final int TYPE_CONTRACT_DATA	= 0x02;
	public static final int TYPE_POSITION_DATA	= 0x04;
	public static final int TYPE_MISC			= 0x08;

	/**
	 * Registry from boxed fix id to descriptor, filled by the FixTagDescription constructor.
	 * Static initializers run in textual order, so this table must stay above every descriptor
	 * constant. If it were declared below them, the first descriptor would find it null while
	 * registering, and class loading would fail. Keys are Integer, and Hashtable compares them by
	 * value, so a freshly boxed id finds the stored entry.
	 */
	private static final Hashtable s_tags = new Hashtable();

	// auth
	public static final StringTagDescription	CONMAN_ROUTING			= new StringTagDescription(		"coman_routing",			96			);
	/**
	 * The two-argument String constructor registers the descriptor under its id with category 0.
	 * findTag(320) therefore returns this constant once the class is loaded.
	 */
	public static final StringTagDescription	REQUEST_ID				= new StringTagDescription(		"request_id",				320			);
	public static final StringTagDescription	USERNAME				= new StringTagDescription(		"username", 				7001		);
	public static final StringTagDescription	PASSWORD				= new StringTagDescription(		"password", 				7002		);
	/**
	 * Encoded-string descriptors keep the value as a String but hand conversion to
	 * EncodedStringTag, for both building a tag and reading it from a map.
	 */
	public static final EncodedStringTagDescription DEVICE_TAG = new EncodedStringTagDescription("device_tag", 7700);
	public static final EncodedStringTagDescription STATS_INFO = new EncodedStringTagDescription("stats_info", 7701);
	public static final EncodedStringTagDescription EMAIL_ADDRESS 		= new EncodedStringTagDescription("email_address", 7702); 
	/**
	 * Int descriptors parse text with Integer.parseInt, so a non-numeric value for this id throws
	 * when converted through fromString.
	 */
	public static final IntTagDescription 		COMPETING_STATE = new IntTagDescription("compete_state", 7500);
	public static final LongTagDescription	 	CLIENT_ID = new LongTagDescription("client_id", 7999);
	/**
	 * Registered for 6034, so a lookup of 6034 resolves to this int descriptor.
	 */
	public static final IntTagDescription	 	VERSION = new IntTagDescription("version", 6034);
	/**
	 * Uses the same id as VERSION but passes false, so it stays out of the registry and
	 * findTag(6034) keeps returning VERSION. It can still read its value, because fromStream and
	 * mkTag(map) use the descriptor's own id rather than the registry.
	 */
	public static final StringTagDescription  	SERVER_VERSION = new StringTagDescription("server version", 6034, false);
	public static final StringTagDescription  	CLIENT_VERSION = new StringTagDescription("client_version", 6035);
	public static final StringTagDescription  	SERVER_NAME = new StringTagDescription("farm_name", 6145);
	/**
	 * Boolean descriptors turn text into a value through MapIntToString.getBool. isTrue treats an
	 * absent value as false.
	 */
	public static final BooleanTagDescription	IS_OK						= new BooleanTagDescription(	"is_ok",					7000		);
    public static final BooleanTagDescription   COMPETITION                 = new BooleanTagDescription(    "competition",              7501        );
	public static final StringTagDescription	TEXT						= new StringTagDescription(		"text", 					58			);
	public static final StringTagDescription	REDIRECT_PEER				= new StringTagDescription(		"redirect_peer",			7010		);
	public static final BooleanTagDescription	REDIRECTED					= new BooleanTagDescription(	"redirect_param",			6651		);

	public static final StringTagDescription	APP_NAME					= new StringTagDescription(		"app_name",					6058		);
	public static final StringTagDescription	HB_HOST_BASENAME			= new StringTagDescription(		"hb_host_basename",			6059		);
	
	/**
	 * Long descriptors parse with Long.parseLong, so flag words wider than 32 bits survive
	 * conversion.
	 */
	public static final LongTagDescription 		CLIENT_CAPABILITIES 		= new LongTagDescription("client_capabilities", 6542);
	
	public static final IntTagDescription READ_ONLY_ACCESS_STATE = new IntTagDescription("read_only_access_state", 7012);
    public static final IntTagDescription READ_ONLY_ACCESS_MANAGEMENT = new IntTagDescription("read_only_acccess_management", 7013);

	/**
	 * Registered like any other descriptor. Only the numeric id, not the field's grouping in this
	 * file, decides what findTag returns.
	 */
	public static final IntTagDescription		AUTH_SESSION_ID					= new IntTagDescription(			"auth_session_id",					34			);    
	public static final StringTagDescription	SSO_BASE_URL					= new StringTagDescription(			"sso_base_url",				6507		);
	public static final StringTagDescription	SSO_SERVICE_PARAMS				= new StringTagDescription(			"sso_service_params",		6508		);
	public static final StringTagDescription	STORAGE_VENDOR_TYPE					= new StringTagDescription(			"storage_vendor_type",				6382			);
	public static final StringTagDescription	STORAGE_VENDOR_ACCESS_KEY			= new StringTagDescription(			"storage_vendor_access_key",		6386		);
	public static final StringTagDescription	STORAGE_VENDOR_SERVER				= new StringTagDescription(			"storage_vendor_server",		6387		);
	/**
	 * Parsed as a long, so values beyond the int range, such as 9000000000, convert without
	 * overflow.
	 */
	public static final LongTagDescription		STORAGE_SIGN_EXPIRE					= new LongTagDescription(			"storage_sign_expire",				6383			);
	public static final StringTagDescription	STORAGE_SIGN_PAYLOAD				= new StringTagDescription(			"storage_sign_payload",				6384		);

	// client server common
	public static final StringTagDescription	ACCOUNT_LIST			= new StringTagDescription(		"account_list",				7005		);
	public static final StringTagDescription	ALLOWED_FEATURES		= new StringTagDescription(		"allowed_features", 		7007		);
	/**
	 * Read back as Integer by fromStream or get, or as a primitive through intFromStream and
	 * getInt.
	 */
	public static final IntTagDescription		HEARTBEAT_INTERVAL		= new IntTagDescription(			"heartbeat_interval", 		108			);
	public static final IntTagDescription		HEARTBEAT_TIMEOUT		= new IntTagDescription(			"heartbeat_timeout", 		7098		);
	public static final BooleanTagDescription  RECONNECT				= new BooleanTagDescription(			"reconnect", 		6255);
	public static final StringTagDescription  WATERMARK				= new StringTagDescription(			"watermark", 	6254		);

	// order & contract parameter
	public static final StringTagDescription	ACCOUNT					= new StringTagDescription(		"account",					1		);
	/**
	 * The trailing argument is the type category.
	 */
	public static final StringTagDescription	CONIDEX					= new StringTagDescription(		"conidex",					7094,	TYPE_CONTRACT_DATA	);
	/**
	 * The third argument sets the category that type() later reports. TYPE_CONTRACT_DATA is the
	 * only category passed by any descriptor in this file.
	 */
	public static final StringTagDescription	SEC_TYPE				= new StringTagDescription(		"sec_type", 				6070,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	LISTING_EXCHANGE		= new StringTagDescription(		"listing_exchange",			7221,	TYPE_CONTRACT_DATA	);
	/**
	 * The ids of the four description fields are not consecutive. Each constant owns its own id,
	 * so changing one never shifts the others.
	 */
	public static final StringTagDescription	CONTRACT_DESCRIPTION_1 	= new StringTagDescription(		"contract_description_1",	7219,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	CONTRACT_DESCRIPTION_2 	= new StringTagDescription(		"contract_description_2",	7220,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	CONTRACT_DESCRIPTION_3 	= new StringTagDescription(		"contract_description_3",	7222,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	CONTRACT_DESCRIPTION_4 	= new StringTagDescription(		"contract_description_4",	7225,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	AVAILABLE_COMBO_TYPES 	= new StringTagDescription(		"available_combo_types",	6078,	TYPE_CONTRACT_DATA	);
	/**
	 * Built without a category, so type() returns 0 here even though the neighbouring contract
	 * fields report TYPE_CONTRACT_DATA.
	 */
	public static final IntTagDescription		RESET_SNAPSHOT			= new IntTagDescription(			"reset_snapshot",			7224		);

	public static final StringTagDescription	REGULAR_EXPIRY			= new StringTagDescription(		"regular_expiry",			6073		);
	public static final StringTagDescription	ATM_STRIKE				= new StringTagDescription(		"atm_strike",				203			);
	public static final StringTagDescription	COMBO_PREMIUM			= new StringTagDescription(		"combo_premium",			7223		);
	public static final StringTagDescription	COMBO_MULTIPLIER		= new StringTagDescription(		"combo_multiplier",			7231		);
	public static final StringTagDescription	LEG_CONIDEX				= new StringTagDescription(		"leg_conidex",				7095		);
	public static final StringTagDescription	LEG_MULTIPLIER			= new StringTagDescription(		"leg_multiplier",			7226		);
	public static final StringTagDescription	COMPANY_NAME			= new StringTagDescription(		"company_name",				7051,	TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	SYMBOL					= new StringTagDescription(		"symbol",					55,		TYPE_CONTRACT_DATA	);

	public static final StringTagDescription	AUTH_PARAMS				= new StringTagDescription(		"auth_params",				7003		);
	public static final StringTagDescription	AUTH_PARAMS_EXTRA		= new StringTagDescription(		"auth_params_extra",		7018		);
	public static final StringTagDescription	SERVICE_NAME			= new StringTagDescription(		"service_name",				7008		);
	public static final StringTagDescription	AUTH_MESSAGE			= new StringTagDescription(		"auth_message", 			7006		);
	/**
	 * Character descriptors convert text with MapIntToString.getCharacter, and their values are
	 * boxed as Character.
	 */
	public static final CharacterTagDescription	SUBMSG_TYPE				= new CharacterTagDescription(	"sub_type", 				6040		);

	public static final StringTagDescription	COLUMN_NAME				= new StringTagDescription(		"column_name",		7121		);
	public static final StringTagDescription	GENERIC_ATTRIBUTE_NAME				= new StringTagDescription(		"generic_attribute_name",		7100		);
	public static final StringTagDescription	GENERIC_ATTRIBUTE_VALUE				= new StringTagDescription(		"generic_attribute_value",		7101		);
	public static final BooleanTagDescription	REQ_MORE				= new BooleanTagDescription(	"req_more", 			7218		);
	public static final StringTagDescription	COMPANY_HEADER		= new StringTagDescription(		"company_header",		7004		);

	public static final BooleanTagDescription	HAS_MORE						= new BooleanTagDescription("has_more", 			7217		);
	/**
	 * An int id, unlike CONID's string-keyed companions such as CONIDEX and LEG_CONIDEX, which
	 * keep their values as text.
	 */
	public static final IntTagDescription UNDERLYING_CONID				= new IntTagDescription(		"under_conid", 			6457		);

	public static final StringTagDescription MONTHS = new StringTagDescription("months", 6072);
	public static final StringTagDescription EXCHANGE = new StringTagDescription("exchange", 6004);
	public static final StringTagDescription SERVER_ID = new StringTagDescription("server_id", 6119);
	/**
	 * DATA_FLAGS and OI_DATA_FLAGS are long descriptors, so each value arrives as a Long from
	 * fromStream or as a primitive from longFromStream.
	 */
	public static final LongTagDescription DATA_FLAGS = new LongTagDescription("data_flags", 7091);
	public static final LongTagDescription OI_DATA_FLAGS = new LongTagDescription("order_info_flags", 7090);
			
	// market data
	public static final StringTagDescription	LAST_PRICE				= new StringTagDescription(		"last_price",				31		);
	/**
	 * Market values in this group are String descriptors and are carried as text, with no numeric
	 * parsing in this class. None of them pass a category, so type() is 0 for each.
	 */
	public static final StringTagDescription	BID_SIZE				= new StringTagDescription(		"bid_size",					88		);
	public static final StringTagDescription	ASK_SIZE				= new StringTagDescription(		"ask_size",					85		);
	public static final StringTagDescription	CHANGE_PRICE			= new StringTagDescription(		"change_price",				82		);
	public static final StringTagDescription	CHANGE_PRICE_FORMATTED	= new StringTagDescription(		"change_price_formatted",	999999	);
	public static final StringTagDescription	CHANGE_PERCENT			= new StringTagDescription(		"change_percent",			83		);
	public static final StringTagDescription	BID_PRICE				= new StringTagDescription(		"bid_price",				84		);
	public static final StringTagDescription	ASK_PRICE				= new StringTagDescription(		"ask_price",				86		);
	public static final StringTagDescription	VOLUME					= new StringTagDescription(		"volume",					87		);
	public static final StringTagDescription	HIGH					= new StringTagDescription(		"high",						70		);
	public static final StringTagDescription	LOW						= new StringTagDescription(		"low",						71		);
	public static final StringTagDescription	HIGH_52_WEEK			= new StringTagDescription(		"52_week_high",				7293	);
	public static final StringTagDescription	LOW_52_WEEK				= new StringTagDescription(		"52_week_low",				7294	);
	public static final StringTagDescription	OPEN					= new StringTagDescription(		"open_price",				7295	);
	public static final StringTagDescription	CLOSE					= new StringTagDescription(		"close_price",				7296	);
	public static final StringTagDescription	PCRATIO					= new StringTagDescription(		"pc_ratio",					7285	);
	public static final StringTagDescription	MARKETCAP				= new StringTagDescription(		"mkt_cap",					7289	);
	public static final StringTagDescription	INDUSTRY				= new StringTagDescription(		"industry",					7280	);
	public static final StringTagDescription	CATEGORY				= new StringTagDescription(		"category",					7281	);
	public static final StringTagDescription	DIVIDEND				= new StringTagDescription(		"dividend",					7286	);
	public static final StringTagDescription	DIVIDEND_YIELD			= new StringTagDescription(		"dividend_yield",			7287	);
	public static final StringTagDescription	EX_DATE					= new StringTagDescription(		"ex_date",					7288	);

	/**
	 * Position fields are text as well. The formatted variants have their own ids, so a message
	 * can carry both the raw and the formatted form.
	 */
	public static final StringTagDescription	POSITION				= new StringTagDescription(		"position",					72		);
	public static final StringTagDescription FORMATTED_POSITION			= new StringTagDescription(		"formatted_position",		76		);
	public static final StringTagDescription	MARKET_VALUE			= new StringTagDescription(		"market_value",				73		);
	public static final StringTagDescription	AVERAGE_PRICE			= new StringTagDescription(		"average_price",			74		);
	public static final StringTagDescription	UNREALIZED_PNL			= new StringTagDescription(		"unrealized_pnl",			75		);
	/**
	 * The contract data type category, on an int tag.
	 */
	public static final IntTagDescription   	PRICE_RENDIRING_HINT	= new IntTagDescription(    	"price_rendering_hint",		7512, TYPE_CONTRACT_DATA	);
	public static final StringTagDescription	FORMATTED_UNREALIZED_PNL= new StringTagDescription(		"formatted_unrealized_pnl",	77		);

	public static final StringTagDescription	MARKET_DATA_AVAILABILITY= new StringTagDescription(		"market_data_availability",	6509	);
	public static final StringTagDescription	AVAILABLE_CHART_PERIODS	= new StringTagDescription(		"available_chart_periods",	6510,	TYPE_CONTRACT_DATA	);
	/**
	 * STRIKE and RIGHT are string descriptors, and reading them returns the text unchanged.
	 */
	public static final StringTagDescription	STRIKE					= new StringTagDescription(		"strike",					202		);
	public static final StringTagDescription	RIGHT					= new StringTagDescription(		"right", 					201		);
	/**
	 * An int descriptor, so both CONID.fromStream and CONID.get return an Integer, or null when
	 * the field is absent.
	 */
	public static final IntTagDescription	CONID					= new IntTagDescription(		"conid",					6008		);
	public static final StringTagDescription	STRIKES_CALL			= new StringTagDescription(		"strikes_call",				7093	);
	public static final StringTagDescription	STRIKES_PUT				= new StringTagDescription(		"strikes_put",				7092	);

	public static final StringTagDescription	TIME_PERIOD				= new StringTagDescription(		"time_period",				7131);
	public static final StringTagDescription	HOW_TO_SHOW				= new StringTagDescription(		"how_to_show",				9920);
	public static final StringTagDescription	DATA_FORMAT				= new StringTagDescription(		"data_format",				7133);
	/**
	 * PRICE_FACTOR and VOLUME_FACTOR parse as int. A value that does not fit in 32 bits makes
	 * Integer.parseInt throw.
	 */
	public static final IntTagDescription	    PRICE_FACTOR			= new IntTagDescription(    	"price_factor",				7127);
	public static final IntTagDescription	    VOLUME_FACTOR			= new IntTagDescription(    	"volume_factor",			7146);
	public static final StringTagDescription	CHART_ANNOTATIONS		= new StringTagDescription(		"chart_annotations",		7134);
	public static final StringTagDescription	START_TIME				= new StringTagDescription(		"start_time",				7116);
	public static final StringTagDescription	DATAPOINTS				= new StringTagDescription(		"data_points",				7130);
	/**
	 * A long descriptor, so a bar length read through longFromStream arrives as a primitive.
	 */
	public static final LongTagDescription	BAR_LENGTH				= new LongTagDescription(		"bar_length",				7136	);
	public static final IntTagDescription		TRADING_DAY_TIME	 	= new IntTagDescription(			"trading_day_time", 		7143		);
	
	public static final IntTagDescription		MARKET_DATA_DELAY	 	= new IntTagDescription("mkt_data_delay", 9887);
	
	// orders
	public static final LongTagDescription		ORDER_ID				= new LongTagDescription(		"order_id",					11		);
	/**
	 * Side is a single character, so use SIDE.charFromStream for a primitive or SIDE.get(message)
	 * for a boxed Character.
	 */
	public static final CharacterTagDescription	SIDE					= new CharacterTagDescription(	"side",				        54		);
	public static final LongTagDescription		ORDER_EXTRA_ATTRIBUTES	= new LongTagDescription(		"order_extra_attributes",	7017	);
	public static final StringTagDescription	ORDER_DESCRIPTION 		= new StringTagDescription(		"order_description",		7099	);
	public static final StringTagDescription	ORDER_TIME				= new StringTagDescription(		"order_time",				7109	);
	/**
	 * Parsed as int, so cumulative fills are whole numbers in this representation.
	 */
	public static final IntTagDescription 		CUM_FILL	 			= new IntTagDescription(		"cum_fill",					14	    );
	public static final StringTagDescription	FG_COLOR				= new StringTagDescription(		"fg_color",					7115	);
	public static final StringTagDescription	BG_COLOR				= new StringTagDescription(		"bg_color",					7114	);
	/**
	 * A character descriptor, read the same way as SIDE.
	 */
	public static final CharacterTagDescription	OPTION_ACCT             = new CharacterTagDescription(	"option_acct",				6122		);
	public static final IntTagDescription		SIZE					= new IntTagDescription(		"size",						151		    );
	public static final IntTagDescription		REQUIRED_MULTIPLE		= new IntTagDescription(		"required_multiple",		152		    );
	public static final IntTagDescription		DISPLAY_SIZE			= new IntTagDescription(		"display_size",				7103	    );
	public static final StringTagDescription	ORDER_TYPE				= new StringTagDescription(		"order_type",				7113	    );
	public static final StringTagDescription	ORDER_DETAILS_SHORT		= new StringTagDescription(		"order_type",				7157	    ); 
	public static final StringTagDescription	CONTRACT_SORT_KEY		= new StringTagDescription(		"order_type",				7015	    );
	/**
	 * A string view of id 7104 kept out of the registry by the false flag. Reading through it
	 * returns the raw text, while LIMIT_PRICE reads the same id as a Double. Only LIMIT_PRICE is
	 * what findTag(7104) returns.
	 */
	public static final StringTagDescription	LIMIT_PRICE_STR			= new StringTagDescription(		"limit_price",				7104, false	);
	/**
	 * A string view of id 7105, left unregistered so that findTag(7105) resolves to the Double
	 * STOP_PRICE declared further down.
	 */
	public static final StringTagDescription	STOP_PRICE_STR			= new StringTagDescription(		"stop_price",				7105, false	);
	/**
	 * Double descriptors parse with Double.parseDouble. OFFSET_AMOUNT and OFFSET_PCT therefore
	 * come back as Double values, or null when absent.
	 */
	public static final DoubleTagDescription	OFFSET_AMOUNT			= new DoubleTagDescription(		"offset_amount",			7106	);
	public static final DoubleTagDescription	OFFSET_PCT				= new DoubleTagDescription(		"offset_pct",				7112	);

	// exch book
	public static final StringTagDescription AVG_DAILY_VOL = new StringTagDescription("average_daily_volume", 7282);
	public static final StringTagDescription OPTIONS_IMPL_VOLATILITY = new StringTagDescription("options_impl_vol", 7283);
	public static final StringTagDescription HISTORIC_VOL = new StringTagDescription("historic_vol", 7284);
	public static final StringTagDescription PE = new StringTagDescription("pe", 7290);
	public static final StringTagDescription EPS = new StringTagDescription("eps", 7291);
	public static final StringTagDescription COST_BASIS = new StringTagDescription("cost_basis", 7292);

	/**
	 * Parsed as double, while its unit on the next line stays text.
	 */
	public static final DoubleTagDescription	TRAILING_AMOUNT			= new DoubleTagDescription(		"trailing_amount",			7107	);
	public static final StringTagDescription	TRAILING_AMOUNT_UNIT	= new StringTagDescription(		"trailing_amount_unit",		7023	);
	public static final StringTagDescription	ORDER_STATUS			= new StringTagDescription(		"order_status",				7108	);
	public static final StringTagDescription	TIF						= new StringTagDescription(		"tif",						7110	);
	public static final StringTagDescription	END_TIME				= new StringTagDescription(		"end_time",                 7117    );
	/**
	 * Boolean fields here read as false through isTrue when they are absent from the map.
	 */
	public static final BooleanTagDescription	ORDER_NOT_EDITABLE		= new BooleanTagDescription(	"order_not_editable",		7096	);
	public static final BooleanTagDescription	OUTSIDE_RTH				= new BooleanTagDescription(	"outside_rth",				6433	);
	/**
	 * Registered for 7104, so a lookup of that id yields this Double descriptor, not the
	 * unregistered LIMIT_PRICE_STR.
	 */
	public static final DoubleTagDescription	LIMIT_PRICE				= new DoubleTagDescription(		"limit_price",				7104	);

	/**
	 * An int rule paired with a string value on the next id. The two are read independently.
	 */
	public static final IntTagDescription		PRICE_DISPLAY_RULE		= new IntTagDescription(		"price_display_rule",		7213	);
	public static final StringTagDescription	PRICE_DISPLAY_VALUE		= new StringTagDescription(		"price_display_value",		7214	);
	public static final IntTagDescription		SIZE_INCREMENT			= new IntTagDescription(		"size_increment",			7122	);
	public static final StringTagDescription	OPT_ACCOUNTS			= new StringTagDescription(		"opt_accounts",				7250	);
	public static final StringTagDescription	LOW_EDGE				= new StringTagDescription(		"low_edge",					7215	);
	public static final StringTagDescription	PRICE_INCREMENT			= new StringTagDescription(		"price_increment",			7216	);
	
	// order messages
	public static final StringTagDescription		MESSAGE_OPTIONS	= new StringTagDescription(				"message_options",			7021);
	/**
	 * Registered for 7105. The text view of the same id is STOP_PRICE_STR, which is not in the
	 * registry.
	 */
	public static final DoubleTagDescription		STOP_PRICE		= new DoubleTagDescription(				"stop_price",				7105);
	public static final StringTagDescription		WARNING_MESSAGE	= new StringTagDescription(				"warning_message",			7132);
	/**
	 * Read with isTrue when a missing field should simply count as unchecked.
	 */
	public static final BooleanTagDescription		DEFAULT_CHECKED = new BooleanTagDescription(           	"default_checked",			7144);
	public static final StringTagDescription		MESSAGE_TITLE 	= new StringTagDescription(            	"title",					7145);
	
	public static final StringTagDescription	FAILURE_LIST 	= new StringTagDescription(					"failure_list",				7097	);
	public static final StringTagDescription	INFO_TYPE 		= new StringTagDescription(					"info_type",				7118	);
	
	// execution reports
	public static final StringTagDescription	EXECUTION_ID			= new StringTagDescription(		"execution_id",				17		);
	public static final StringTagDescription	TRADE_TIME				= new StringTagDescription(		"trade_time",				60		);
	public static final StringTagDescription	PRICE					= new StringTagDescription(		"price",					44		);
	/**
	 * Money amounts in this group (REAL_PNL, COMMISSION, NET_AMOUNT) parse as double. The other
	 * execution fields stay as strings.
	 */
	public static final DoubleTagDescription	REAL_PNL				= new DoubleTagDescription(		"real_pnl",					6099	);
	public static final StringTagDescription	ORDER_REF				= new StringTagDescription(		"order_ref",				19		);
	public static final StringTagDescription	SUBMITTER				= new StringTagDescription(		"submitter",				109		);
	public static final DoubleTagDescription	COMMISSION				= new DoubleTagDescription(		"commission",				6506	);
	public static final DoubleTagDescription	NET_AMOUNT				= new DoubleTagDescription(		"net_amount",				7050	);
	
	// contracts
	public static final IntTagDescription	SESSION_TIMEOUT					= new IntTagDescription(		"session_timeout",				6511	);
	public static final StringTagDescription PREDEFINED_CONTRACTS			= new StringTagDescription(		"predefined_contracts",			7129	);
	public static final BooleanTagDescription FIRST_TIME_USER				= new BooleanTagDescription(		"first_time_user",				7123	);
	public static final StringTagDescription UPGRADE_TYPE					= new StringTagDescription(		"upgrade_type",				7140	);
	public static final StringTagDescription UPGRADE_MESSAGE				= new StringTagDescription(		"upgrade_message",				7141	);
	public static final StringTagDescription UPGRADE_URL					= new StringTagDescription(		"upgrade_url",				7142	);
	public static final StringTagDescription ADVERTISE_URL					= new StringTagDescription(		"advertise_url",				7152	);
	
	// complex orders
	public static final StringTagDescription	LOCAL_ORDER_ID			= new StringTagDescription(		"local_order_id",			7228	);
	public static final StringTagDescription	PARENT_ORDER_ID			= new StringTagDescription(		"parent_order_id",			7229	);

	public static final StringTagDescription	URL						= new StringTagDescription(		"url", 						7259 	);
	public static final StringTagDescription	URL_TYPE				= new StringTagDescription(		"url_type", 				7258 	);
	public static final StringTagDescription	LINK_PROPERTY			= new StringTagDescription(		"link_property", 			7261 	);
	
	// global order properties
	public static final StringTagDescription	EXCH_EXEC_ID			= new StringTagDescription(		"exch_exec_id",				7052	);
	public static final StringTagDescription	EXCH_ORDER_ID			= new StringTagDescription(		"exch_order_id",			7053	);

	// some fix specifics
	public static final StringTagDescription	CCP_ORDER_ID			= new StringTagDescription(		"ccp_order_id",				37		);

	// alert
	public static final StringTagDescription ALERT_NAME					= new StringTagDescription(		"alert_name",				6228	);
	/**
	 * Alert flags are boolean descriptors, so fromString runs each one through
	 * MapIntToString.getBool.
	 */
	public static final BooleanTagDescription ALERT_ACTIVE				= new BooleanTagDescription(	"alert_active",				6241	);
	public static final BooleanTagDescription ALERT_TRIGGERED			= new BooleanTagDescription(	"alert_triggered",			6229	);
	public static final StringTagDescription EXPIRE_TIME				= new StringTagDescription(		"expire_time",				126		);
	public static final BooleanTagDescription ALERT_REPEATABLE			= new BooleanTagDescription(	"alert_repeatable",			6265	);
	public static final BooleanTagDescription CONDITION_OUTSIDE_RTH		= new BooleanTagDescription(	"condition_outside_rth",	6128	);
	public static final StringTagDescription ALERT_EMAIL				= new StringTagDescription(		"alert_email",				6647	);
	
	public static final BooleanTagDescription ALERT_SEND_MESSAGE		= new BooleanTagDescription(	"alert_send_message",		6224	);
	public static final StringTagDescription ALERT_MESSAGE				= new StringTagDescription(		"alert_message",			6226	);
	public static final StringTagDescription ALERT_MTA_CURRENCY			= new StringTagDescription(		"alert_mta_currency",		6223	);
	public static final StringTagDescription ALERT_MTA_DEFAULTS			= new StringTagDescription(		"alert_mta_defaults",		6225	);
	public static final BooleanTagDescription ALERT_SHOW_POPUP			= new BooleanTagDescription(	"alert_show_popup",			6227	);
	public static final StringTagDescription ALERT_PLAY_AUDIO			= new StringTagDescription(		"alert_play_audio",			7227	);
    
	/**
	 * Condition size, type and trigger method parse as int. Operator, value, logic binding and
	 * time zone stay as text.
	 */
	public static final IntTagDescription CONDITION_SIZE				= new IntTagDescription(		"condition_size",			6136	);
	public static final IntTagDescription CONDITION_TYPE				= new IntTagDescription(		"condition_type",			6222	);
    public static final StringTagDescription CONDITION_OPERATOR			= new StringTagDescription(		"condition_operator",		6126	);
    public static final IntTagDescription CONDITION_TRIGGER_METHOD		= new IntTagDescription(		"condition_trigger_method",	6127	);
	public static final StringTagDescription CONDITION_VALUE			= new StringTagDescription(		"condition_value",			6125	);
	public static final StringTagDescription CONDITION_LOGIC_BIND		= new StringTagDescription(		"condition_logic_bind",		6137	);
	public static final StringTagDescription CONDITION_TIME_ZONE		= new StringTagDescription(		"condition_time_zone",		6945	);

	/**
	 * A character descriptor, read with charFromStream or get(message).
	 */
	public static final CharacterTagDescription QUERY_TYPE				= new CharacterTagDescription(		"query_type",				7135	);
	public static final StringTagDescription TIME_ZONES					= new StringTagDescription(		"time_zones",				6947	);
	/**
	 * Parsed as int. Its paired destination on the next line is text.
	 */
	public static final IntTagDescription ALERT_NOTIFY_DEF_TYPE	        = new IntTagDescription(			"alert_default_type",	    6948);
    public static final StringTagDescription ALERT_NOTIFY_DEF_DESTINATION= new StringTagDescription(	"alert_default_destination",6949);
	
	public static final BooleanTagDescription PREDEFINED_SCANNERS = new BooleanTagDescription(	"predefined_scanners",		7137);
	public static final StringTagDescription INSTRUMENT_TYPE			= new StringTagDescription(		"instrument_type",			7119	);
	public static final StringTagDescription SCAN_TYPE					= new StringTagDescription(		"scan_type",				7120	);
	public static final StringTagDescription FILTER_TYPE					= new StringTagDescription(		"filter_type",				7125	);
	public static final StringTagDescription EXCHANGE_TYPE				= new StringTagDescription(		"exchange_type",			7126	);
	public static final StringTagDescription DELIVERY					= new StringTagDescription(		"delivery",					7138	);

	public static final StringTagDescription FILTER_LIST					= new StringTagDescription(		"filter_list",				7128	);
	/**
	 * An int row limit. Absence reads as null from get, or as Integer.MAX_VALUE from getInt.
	 */
	public static final IntTagDescription	MAX_ROWS						= new IntTagDescription(			"max_rows",					7520	);
	public static final StringTagDescription LAST_COLUMN_NAME			= new StringTagDescription(		"last_column_name",			7251	);

	public static final StringTagDescription SCAN_DATA = new StringTagDescription("scan_data", 7124);
	public static final StringTagDescription COL_ASK_COLOR = new StringTagDescription("col_ask_color", 7529);
	public static final StringTagDescription COL_BID_COLOR = new StringTagDescription("col_bid_color", 7530);

	public static final StringTagDescription TOOL_ID = new StringTagDescription("tool_id", 7253);


	/**
	 * Row number and focus flag are typed (int and boolean). The remaining row fields carry
	 * colours, prices and order lists as strings.
	 */
	public static final IntTagDescription		ROW_NO						= new IntTagDescription(			"row_number",				7521	);
	public static final BooleanTagDescription	ROW_HAS_FOCUS						= new BooleanTagDescription(			"has_focus",				7522	);
	public static final StringTagDescription	ROW_PRICE				= new StringTagDescription(		"row_price",				7523	);
	public static final StringTagDescription	ROW_PRICE_COLOR				= new StringTagDescription(		"row_price_color",			7524	);

	public static final StringTagDescription	ROW_BID					= new StringTagDescription(		"row_bid",					7525	);
	public static final StringTagDescription	ROW_BID_ORDERS					= new StringTagDescription(		"row_bid_orders",					7255	);

	public static final StringTagDescription	ROW_BID_STATUS_COLOR	= new StringTagDescription(		"row_bid_status_color",		7526	);

	public static final StringTagDescription	ROW_ASK					= new StringTagDescription(		"row_ask",					7527	);
	public static final StringTagDescription	ROW_ASK_ORDERS					= new StringTagDescription(		"row_ask_orders",					7256	);

	public static final StringTagDescription	ROW_ASK_STATUS_COLOR	= new StringTagDescription(		"row_ask_status_color",		7528	);
	
	
	/**
	 * A boolean descriptor, read with isTrue when absence should count as false.
	 */
	public static final BooleanTagDescription PDF_USE_UNDERLYING_LEG 	= new BooleanTagDescription(	"pdf_use_underlying_leg", 	9813	);
	public static final StringTagDescription PDF_ROW_IDENTIFIER 	= new StringTagDescription(	"pdf_row_identifier", 	9814	);
	public static final StringTagDescription PDF_ROW_CONTENT 	= new StringTagDescription(	"pdf_row_content", 	9815	);

	public static final StringTagDescription PDF_SCANNER_TYPE 	= new StringTagDescription(	"pdf_scanner_type", 	9816	);

	/**
	 * Parsed with Double.parseDouble when converted through fromString.
	 */
	public static final DoubleTagDescription PDF_CUMULATIVE_PROBABILITY_START 	= new DoubleTagDescription(	"pdf_cumulative_probability_start", 	9819	);

	public static final StringTagDescription PDF_SYMBOL_ENTERED 	= new StringTagDescription(	"symbol_entered", 	9820	);

	public static final StringTagDescription PDF_UI_CAPABILITIES 	= new StringTagDescription(	"pdf_ui_capabilities", 	9821	);
	
	public static final BooleanTagDescription MODIFY_CHILDREN 	= new BooleanTagDescription(	"modify_children", 	7257	);

	/**
	 * A long attribute word, read with longFromStream for a primitive.
	 */
	public static final LongTagDescription WIDE_PRICE_ATTRIBUTES = new LongTagDescription("wide_price_attributes", 9909);

	/**
	 * Parsed as int, so a missing value yields Integer.MAX_VALUE from getInt.
	 */
	public static final IntTagDescription AUTO_LOGOUT_TIMEOUT = new IntTagDescription("auto_logout_timeout", 6940);

	public static final StringTagDescription 	WHITE_LABELED_SHORT_NAME		= new StringTagDescription( "white_labeled_short_name", 6322 );
	public static final StringTagDescription 	WHITE_LABELED_LOGO_ICON_URL		= new StringTagDescription( "white_labeled_image_icon", 6141 );
	public static final StringTagDescription 	WHITE_LABELED_PHONE				= new StringTagDescription( "white_labeled_phone", 6057 );
	public static final StringTagDescription 	WHITE_LABELED_DETAILS			= new StringTagDescription( "white_labeled_details", 6321 );
	/**
	 * The only non-string field among the white-label settings.
	 */
	public static final BooleanTagDescription 	WHITE_LABELED_WB_TWS 			= new BooleanTagDescription( "white_labeled_wb_tws", 6056 );

	// markets
	public static final IntTagDescription VIEWPORT_START = new IntTagDescription("viewport_start", 9901);
	public static final IntTagDescription VIEWPORT_HEIGHT = new IntTagDescription("viewport_height", 9902);
	public static final CharacterTagDescription LIST_SORTING_TYPE = new CharacterTagDescription("list_sorting_type", 9903);
	public static final BooleanTagDescription LIST_SORTING_REVERSED = new BooleanTagDescription("list_sorting_reversed", 9904);
	public static final IntTagDescription LIST_SIZE = new IntTagDescription("list_size", 9905);
	public static final IntTagDescription GENERATION_ID = new IntTagDescription("generation_id", 9906);
	public static final IntTagDescription PRELOADING_SIZE = new IntTagDescription("preloading_size", 9907);
	public static final IntTagDescription PRELOADING_INTERVAL = new IntTagDescription("preloading_interval", 9908);
	/**
	 * A string descriptor with its own id, separate from CONIDEX, so both can appear in one
	 * message.
	 */
	public static final StringTagDescription CONIDEX_OLD = new StringTagDescription("conidex_old", 7020);
	/**
	 * EXPIRY_TYPE and EXPIRY_TYPE_NEXT parse as int.
	 */
	public static final IntTagDescription EXPIRY_TYPE = new IntTagDescription("expiry_type", 6319);
	public static final IntTagDescription EXPIRY_TYPE_NEXT = new IntTagDescription("expiry_type_next", 6320);

	// study
	public static final StringTagDescription STUDY_ID = new StringTagDescription("study_id", 7149);
	public static final StringTagDescription STUDY_ERROR = new StringTagDescription("study_error", 7151);
	public static final StringTagDescription STUDY_LINE_NAME = new StringTagDescription("line_name", 7151);
	public static final StringTagDescription STUDY_LINE_DATA = new StringTagDescription("line_data", 7153);
	/**
	 * The only int among the study fields. The others are carried as text.
	 */
	public static final IntTagDescription STUDY_LINE_SCALE = new IntTagDescription("line_scale", 7147);
	public static final StringTagDescription STUDY_LINE_ATTRIBUTES = new StringTagDescription("line_attributes", 7148);
	public static final StringTagDescription CUSTOM_STRING_KEY = new StringTagDescription("custom_string_key", 7155);
	public static final StringTagDescription CUSTOM_STRING_VALUE = new StringTagDescription("custom_string_value", 7156);
	
	public static final StringTagDescription NEWS_ID 				= new StringTagDescription("id", 9100);
	public static final StringTagDescription NEWS_RECEIPT_TIME 		= new StringTagDescription("receipt_time", 9101);
	public static final StringTagDescription NEWS_DISPLAY_TIME 		= new StringTagDescription("display_time", 9102);
	public static final StringTagDescription NEWS_TICKERS 			= new StringTagDescription("tickers", 9103);
	public static final StringTagDescription NEWS_HEADLINE 			= new StringTagDescription("headline", 9104);
	public static final StringTagDescription NEWS_SOURCE 			= new StringTagDescription("news_source", 9105);
	/**
	 * A long attribute mask, as are NEWS_BULK_ATTRIB and NEWS_REQUEST_MASK below.
	 */
	public static final LongTagDescription NEWS_ATTRIB 			= new LongTagDescription("news_attrib", 9106);
	/**
	 * Content is held as a byte array. The text on the wire goes through LightBytesTag.fromString
	 * before it is wrapped.
	 */
	public static final LightBytesTagDescription NEWS_CONTENT 	= new LightBytesTagDescription("news_content", 9107);
	
	public static final StringTagDescription NEWS_NEXT_CHAIN_ID 			= new StringTagDescription("news_next_chain_id", 9109);
	public static final StringTagDescription NEWS_PREV_CHAIN_ID 			= new StringTagDescription("news_prev_chain_id", 9110);
	public static final StringTagDescription NEWS_PROVIDER 			= new StringTagDescription("news_provider", 9111);
	public static final StringTagDescription NEWS_TOPICS 			= new StringTagDescription("news_topics", 9112);
	public static final StringTagDescription NEWS_MAX_COUNT 			= new StringTagDescription("news_max_count", 9113);
	public static final LongTagDescription NEWS_BULK_ATTRIB  = new LongTagDescription("news_bulk_attrib", 9114);
	
	public static final StringTagDescription NEWS_MORE_FROM_DATE = new StringTagDescription("news_more_from_date", 9115);
	public static final LongTagDescription NEWS_REQUEST_MASK  = new LongTagDescription("news_request_mask", 9116);
	
	// links
	public static final StringTagDescription NSE_LINKS = new StringTagDescription("nse_links", 7260);

	// tech support
	public static final BooleanTagDescription USED_SSL = new BooleanTagDescription("used_ssl", 6397);
	/**
	 * Parsed as int, so callers can compare codes numerically after get or getInt.
	 */
	public static final IntTagDescription ERROR_CODE = new IntTagDescription("error_code", 7014);
	public static final StringTagDescription CHANGEABLE_CAPABILITY = new StringTagDescription("changeable_capability", 7016);

	/**
	 * Parsed as double.
	 */
	public static final DoubleTagDescription LIMIT_PRICE_OFFSET = new DoubleTagDescription("limit_price_offset", 7019);
	/**
	 * A single-character indicator read with charFromStream.
	 */
	public static final CharacterTagDescription WORKING_INDICATOR = new CharacterTagDescription("working_indicator", 7022);

	//pdf
	public static final StringTagDescription PDF_EXPIRIES = new StringTagDescription("pdf_expiries", 9801);
	/**
	 * Numeric PDF parameters parse as double. Expiries, probabilities and modification are carried
	 * as text.
	 */
	public static final DoubleTagDescription PDF_STRIKE_WIDTH = new DoubleTagDescription("pdf_strike_width", 9802);
	public static final DoubleTagDescription PDF_FORWARD_PRICE = new DoubleTagDescription("pdf_forward_price", 9803);
	public static final DoubleTagDescription PDF_VOLATILITY = new DoubleTagDescription("pdf_volatility", 9804);
	public static final DoubleTagDescription PDF_CUSTOM_FORWARD_PRICE = new DoubleTagDescription("pdf_custom_forward_price", 9817);
	public static final DoubleTagDescription PDF_CUSTOM_VOLATILITY = new DoubleTagDescription("pdf_custom_volatility", 9818);
	public static final DoubleTagDescription PDF_VOL_INCREMENT = new DoubleTagDescription("pdf_vol_increment", 9805);
	public static final DoubleTagDescription PDF_FORWARD_PRICE_INCREMENT = new DoubleTagDescription("pdf_forward_price_increment", 9806);
	public static final StringTagDescription PDF_PROBABILITIES = new StringTagDescription("pdf_probabilities", 9807);
	/**
	 * PDF_MULTIPLIER, PDF_NUMBER_OF_LEGS and PDF_PROBABILITY_BASIS parse as int.
	 */
	public static final IntTagDescription PDF_MULTIPLIER = new IntTagDescription("pdf_multiplier", 9808);
	public static final StringTagDescription PDF_MODIFICATION = new StringTagDescription("pdf_modification", 9809);
	/**
	 * Read with isTrue when absence should count as false.
	 */
	public static final BooleanTagDescription PDF_DELTA_NEUTRAL = new BooleanTagDescription("pdf_delta_neutral", 9810);
	public static final IntTagDescription PDF_NUMBER_OF_LEGS = new IntTagDescription("pdf_number_of_legs", 9811);
	public static final IntTagDescription PDF_PROBABILITY_BASIS = new IntTagDescription("pdf_probability_basis", 9812);

	/**
	 * Boxes the primitive id and delegates. A new Integer instance still matches the stored key,
	 * because Hashtable compares keys with equals and hashCode, which Integer bases on the numeric
	 * value.
	 */
	public static FixTagDescription findTag(int key) {
		return findTag(new Integer(key));
	}

	/**
	 * Returns the registered descriptor for the id, or null after logging when none is registered.
	 * Callers must handle null. Unregistered descriptors such as SERVER_VERSION are never
	 * returned; for example, 6034 resolves to VERSION. A null key throws NullPointerException,
	 * because Hashtable rejects null keys.
	 */
	public static FixTagDescription findTag(Integer key) {
		FixTagDescription tagDescription = (FixTagDescription)s_tags.get(key);

		// The missing id is only logged, not thrown, so lookup failures surface as a null return
		// value.
		if (tagDescription == null)	S.err("No FixTag found for id=" + key);

		return tagDescription;
	}

	/**
	 * Base of every descriptor. It holds an immutable name, id and category, and it registers
	 * itself at construction when asked. Subclasses decide the value type by implementing
	 * fromString and by adding typed mkTag, fromStream, get and toStream methods that delegate to
	 * the matching tag class.
	 */
	public static abstract class FixTagDescription {

		/**
		 * Field name used in toString and returned by tag(). Several descriptors may share a name,
		 * because lookups go by id.
		 */
		private final String m_tag;
		/**
		 * Numeric id used as the registry key and as the key into MapIntToString for every read in
		 * this class.
		 */
		private final int m_fixId;
		/**
		 * Category code, one of the TYPE_ constants, or 0 when the descriptor was built without
		 * one.
		 */
		private final int m_type; 

		public int fixId() {
			return m_fixId;
		}

		public int type() {
			return m_type;
		}

		/**
		 * Shortest constructor chain: registers the descriptor and sets category 0 through the
		 * four-argument constructor.
		 */
		public FixTagDescription(String tag, int fixId) {
			this (tag, fixId, true);
		}

		/**
		 * Keeps registration on and records the given category.
		 */
		public FixTagDescription(String tag, int fixId, int type) {
			this (tag, fixId, type, true);
		}

		/**
		 * Lets a subclass skip registration while keeping category 0. StringTagDescription is the
		 * only subclass here that exposes this choice.
		 */
		public FixTagDescription(String tag, int fixId, boolean save) {
			this( tag, fixId, 0, save); 
		}

		/**
		 * Every constructor path ends here. The fields are set before registration, so the stored
		 * object already reports its id and name. Registering an id that is already present
		 * replaces the earlier entry, so declaration order decides which descriptor findTag
		 * returns for a shared id.
		 */
		public FixTagDescription(String tag, int fixId, int type, boolean save) {
			m_tag = tag;
			m_fixId = fixId;
			m_type = type;
			// Runs before any subclass constructor body finishes. The subclasses in this file only
			// call super, so the registered object is complete.
			if (save) s_tags.put( new Integer( fixId), this);	
		}

		/**
		 * True when the map holds an entry under this descriptor's id, whether or not that entry
		 * would parse.
		 */
		public boolean isSet( MapIntToString idMap) {
			return idMap.containsKey( fixId());
		}

		@Override
		public String toString() {
			// Shows name and id only, so two descriptors that share a name but differ in id remain
			// distinguishable in logs.
			return "FixTagDescription[" + m_tag + "," + m_fixId + "]";
		}

		/**
		 * Converts raw field text into a tag of this descriptor's value type. Numeric subclasses
		 * throw NumberFormatException on malformed text, and mkTag(map) relies on this method for
		 * its parsing.
		 */
		public abstract FixTag fromString( String s);

		/**
		 * Reads the raw string stored under this id and hands it to the subclass parser. For
		 * example, with 6008 mapped to "265598", CONID.mkTag(map) fetches "265598", and
		 * IntTagDescription.fromString turns it into an IntTag holding 265598.
		 */
		public FixTag mkTag( MapIntToString map) {
			String str = map.getStr( m_fixId);
			return fromString( str);
		}

		/**
		 * Returns the field name given at construction, not the id.
		 */
		public String tag() {
			return m_tag;
		}

	}


	/**
	 * Descriptor for single-character values. It builds CharacterTag objects and reads values
	 * through CharacterTag's static helpers using this descriptor's id.
	 */
	public static class CharacterTagDescription extends FixTagDescription {

		public CharacterTagDescription( String tag, int fixId) {
			super( tag, fixId);
		}

		/**
		 * Boxes the primitive and reuses the Character-based construction.
		 */
		public FixTag mkTag(char value) {
			return new CharacterTag( this, new Character( value));
		}

		public FixTag mkTag( Character value) {
			return new CharacterTag( this, value);
		}

		/**
		 * Boxed read of this id from the map. What it returns for an absent id is decided by
		 * CharacterTag.fromStream.
		 */
		public Character fromStream( MapIntToString idMap) {
			return CharacterTag.fromStream( idMap, fixId());
		}

		/**
		 * Primitive read of this id. Handling of an absent id is left to
		 * CharacterTag.charFromStream.
		 */
		public char charFromStream( MapIntToString idMap) {
			return CharacterTag.charFromStream( idMap, fixId());
		}

		@Override
		public FixTag fromString( String s) {
			// Turns text into a Character through MapIntToString.getCharacter, then wraps it with
			// the boxed mkTag.
			return mkTag( MapIntToString.getCharacter( s));
		}

		/**
		 * Looks up this descriptor in the message and unwraps it. It returns null when the message
		 * has no tag for it. The cast expects the stored tag to be a CharacterTag.
		 */
		public Character get(BaseMessage message) {
			CharacterTag charTag = (CharacterTag) message.get(this);
			return charTag == null ? null : charTag.value();
		}

		/**
		 * Builds a throwaway tag for the value and lets it append its own encoding to the buffer.
		 */
		public void toStream(StringBuffer fixStream, char value) {
			mkTag(value).toStream(fixStream);
		}

	}

	/**
	 * Descriptor for plain text values. It is the only subclass whose constructors can either skip
	 * registration or set a category, and it wraps text in StringTag without changing it.
	 */
	public static class StringTagDescription extends FixTagDescription {

		/**
		 * Passing false keeps the descriptor out of the registry while it still reads and writes
		 * by its id, which is how SERVER_VERSION and the price string views share ids.
		 */
		public StringTagDescription( String tag, int fixId, boolean save) {
			super( tag, fixId, save);
		}

		public StringTagDescription( String tag, int fixId) {
			super( tag, fixId);
		}

		/**
		 * Registers the descriptor with the given category, as the contract descriptors do with
		 * TYPE_CONTRACT_DATA.
		 */
		public StringTagDescription(String tag, int fixId, int type) {
			super(tag, fixId, type);
		}

		public FixTag mkTag( String value) {
			return new StringTag( this, value);
		}

		/**
		 * Reads the text stored under this id through StringTag.fromStream.
		 */
		public String fromStream( MapIntToString idMap) {
			return StringTag.fromStream( idMap, fixId());
		}

		/**
		 * Same read, but passes the extra index through to StringTag.fromStream together with this
		 * id.
		 */
		public String fromStream( MapIntToString idMap, int indx) {
			return StringTag.fromStream( idMap, fixId(), indx);
		}

		/**
		 * Another name for fromStream(idMap), with the same result.
		 */
		public String get(MapIntToString idMap) {
			return fromStream(idMap);
		}	

		@Override
		public FixTag fromString( String s) {
			// Wraps the text as given, with no trimming or parsing, so null or empty input goes
			// into the tag unchanged.
			return mkTag( s);
		}

		/**
		 * Builds a StringTag for the value and has it append itself to the buffer.
		 */
		public void toStream(StringBuffer fixStream, String value) {
			mkTag(value).toStream(fixStream);
		}

		/**
		 * Returns the StringTag's text, or null when the message carries no tag for this
		 * descriptor. The cast expects a StringTag.
		 */
		public String get(BaseMessage message) {
			StringTag strTag = (StringTag) message.get(this);
			return strTag != null ? strTag.value() : null;
		}
	}

	/**
	 * Descriptor for int values. Reads go through IntTag's static helpers with this id, and getInt
	 * uses a sentinel for absence.
	 */
	public static class IntTagDescription extends FixTagDescription {

		/**
		 * Categorised constructor, used by PRICE_RENDIRING_HINT to report TYPE_CONTRACT_DATA.
		 */
		public IntTagDescription( String tag, int fixId, int type) {
			super( tag, fixId, type );
		}

		public IntTagDescription( String tag, int fixId) {
			super( tag, fixId );
		}

		/**
		 * Boxes the primitive into an Integer before building the IntTag.
		 */
		public FixTag mkTag( int value) {
			return new IntTag( this, new Integer( value));
		}

		public FixTag mkTag( Integer value) {
			return new IntTag( this, value);
		}

		/**
		 * Boxed read of this id. Absence handling belongs to IntTag.fromStream.
		 */
		public Integer fromStream( MapIntToString idMap) {
			return IntTag.fromStream( idMap, fixId());
		}

		/**
		 * Passes an index through to IntTag.fromStream along with this id.
		 */
		public Integer fromStream( MapIntToString idMap, int indx) {
			return IntTag.fromStream( idMap, fixId(), indx);
		}

		/**
		 * Primitive read of this id through IntTag.intFromStream.
		 */
		public int intFromStream( MapIntToString idMap) {
			return IntTag.intFromStream( idMap, fixId());
		}

		@Override
		public FixTag fromString( String s) {
			// Parses with Integer.parseInt when S.isNotNull accepts the text, and otherwise wraps
			// a null value. For example, "42" becomes an IntTag holding 42, while "4.2" or "42 "
			// with a trailing space throws NumberFormatException.
			return mkTag( S.isNotNull( s) ? new Integer( Integer.parseInt( s)) : null);
		}

		/**
		 * Builds an IntTag for the value and appends it to the stream.
		 */
		public void toStream( StringBuffer stream, int value) {
			mkTag( value).toStream( stream);
		}

		/**
		 * Unboxes get(message) and substitutes Integer.MAX_VALUE when the tag is absent. An absent
		 * field therefore reads as 2147483647, and a stored value of 2147483647 looks the same as
		 * absence.
		 */
		public int getInt( BaseMessage message) {
			Integer integer = get( message); 
			return integer != null ? integer.intValue() : Integer.MAX_VALUE;
		}

		/**
		 * Returns null when the message has no tag for this descriptor. The cast expects an
		 * IntTag.
		 */
		public Integer get(BaseMessage message) {
			IntTag intTag = (IntTag) message.get(this);
			return intTag == null ? null : intTag.value();
		}
	}

	/**
	 * Descriptor for long values, used for flag words, masks, ids and times that may exceed the
	 * int range.
	 */
	public static class LongTagDescription extends FixTagDescription {

		public LongTagDescription( String tag, int fixId) {
			super( tag, fixId);
		}

		/**
		 * Boxes the primitive into a Long before building the LongTag.
		 */
		public FixTag mkTag(long value) {
			return new LongTag( this, new Long( value));
		}

		public FixTag mkTag( Long value) {
			return new LongTag( this, value);
		}

		/**
		 * Boxed read of this id through LongTag.fromStream.
		 */
		public Long fromStream( MapIntToString idMap) {
			return LongTag.fromStream( idMap, fixId());
		}

		/**
		 * Primitive read of this id through LongTag.longFromStream.
		 */
		public long longFromStream( MapIntToString idMap) {
			return LongTag.longFromStream( idMap, fixId());
		}

		@Override
		public FixTag fromString( String s) {
			// Parses with Long.parseLong when S.isNotNull accepts the text, and otherwise wraps
			// null. For example, "9000000000" yields 9000000000L, which would overflow an int.
			return mkTag( S.isNotNull( s) ? new Long( Long.parseLong( s)) : null);
		}

		/**
		 * Another name for fromStream(idMap), with the same result.
		 */
		public Long get( MapIntToString idMap) {
			return fromStream( idMap);
		}

		/**
		 * The boxed overload passes the reference straight to mkTag(Long). The primitive overload
		 * below boxes first.
		 */
		public void toStream( StringBuffer fixStream, Long value) {
			mkTag( value).toStream( fixStream);
		}

		public void toStream( StringBuffer fixStream, long value) {
			mkTag( value).toStream( fixStream);
		}

		/**
		 * Returns null when the message has no tag for this descriptor. The cast expects a
		 * LongTag.
		 */
		public Long get( BaseMessage message) {
			LongTag longTag = (LongTag) message.get( this);
			return longTag == null ? null : longTag.value();
		}

	}

	/**
	 * Descriptor for double values, used for prices, amounts and PDF parameters.
	 */
	public static class DoubleTagDescription extends FixTagDescription {

		public DoubleTagDescription( String tag, int fixId) {
			super( tag, fixId);
		}

		/**
		 * Boxes the primitive into a Double before building the DoubleTag.
		 */
		public FixTag mkTag(double value) {
			return new DoubleTag( this, new Double( value));
		}

		public FixTag mkTag( Double value) {
			return new DoubleTag( this, value);
		}

		/**
		 * Boxed read of this id through DoubleTag.fromStream.
		 */
		public Double fromStream( MapIntToString idMap) {
			return DoubleTag.fromStream( idMap, fixId());
		}

		/**
		 * Passes an index through to DoubleTag.fromStream along with this id.
		 */
		public Double fromStream( MapIntToString idMap, int indx) {
			return DoubleTag.fromStream( idMap, fixId(), indx);
		}

		/**
		 * Primitive read through DoubleTag.doubleFromStream.
		 */
		public double doubleFromStream( MapIntToString idMap) {
			return DoubleTag.doubleFromStream(idMap, fixId());
		}

		@Override
		public FixTag fromString( String s) {
			// Parses with Double.parseDouble when S.isNotNull accepts the text, and otherwise
			// wraps null. For example, "12.5" becomes 12.5, and text that is not a number throws
			// NumberFormatException.
			return mkTag( S.isNotNull( s) ? new Double( Double.parseDouble( s)) : null);
		}

		/**
		 * Only a boxed overload exists here. A primitive argument is autoboxed before it reaches
		 * mkTag(Double).
		 */
		public void toStream( StringBuffer fixStream, Double value) {
			mkTag( value).toStream( fixStream);
		}
		
		/**
		 * Returns null when the message has no tag for this descriptor. The cast expects a
		 * DoubleTag.
		 */
		public Double get(BaseMessage message) {
			DoubleTag doubleTag = (DoubleTag) message.get(this);
			return doubleTag == null ? null : doubleTag.value();
		}

	}

	/**
	 * Descriptor for boolean flags. Parsing goes through MapIntToString.getBool, and isTrue folds
	 * absence into false.
	 */
	public static class BooleanTagDescription extends FixTagDescription {

		public BooleanTagDescription(String tag, int fixId) {
			super(tag, fixId);
		}

		/**
		 * Boxes the primitive into a Boolean before building the BooleanTag.
		 */
		public FixTag mkTag(boolean value) {
			return new BooleanTag( this, new Boolean( value)); 
		}

		public FixTag mkTag(Boolean value) {
			return new BooleanTag( this, value); 
		}

		/**
		 * Boxed read of this id through BooleanTag.fromStream, which may yield null.
		 */
		public Boolean fromStream( MapIntToString idMap) {
			return BooleanTag.fromStream( idMap, fixId());
		}

		/**
		 * True only when a value is present and true. A null read is treated as false.
		 */
		public boolean isTrue(MapIntToString idMap) {
			Boolean val = fromStream(idMap);
			return val != null && val.booleanValue();
		}

		@Override
		public FixTag fromString( String s) {
			// Delegates text-to-Boolean conversion to MapIntToString.getBool and wraps the result.
			return mkTag( MapIntToString.getBool( s));
		}

		/**
		 * Returns null when the message has no tag for this descriptor. The cast expects a
		 * BooleanTag.
		 */
		public Boolean get(BaseMessage message) {
			BooleanTag booleanTag = (BooleanTag) message.get(this);
			return booleanTag == null ? null : booleanTag.value();
		}

		/**
		 * Builds a BooleanTag for the primitive and appends it to the buffer.
		 */
		public void toStream(StringBuffer fixStream, boolean value) {
			mkTag(value).toStream(fixStream);
		}

	}

	/**
	 * Descriptor whose string values are handled by EncodedStringTag. Both building a tag and
	 * reading from a map go through that class.
	 */
	public static class EncodedStringTagDescription extends FixTagDescription {

		public EncodedStringTagDescription(String tag, int fixId) {
			super(tag, fixId);
		}

		/**
		 * Wraps the given string in an EncodedStringTag without altering it here.
		 */
		public FixTag mkTag(String value) {
			return new EncodedStringTag( this, value);
		}

		/**
		 * Reads this id through EncodedStringTag.fromStream.
		 */
		public String fromStream( MapIntToString idMap) {
			return EncodedStringTag.fromStream( idMap, fixId());
		}

		@Override
		public FixTag fromString( String s) {
			// Hands the text to mkTag unchanged.
			return mkTag( s);
		}

	}
	
	/**
	 * Descriptor for byte-array values. Text is turned into bytes by LightBytesTag.fromString.
	 */
	public static class LightBytesTagDescription extends FixTagDescription {

		public LightBytesTagDescription(String tag, int fixId) {
			super(tag, fixId);
		}

		/**
		 * Wraps the array in a LightBytesTag without copying it in this method.
		 */
		public FixTag mkTag(byte[] value) {
			return new LightBytesTag( this, value);
		}

		@Override
		public FixTag fromString( String s) {
			// Converts the text to bytes first, then builds the same tag mkTag(byte[]) would
			// build.
			return new LightBytesTag(this, LightBytesTag.fromString(s));
		}

		/**
		 * Reads this id as a byte array through LightBytesTag.fromStream.
		 */
		public byte[] fromStream( MapIntToString idMap) {
			return LightBytesTag.fromStream( idMap, fixId());
		}

		/**
		 * Returns the tag's byte array, or null when the message has no tag for this descriptor.
		 * The cast expects a LightBytesTag.
		 */
		public byte[] get(BaseMessage message) {
			LightBytesTag byteTag = (LightBytesTag) message.get(this);
			return byteTag != null ? byteTag.value() : null;
		}

	}

}
