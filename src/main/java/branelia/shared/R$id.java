/*
 * Gives fixed int identifiers a name each, so other code can pass a field such as QtyEditor
 * instead of writing 2131427953 itself. Every field is a public static final int set from a
 * literal, which makes it a constant expression: Java copies the number into any class that reads
 * it when that class is built, so a changed value here takes effect in a caller only after the
 * caller is rebuilt as well. No field depends on another, and there are no methods and no instance
 * state, so nothing has to run, or run in any order, before a value is read.
 */
package branelia.shared;

/**
 * Declared final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry nothing, because every member is static and
 * is read through the class name.
 */
public final class R$id {
	/**
	 * Field names are case-sensitive, and capitalised names are fields separate from lower-case
	 * ones of similar spelling: ADD_INFO holds 2131427570 while text_add_info holds 2131427601, so
	 * reaching for the wrong form silently yields another identifier instead of a build error.
	 */
	public static final int ADD_INFO = 2131427570;
	public static final int AttachOrderHeader = 2131428046;
	public static final int AttachTypeLabel = 2131428050;
	/**
	 * Three cancel fields exist with different values: ButtonCancel is 2131427934, button_cancel
	 * is 2131427364 and btn_cancel is 2131427681. ButtonTransmit and ButtonTransmitModify are
	 * neighbours at 2131427932 and 2131427933, so each must be chosen by its exact name.
	 */
	public static final int ButtonCancel = 2131427934;
	public static final int ButtonTransmit = 2131427932;
	public static final int ButtonTransmitModify = 2131427933;
	/**
	 * CHANGE (2131427726) and change (2131427628) differ only in case yet name different numbers,
	 * as do change_pct and change_percent further down (2131427578 and 2131427718).
	 */
	public static final int CHANGE = 2131427726;
	/**
	 * The digit in a COLUMN_ name does not follow the value order: COLUMN_0 is 2131427725,
	 * COLUMN_1 is 2131427714 and COLUMN_4 is 2131427709, so a column's identifier can't be worked
	 * out by adding its index to COLUMN_0. The lower-case column_0 and column_1 are separate
	 * fields again, at 2131427727 and 2131427738.
	 */
	public static final int COLUMN_0 = 2131427725;
	public static final int COLUMN_1 = 2131427714;
	public static final int COLUMN_2 = 2131427716;
	public static final int COLUMN_3 = 2131427717;
	public static final int COLUMN_4 = 2131427709;
	public static final int COLUMN_5 = 2131427719;
	public static final int COLUMN_6 = 2131427720;
	/**
	 * CONTENT (2131427346) and Content (2131428176) are two distinct fields, told apart only by
	 * the case of their letters.
	 */
	public static final int CONTENT = 2131427346;
	public static final int Content = 2131428176;
	public static final int DESCRIPTION = 2131427702;
	/**
	 * Fields ending in Minus, Plus, Editor and DropDown come in groups of four with consecutive
	 * values in that order, though they are listed here in a different order: DisplayMinus
	 * 2131428030, DisplayPlus 2131428031, DisplayEditor 2131428032, DisplayDropDown 2131428033.
	 * Nothing in this class depends on that spacing, so code should name the field it wants and
	 * not step from one value to the next.
	 */
	public static final int DisplayDropDown = 2131428033;
	public static final int DisplayEditor = 2131428032;
	public static final int DisplayMinus = 2131428030;
	public static final int DisplayPlus = 2131428031;
	public static final int EXPANDER = 2131427723;
	/**
	 * Most Edit fields take the number right after a DropDown, but the names need not match that
	 * neighbour: EditLimit 2131427975 follows LmtPriceDropDown 2131427974, EditStop 2131427984
	 * follows StopPriceDropDown 2131427983, and EditStopPrice 2131428070 follows StopLossDropDown
	 * 2131428069. EditTrailing 2131427992 comes right after TextViewTrailingUnitValue 2131427991
	 * instead.
	 */
	public static final int EditLimit = 2131427975;
	public static final int EditLimitPriceOffset = 2131428007;
	public static final int EditRelOffset = 2131428016;
	public static final int EditRelPct = 2131428025;
	public static final int EditStop = 2131427984;
	public static final int EditStopLimitPrice = 2131428085;
	public static final int EditStopPrice = 2131428070;
	public static final int EditTargetPrice = 2131428060;
	public static final int EditTrailing = 2131427992;
	public static final int FAKE_ROW = 2131427431;
	public static final int ImageButtonDelete = 2131427724;
	public static final int ImageButtonRearrange = 2131427521;
	/**
	 * LAST (2131427715) and last (2131427629) are separate fields, and label_last (2131427804) and
	 * text_last (2131427803) are two more, each with a value of its own.
	 */
	public static final int LAST = 2131427715;
	/**
	 * LimitOffsetMinus to LimitOffsetDropDown run 2131428003 to 2131428006, and
	 * EditLimitPriceOffset takes 2131428007 just after them. The text fields
	 * TextViewLimitPriceOffset and TextViewLimitPriceOffsetValue sit at 2131428002 and 2131428008,
	 * one on either side of that run.
	 */
	public static final int LimitOffsetDropDown = 2131428006;
	public static final int LimitOffsetEditor = 2131428005;
	public static final int LimitOffsetMinus = 2131428003;
	public static final int LimitOffsetPlus = 2131428004;
	/**
	 * Several LinearLayout...Holder fields hold the value just below the fields that share their
	 * stem, as LinearLayoutQTYHolder 2131427948, then hidden_focus_requester_qty 2131427949 and
	 * TextViewQTY 2131427950. LinearLayout1 (2131427691) belongs to no such run.
	 */
	public static final int LinearLayout1 = 2131427691;
	public static final int LinearLayoutAccHolder = 2131427354;
	public static final int LinearLayoutActionHolder = 2131427945;
	public static final int LinearLayoutAttachHolder = 2131428047;
	public static final int LinearLayoutButtonPanel = 2131427931;
	public static final int LinearLayoutComboLegsHolder = 2131427940;
	public static final int LinearLayoutConditionRow = 2131427555;
	public static final int LinearLayoutDSizeHolder = 2131428027;
	public static final int LinearLayoutLimitHolder = 2131427968;
	public static final int LinearLayoutLimitOffsetHolder = 2131428000;
	public static final int LinearLayoutORTHHolder = 2131428035;
	public static final int LinearLayoutOTypeHolder = 2131427962;
	public static final int LinearLayoutOptAccHolder = 2131428040;
	public static final int LinearLayoutQTYHolder = 2131427948;
	public static final int LinearLayoutRelOffsetHolder = 2131428009;
	public static final int LinearLayoutRelPctHolder = 2131428018;
	public static final int LinearLayoutStatusHolder = 2131427942;
	public static final int LinearLayoutStopHolder = 2131427977;
	public static final int LinearLayoutTIFHolder = 2131427956;
	public static final int LinearLayoutTrailingHolder = 2131427986;
	/**
	 * The LmtPrice group takes 2131427971 to 2131427974, Minus first, but its text fields use
	 * another stem, TextViewLimit and TextViewLimitValue at 2131427970 and 2131427976, so a search
	 * for LmtPrice alone does not find them.
	 */
	public static final int LmtPriceDropDown = 2131427974;
	public static final int LmtPriceEditor = 2131427973;
	public static final int LmtPriceMinus = 2131427971;
	public static final int LmtPricePlus = 2131427972;
	/**
	 * Qty values run QtyMinus 2131427951, QtyPlus 2131427952, QtyEditor 2131427953, QtyDropDown
	 * 2131427954, with TextViewQTYValue right after at 2131427955. The names use both Qty and QTY,
	 * which Java treats as different spellings.
	 */
	public static final int QtyDropDown = 2131427954;
	public static final int QtyEditor = 2131427953;
	public static final int QtyMinus = 2131427951;
	public static final int QtyPlus = 2131427952;
	/**
	 * RelOffset spans 2131428012 to 2131428015 and RelPct spans 2131428021 to 2131428024. Each
	 * group is followed by its Edit field (2131428016, 2131428025) and then by its
	 * TextView...Value field (2131428017, 2131428026).
	 */
	public static final int RelOffsetDropDown = 2131428015;
	public static final int RelOffsetEditor = 2131428014;
	public static final int RelOffsetMinus = 2131428012;
	public static final int RelOffsetPlus = 2131428013;
	public static final int RelPctDropDown = 2131428024;
	public static final int RelPctEditor = 2131428023;
	public static final int RelPctMinus = 2131428021;
	public static final int RelPctPlus = 2131428022;
	/**
	 * SYMBOL is 2131427569 while symbol is 2131427893. edit_symbol, edit_symbol_id and text_symbol
	 * are three more distinct values.
	 */
	public static final int SYMBOL = 2131427569;
	/**
	 * A Spinner field usually holds the number just above its Label field, as SpinnerAccountLabel
	 * 2131427355 and SpinnerAccount 2131427356. The trailing-unit pair runs the other way, with
	 * SpinnerTrailingUnit 2131427993 below SpinnerTrailingUnitLabel 2131427999. Label names may
	 * also differ in case from their spinner, as SpinnerTifLabel and SpinnerTIF.
	 */
	public static final int SpinnerAccount = 2131427356;
	public static final int SpinnerAccountLabel = 2131427355;
	public static final int SpinnerORTH = 2131428038;
	public static final int SpinnerOType = 2131427966;
	public static final int SpinnerOptAcc = 2131428044;
	public static final int SpinnerOptAccLabel = 2131428043;
	public static final int SpinnerOrdTypeLabel = 2131427965;
	public static final int SpinnerOrthLabel = 2131428037;
	/**
	 * SpinnerStopType (2131428076) is a different field from spinner_stop_type (2131427459).
	 * SpinnerORTH and spinner_orth, and SpinnerType and spinner_type, are likewise pairs with
	 * separate values.
	 */
	public static final int SpinnerStopType = 2131428076;
	public static final int SpinnerStopTypeLabel = 2131428075;
	public static final int SpinnerTIF = 2131427960;
	public static final int SpinnerTifLabel = 2131427959;
	public static final int SpinnerTrailingUnit = 2131427993;
	public static final int SpinnerTrailingUnitLabel = 2131427999;
	public static final int SpinnerType = 2131428051;
	/**
	 * StopLimitPriceHolder 2131428078 comes just before hidden_focus_requester_stp_lmt_price
	 * 2131428079 and TextViewStopLimitPrice 2131428080, and those three come just before the
	 * StopLossLimit group at 2131428081 to 2131428084.
	 */
	public static final int StopLimitPriceHolder = 2131428078;
	public static final int StopLossButtonContainer = 2131428065;
	/**
	 * StopLoss runs Minus 2131428066, Plus 2131428067, Editor 2131428068, DropDown 2131428069,
	 * just after StopLossButtonContainer 2131428065. StopLossLimit repeats the same four-field
	 * order at 2131428081 to 2131428084.
	 */
	public static final int StopLossDropDown = 2131428069;
	public static final int StopLossEditor = 2131428068;
	public static final int StopLossLimitDropDown = 2131428084;
	public static final int StopLossLimitEditor = 2131428083;
	public static final int StopLossLimitMinus = 2131428081;
	public static final int StopLossLimitPlus = 2131428082;
	public static final int StopLossMinus = 2131428066;
	public static final int StopLossPlus = 2131428067;
	/**
	 * StopPrice Minus, Plus, Editor and DropDown take 2131427980 to 2131427983, but
	 * StopPriceHolder is 2131428062, far from them and next to
	 * hidden_focus_requester_loss_stop_price at 2131428063. The holder's number therefore cannot
	 * be found from the group's.
	 */
	public static final int StopPriceDropDown = 2131427983;
	public static final int StopPriceEditor = 2131427982;
	public static final int StopPriceHolder = 2131428062;
	public static final int StopPriceMinus = 2131427980;
	public static final int StopPricePlus = 2131427981;
	public static final int StopTypeHolder = 2131428072;
	public static final int TEXT = 2131428226;
	/**
	 * TITLE 2131427347 and title 2131427771 are separate fields, as are VALUE and value further
	 * on.
	 */
	public static final int TITLE = 2131427347;
	/**
	 * TargetPrice follows the four-field order at 2131428056 to 2131428059. Before it come
	 * TargetPriceHolder 2131428053, hidden_focus_requester_target_price 2131428054 and
	 * TextViewTargetPrice 2131428055, and after it come EditTargetPrice 2131428060 and
	 * TextViewTargetPriceValue 2131428061.
	 */
	public static final int TargetPriceDropDown = 2131428059;
	public static final int TargetPriceEditor = 2131428058;
	public static final int TargetPriceHolder = 2131428053;
	public static final int TargetPriceMinus = 2131428056;
	public static final int TargetPricePlus = 2131428057;
	/**
	 * The number suffix on the TextView fields does not track their values: TextView01 is
	 * 2131427340, TextView04 is 2131427890 and TextView03 is 2131427891, while plain TextView is
	 * 2131427360.
	 */
	public static final int TextView = 2131427360;
	public static final int TextView01 = 2131427340;
	public static final int TextView02 = 2131427919;
	public static final int TextView03 = 2131427891;
	public static final int TextView04 = 2131427890;
	public static final int TextView05 = 2131427921;
	/**
	 * A TextView field and its Value partner are usually not adjacent: TextViewQTY is 2131427950
	 * and TextViewQTYValue is 2131427955, and TextViewStop is 2131427979 while TextViewStopValue
	 * is 2131427985.
	 */
	public static final int TextViewAccountValue = 2131427357;
	public static final int TextViewAction = 2131427946;
	public static final int TextViewActionValue = 2131427947;
	public static final int TextViewAttach = 2131428049;
	public static final int TextViewDSize = 2131428029;
	public static final int TextViewDSizeValue = 2131428034;
	public static final int TextViewLimit = 2131427970;
	public static final int TextViewLimitPriceOffset = 2131428002;
	public static final int TextViewLimitPriceOffsetValue = 2131428008;
	public static final int TextViewLimitValue = 2131427976;
	public static final int TextViewORTH = 2131427415;
	public static final int TextViewORTHValue = 2131428039;
	public static final int TextViewOType = 2131427964;
	public static final int TextViewOTypeValue = 2131427967;
	public static final int TextViewOptAcc = 2131428042;
	public static final int TextViewOptAccValue = 2131428045;
	public static final int TextViewPrice = 2131427376;
	public static final int TextViewQTY = 2131427950;
	public static final int TextViewQTYValue = 2131427955;
	public static final int TextViewRelOffset = 2131428011;
	public static final int TextViewRelOffsetValue = 2131428017;
	public static final int TextViewRelPct = 2131428020;
	public static final int TextViewRelPctValue = 2131428026;
	public static final int TextViewStatus = 2131427943;
	public static final int TextViewStatusValue = 2131427944;
	public static final int TextViewStop = 2131427979;
	public static final int TextViewStopLimitPrice = 2131428080;
	public static final int TextViewStopLimitPriceValue = 2131428086;
	public static final int TextViewStopPrice = 2131428064;
	public static final int TextViewStopPriceValue = 2131428071;
	public static final int TextViewStopType = 2131428074;
	public static final int TextViewStopTypeValue = 2131428077;
	public static final int TextViewStopValue = 2131427985;
	public static final int TextViewTIF = 2131427958;
	public static final int TextViewTIFValue = 2131427961;
	public static final int TextViewTargetPrice = 2131428055;
	public static final int TextViewTargetPriceValue = 2131428061;
	public static final int TextViewTrailing = 2131427987;
	public static final int TextViewTrailingUnitValue = 2131427991;
	public static final int TextViewTrailingValue = 2131427990;
	public static final int TextViewTypeValue = 2131428052;
	/**
	 * The trailing group is numbered TrailingMinus 2131427994, TrailingPlus 2131427995,
	 * TrailingEditor 2131427996 and TrailingDropDown 2131427997, then TrailSpinnerSubPanel
	 * 2131427998. TextViewTrailing 2131427987 and TtrailEditorUnitContainer 2131427988 come
	 * earlier.
	 */
	public static final int TrailSpinnerSubPanel = 2131427998;
	public static final int TrailingDropDown = 2131427997;
	public static final int TrailingEditor = 2131427996;
	public static final int TrailingMinus = 2131427994;
	public static final int TrailingPlus = 2131427995;
	public static final int TtrailEditorUnitContainer = 2131427988;
	/**
	 * VALUE (2131427348) and value (2131427617) are separate fields. label_value_value
	 * (2131427330) and status_value (2131427399) are further distinct values.
	 */
	public static final int VALUE = 2131427348;
	public static final int ViewExpandableArea = 2131427520;
	public static final int above_table_text = 2131428190;
	public static final int acc_holder = 2131427398;
	public static final int acc_label = 2131427351;
	public static final int acc_name_and_label = 2131427353;
	public static final int acc_spinner = 2131427352;
	public static final int acc_status_holder = 2131427397;
	public static final int account_selector_container = 2131427342;
	public static final int account_selector_section_header = 2131427349;
	public static final int acctNotifLbl = 2131427869;
	public static final int acct_daily_pnl = 2131427846;
	public static final int acct_daily_pnl_label = 2131427845;
	/**
	 * Here a scroll field pairs with a panel one higher: ace_scroll 2131427366 and
	 * ace_scroll_panel 2131427367. The same holds for ae_scroll, be_scroll, ct_scroll and
	 * oe_scroll.
	 */
	public static final int ace_scroll = 2131427366;
	public static final int ace_scroll_panel = 2131427367;
	public static final int activate_alert = 2131428263;
	public static final int activate_alert_menu = 2131428261;
	public static final int add = 2131428282;
	public static final int add_combo_legs_header = 2131427545;
	public static final int add_contract = 2131427855;
	public static final int add_stock_leg = 2131427918;
	public static final int add_study = 2131428208;
	public static final int add_to_watchlist_image = 2131427553;
	public static final int add_to_watchlist_label = 2131427554;
	public static final int ae_scroll = 2131427390;
	public static final int ae_scroll_panel = 2131427391;
	public static final int after_title = 2131428173;
	public static final int anchor = 2131427568;
	public static final int anchor2 = 2131428225;
	public static final int annotations_cb = 2131427517;
	public static final int annotations_holder = 2131427515;
	public static final int annotations_label = 2131427516;
	public static final int append_button = 2131428248;
	/**
	 * The ask and bid price parts are numbered in mirror order: bid_price_pip 2131427631,
	 * bid_price_big 2131427632, bid_price_small 2131427633, then ask_price_small 2131427634,
	 * ask_price_big 2131427635, ask_price_pip 2131427636. Sizes follow as bid_size 2131427637,
	 * ask_size 2131427638, bid_size_cross 2131427639, ask_size_cross 2131427640.
	 */
	public static final int ask = 2131427580;
	public static final int ask_label = 2131427572;
	public static final int ask_price = 2131427571;
	public static final int ask_price_big = 2131427635;
	public static final int ask_price_pip = 2131427636;
	public static final int ask_price_small = 2131427634;
	public static final int ask_size = 2131427638;
	public static final int ask_size_cross = 2131427640;
	public static final int ask_sub_panel = 2131428253;
	public static final int attach_screenshot = 2131427808;
	public static final int auxiliary_row_text = 2131427708;
	public static final int avg_daily_volume = 2131427587;
	public static final int avg_px = 2131428168;
	public static final int back_button = 2131427880;
	public static final int background = 2131428257;
	/**
	 * bar_size_holder, bar_size_label, bar_size_top and bar_size_bottom take 2131427496 to
	 * 2131427499 in that order. time_period_holder, time_period_label, time_period_top and
	 * time_period_bottom repeat the order at 2131427500 to 2131427503.
	 */
	public static final int bar_size_bottom = 2131427499;
	public static final int bar_size_holder = 2131427496;
	public static final int bar_size_label = 2131427497;
	public static final int bar_size_top = 2131427498;
	public static final int be_scroll = 2131427452;
	public static final int be_scroll_panel = 2131427453;
	public static final int before_title = 2131428172;
	public static final int bid = 2131427579;
	public static final int bid_label = 2131427574;
	public static final int bid_price = 2131427573;
	public static final int bid_price_big = 2131427632;
	public static final int bid_price_pip = 2131427631;
	public static final int bid_price_small = 2131427633;
	public static final int bid_size = 2131427637;
	public static final int bid_size_cross = 2131427639;
	public static final int bid_sub_panel = 2131428254;
	/**
	 * The alrafen_ row fields run 2131427454 to 2131427458 in the order qty, target_off, stop_off,
	 * stop_type, stop_limit_off, which is not the order they are listed in here. spinner_stop_type
	 * at 2131427459 comes straight after them.
	 */
	public static final int alrafen_buttons = 2131427443;
	public static final int alrafen_modify_description = 2131427469;
	public static final int alrafen_qty_row = 2131427454;
	public static final int alrafen_stop_limit_off_row = 2131427458;
	public static final int alrafen_stop_off_row = 2131427456;
	public static final int alrafen_stop_type_row = 2131427457;
	public static final int alrafen_target_off_row = 2131427455;
	public static final int bounds = 2131427858;
	/**
	 * The btn_ fields mostly form one run: btns_panel 2131427673, btn_book_trader 2131427675,
	 * btn_buy 2131427676, btn_sell 2131427677, btn_ok 2131427679, btn_neutral 2131427680,
	 * btn_cancel 2131427681. btn_done is far away at 2131428205, and button_ok (2131427428) and
	 * positive_button (2131427735) are fields apart from btn_ok.
	 */
	public static final int btn_book_trader = 2131427675;
	public static final int btn_buy = 2131427676;
	public static final int btn_cancel = 2131427681;
	public static final int btn_close_position = 2131428171;
	public static final int btn_done = 2131428205;
	public static final int btn_neutral = 2131427680;
	public static final int btn_ok = 2131427679;
	public static final int btn_sell = 2131427677;
	public static final int btn_time_period_or_bar_size = 2131427775;
	public static final int btns_panel = 2131427673;
	public static final int bulletin_count_index = 2131427485;
	public static final int bulletin_indicator = 2131427487;
	public static final int bulletin_web_view = 2131427483;
	public static final int button = 2131427451;
	/**
	 * The button_ fields are spread widely. button_done 2131427363 and button_cancel 2131427364
	 * sit together, button_plus 2131427728 comes one below button_minus 2131427729, and the
	 * button_trade fields lie between 2131427445 and 2131427450.
	 */
	public static final int button_activate_deactivate = 2131427389;
	public static final int button_and = 2131427404;
	public static final int button_bigger = 2131427464;
	public static final int button_cancel = 2131427364;
	public static final int button_contract = 2131427370;
	public static final int button_delete = 2131427365;
	public static final int button_done = 2131427363;
	public static final int button_expiry_date = 2131427422;
	public static final int button_expiry_time = 2131427423;
	public static final int button_minus = 2131427729;
	public static final int button_ok = 2131427428;
	public static final int button_or = 2131427405;
	public static final int button_orders = 2131427462;
	public static final int button_panel = 2131427362;
	public static final int button_percent = 2131427379;
	public static final int button_plus = 2131427728;
	public static final int button_price = 2131427377;
	public static final int button_smaller = 2131427463;
	public static final int button_trade_limit = 2131427445;
	public static final int button_trade_stop = 2131427446;
	public static final int button_trade_w_bracket = 2131427450;
	public static final int button_trade_w_stop = 2131427448;
	public static final int button_trade_w_target = 2131427449;
	public static final int buttons = 2131427792;
	public static final int buttons_bottom_panel = 2131427484;
	public static final int buy_sell_clickable_container = 2131427523;
	/**
	 * Call and put quote fields share suffixes but not value order. On the call side the order is
	 * call_bid 2131427902, call_x 2131427903, call_ask 2131427904, call_last 2131427905,
	 * call_change 2131427906. On the put side put_last 2131427910 and put_change 2131427911 come
	 * before put_bid 2131427912, put_x 2131427913 and put_ask 2131427914, with strike 2131427907
	 * between the two sides.
	 */
	public static final int call_anchor = 2131427898;
	public static final int call_ask = 2131427904;
	public static final int call_ask_sz = 2131427901;
	public static final int call_bid = 2131427902;
	public static final int call_bid_sz = 2131427899;
	public static final int call_change = 2131427906;
	public static final int call_last = 2131427905;
	public static final int call_x = 2131427903;
	public static final int call_x_sz = 2131427900;
	public static final int cell_container = 2131427488;
	public static final int centerOfBidAskRow = 2131427630;
	public static final int center_expiry = 2131427922;
	public static final int change = 2131427628;
	public static final int change_pct = 2131427578;
	public static final int change_percent = 2131427718;
	public static final int change_price = 2131427577;
	public static final int chart_area = 2131427490;
	public static final int chart_panel = 2131427489;
	public static final int chart_section_header = 2131427386;
	public static final int chart_settings = 2131427491;
	public static final int chart_type = 2131427495;
	public static final int chart_type_label = 2131427494;
	public static final int check_box_stub = 2131427780;
	public static final int check_id = 2131427519;
	public static final int check_id_txt = 2131427740;
	public static final int child_order_gap = 2131427618;
	public static final int child_order_left_gap = 2131427798;
	public static final int close = 2131427596;
	public static final int colapse_expand_legs = 2131427544;
	public static final int column_0 = 2131427727;
	public static final int column_1 = 2131427738;
	public static final int column_1_multiple = 2131427739;
	public static final int combo_builder_btn = 2131427895;
	public static final int combo_est_premium_label = 2131427540;
	public static final int combo_est_premium_value = 2131427541;
	public static final int combo_expiries = 2131427885;
	public static final int combo_expiries_container = 2131427889;
	public static final int combo_expiries_scroll = 2131427888;
	public static final int combo_leg = 2131427896;
	public static final int combo_leg_call = 2131427897;
	public static final int combo_leg_put = 2131427908;
	public static final int combo_legs_done_button = 2131427542;
	public static final int combo_legs_list = 2131427549;
	public static final int combo_legs_list_header = 2131427548;
	public static final int comment = 2131427807;
	public static final int complex_order_buttons_container = 2131427447;
	public static final int condition_holder = 2131427401;
	public static final int condition_section_header = 2131427400;
	public static final int configure = 2131428227;
	public static final int contract = 2131427857;
	public static final int contract_bounds = 2131427854;
	public static final int contract_data = 2131427607;
	public static final int contract_details_description_layout = 2131427616;
	public static final int contract_header = 2131427625;
	public static final int contract_holder = 2131427369;
	/**
	 * The alert menu fields number create_alert_menu 2131428260, activate_alert_menu 2131428261,
	 * delete_alert_menu 2131428262, then activate_alert 2131428263, deactivate_alert 2131428264,
	 * delete_alert 2131428265. done_condition_menu and delete_condition_menu follow at 2131428268
	 * and 2131428269, while button_activate_deactivate is one field at 2131427389.
	 */
	public static final int create_alert_menu = 2131428260;
	public static final int cst_bas = 2131428169;
	public static final int ct_buttons = 2131427609;
	public static final int ct_data = 2131427606;
	public static final int ct_description = 2131427626;
	public static final int ct_details_content_view = 2131427603;
	public static final int ct_scroll = 2131427604;
	public static final int ct_scroll_panel = 2131427605;
	public static final int custom_buttons_container = 2131427678;
	public static final int custom_combo_text = 2131427550;
	public static final int custom_toast_root = 2131427682;
	public static final int cymb_cell = 2131428224;
	public static final int daily_change = 2131427860;
	public static final int deactivate_alert = 2131428264;
	public static final int def_method_text_container_id = 2131427694;
	public static final int default_metchod_check_id = 2131427695;
	public static final int default_method_id = 2131427696;
	/**
	 * default_method_row_container 2131427692 starts a run through imageView1,
	 * def_method_text_container_id and default_metchod_check_id up to default_method_id
	 * 2131427696. email_row_container 2131427697 starts a like run through imageView2 and
	 * email_container_id up to email_check_id 2131427700.
	 */
	public static final int default_method_row_container = 2131427692;
	public static final int delete = 2131427856;
	public static final int delete_alert = 2131428265;
	public static final int delete_alert_menu = 2131428262;
	public static final int delete_condition_menu = 2131428269;
	public static final int detail = 2131427853;
	public static final int detailed_buttons_stub = 2131427706;
	public static final int details = 2131427806;
	public static final int detailsButton = 2131427704;
	public static final int detailsText = 2131427705;
	public static final int device_buttons = 2131428239;
	public static final int device_watchlists_label = 2131428242;
	public static final int dialog_check_box = 2131427707;
	public static final int dialog_check_box_txt = 2131427737;
	/**
	 * done_button 2131427486, button_done 2131427363, btn_done 2131428205 and
	 * combo_legs_done_button 2131427542 are four separate fields.
	 */
	public static final int done_button = 2131427486;
	public static final int done_condition_menu = 2131428268;
	public static final int dont_show_again = 2131427833;
	public static final int earnings_container = 2131427588;
	public static final int edit = 2131427852;
	public static final int edit_alert_message = 2131427425;
	public static final int edit_email = 2131427426;
	public static final int edit_exchange = 2131427383;
	public static final int edit_name = 2131427395;
	public static final int edit_symbol = 2131428088;
	public static final int edit_symbol_id = 2131428087;
	public static final int edit_text = 2131427788;
	public static final int edit_underlying = 2131427381;
	public static final int edit_wheel = 2131427730;
	public static final int editor = 2131428212;
	public static final int email_check_id = 2131427700;
	public static final int email_container_id = 2131427699;
	public static final int email_row_container = 2131427697;
	public static final int empty_list_view = 2131427721;
	public static final int empty_list_view_text = 2131427722;
	public static final int entry_edit = 2131427701;
	public static final int eps = 2131427589;
	public static final int exchange = 2131427894;
	public static final int exchange_holder = 2131427382;
	public static final int exchange_label = 2131427778;
	public static final int expires_holder = 2131427418;
	public static final int expires_value = 2131427420;
	public static final int expiries_arrow_left = 2131427887;
	public static final int expiries_arrow_right = 2131427892;
	public static final int expiry_holder = 2131427421;
	public static final int expiry_value = 2131427424;
	public static final int extra_text_label = 2131427779;
	public static final int filters_panel = 2131428185;
	public static final int full_chart = 2131427674;
	public static final int full_chart_detached = 2131427614;
	public static final int full_screen_chart = 2131427776;
	public static final int full_screen_chart_buttons = 2131427774;
	public static final int full_screen_chart_container = 2131427773;
	public static final int full_screen_chart_root = 2131427772;
	public static final int glass_progress_bar = 2131428204;
	public static final int glass_progress_bar_holder = 2131428203;
	public static final int gray_separator = 2131428236;
	public static final int head = 2131428110;
	public static final int header = 2131428197;
	public static final int header_container = 2131427797;
	public static final int header_ib_icon = 2131427881;
	public static final int header_label = 2131427331;
	public static final int header_layout_align_center = 2131427335;
	public static final int header_left = 2131427624;
	public static final int header_progress_bar = 2131427879;
	public static final int header_right = 2131427334;
	public static final int header_right_container = 2131427777;
	public static final int header_to_left_of_label = 2131427332;
	public static final int header_to_right_of_label = 2131427333;
	public static final int header_top_panel = 2131427480;
	public static final int hidden = 2131428251;
	/**
	 * hidden_focus_requester_ fields sit between a holder and its TextView field:
	 * LinearLayoutTIFHolder 2131427956, hidden_focus_requester_tif 2131427957, TextViewTIF
	 * 2131427958. Another case is LinearLayoutLimitHolder 2131427968,
	 * hidden_focus_requester_lmt_price 2131427969, TextViewLimit 2131427970.
	 */
	public static final int hidden_focus_requester_attach_order = 2131428048;
	public static final int hidden_focus_requester_display = 2131428028;
	public static final int hidden_focus_requester_lmt_offset = 2131428001;
	public static final int hidden_focus_requester_lmt_price = 2131427969;
	public static final int hidden_focus_requester_loss_stop_price = 2131428063;
	public static final int hidden_focus_requester_opt_acc = 2131428041;
	public static final int hidden_focus_requester_qty = 2131427949;
	public static final int hidden_focus_requester_rel_offset = 2131428010;
	public static final int hidden_focus_requester_rel_pct = 2131428019;
	public static final int hidden_focus_requester_rth = 2131428036;
	public static final int hidden_focus_requester_stop_type = 2131428073;
	public static final int hidden_focus_requester_stp_lmt_price = 2131428079;
	public static final int hidden_focus_requester_stp_price = 2131427978;
	public static final int hidden_focus_requester_target_price = 2131428054;
	public static final int hidden_focus_requester_tif = 2131427957;
	public static final int hidden_focus_requester_trail = 2131427989;
	public static final int hidden_focus_requester_type = 2131427963;
	public static final int high = 2131427582;
	public static final int hint_text = 2131427388;
	public static final int hist_vol = 2131427593;
	public static final int icon = 2131427782;
	public static final int icon_dialog_content = 2131427781;
	public static final int imageView1 = 2131427693;
	public static final int imageView2 = 2131427698;
	public static final int imp_vol = 2131427592;
	/**
	 * import_button 2131428246, overwrite_button 2131428247 and append_button 2131428248 are
	 * consecutive, right after sync_mode_panel 2131428245. import_item_list 2131428244 and
	 * sync_item_list 2131428243 are separate fields.
	 */
	public static final int import_button = 2131428246;
	public static final int import_item_list = 2131428244;
	public static final int include2 = 2131428196;
	public static final int info = 2131428217;
	public static final int info_text = 2131428240;
	public static final int issued_by = 2131428194;
	public static final int issued_to = 2131428193;
	public static final int item_list = 2131428238;
	public static final int jump_to_label = 2131428089;
	public static final int label = 2131427350;
	public static final int label_combo_editor = 2131427783;
	public static final int label_fill = 2131427620;
	public static final int label_last = 2131427804;
	public static final int label_text_editor = 2131427787;
	public static final int label_value_label = 2131427329;
	public static final int label_value_value = 2131427330;
	public static final int last = 2131427629;
	public static final int last_change_container = 2131427575;
	public static final int last_price = 2131427576;
	public static final int layout_bid_ask_holder = 2131428252;
	public static final int layout_scanners_list = 2131428183;
	public static final int layout_wheel_holder = 2131427731;
	/**
	 * left 2131427863 and right 2131427864 sit between left_value/right_value (2131427861,
	 * 2131427862) and left_space/right_space (2131427865, 2131427866). left_expiry 2131427923
	 * follows center_expiry 2131427922 and precedes right_expiry 2131427924.
	 */
	public static final int left = 2131427863;
	public static final int left_expiry = 2131427923;
	public static final int left_side_container = 2131427543;
	public static final int left_slide_in = 2131428255;
	public static final int left_slide_out = 2131428256;
	public static final int left_space = 2131427865;
	public static final int left_value = 2131427861;
	/**
	 * The legs_ value fields run 2131427524 to 2131427531 and their labels run 2131427532 to
	 * 2131427538 in the same order, but the gap is not fixed. legs_row_id 2131427524 to
	 * legs_row_id_label 2131427532 is eight, while legs_qty_spinner 2131427530 to legs_qty_label
	 * 2131427537 is seven, since qty_clickable_container takes 2131427528 inside the first run.
	 */
	public static final int legs_bbo_label = 2131427538;
	public static final int legs_bbo_text = 2131427531;
	public static final int legs_buy_sell_label = 2131427533;
	public static final int legs_buy_sell_spinner = 2131427525;
	public static final int legs_container = 2131427598;
	public static final int legs_description = 2131427599;
	public static final int legs_details_button = 2131427584;
	public static final int legs_expiry_label = 2131427534;
	public static final int legs_expiry_text = 2131427526;
	public static final int legs_put_call_label = 2131427536;
	public static final int legs_put_call_text = 2131427529;
	public static final int legs_qty_label = 2131427537;
	public static final int legs_qty_spinner = 2131427530;
	public static final int legs_row_id = 2131427524;
	public static final int legs_row_id_label = 2131427532;
	public static final int legs_section_header_label = 2131427941;
	public static final int legs_strike_label = 2131427535;
	public static final int legs_strike_text = 2131427527;
	public static final int live_orders_list = 2131427610;
	public static final int low = 2131427583;
	public static final int lp_container = 2131427743;
	public static final int main = 2131427703;
	public static final int margin_cushion = 2131427841;
	public static final int md_container = 2131427627;
	public static final int method_holder = 2131427371;
	public static final int min_text_size_dip = 2131427336;
	public static final int minus = 2131428214;
	public static final int mktNotifLbl = 2131427867;
	public static final int mkt_data_holder = 2131427733;
	public static final int mkt_val = 2131428167;
	public static final int modify_order_button = 2131427468;
	/**
	 * mta_ fields form two runs. mta_status to mta_delivery take 2131427834 to 2131427839. From
	 * 2131427867 each status field follows its NotifLbl field, as mktNotifLbl 2131427867 and
	 * mta_mkt_status 2131427868, through tradeNotifLbl 2131427873 and mta_trad_status 2131427874.
	 */
	public static final int mta_acct = 2131427836;
	public static final int mta_acct_status = 2131427870;
	public static final int mta_delivery = 2131427839;
	public static final int mta_mkt = 2131427835;
	public static final int mta_mkt_status = 2131427868;
	public static final int mta_pos = 2131427837;
	public static final int mta_pos_status = 2131427872;
	public static final int mta_status = 2131427834;
	public static final int mta_trad = 2131427838;
	public static final int mta_trad_status = 2131427874;
	public static final int name_holder = 2131427393;
	public static final int name_panel = 2131428184;
	public static final int name_value = 2131427396;
	public static final int nav_menu_floating_button = 2131427615;
	public static final int negative_button = 2131427736;
	public static final int new_condition_holder = 2131427402;
	public static final int news_container = 2131427611;
	public static final int news_headline = 2131427882;
	public static final int news_headline_elipsis = 2131427884;
	public static final int news_label = 2131427612;
	public static final int news_list = 2131427613;
	public static final int news_web_view = 2131427883;
	public static final int next_button = 2131427482;
	public static final int oe_scroll = 2131427935;
	public static final int oe_scroll_panel = 2131427936;
	public static final int on_off = 2131427840;
	public static final int open = 2131427595;
	public static final int open_close_container = 2131427594;
	public static final int operator_holder = 2131427373;
	public static final int option_stats_container = 2131427591;
	public static final int options_button = 2131427597;
	/**
	 * order_entry_part_1 to order_entry_part_3 are consecutive at 2131427937 to 2131427939, right
	 * after oe_scroll_panel 2131427936.
	 */
	public static final int order_entry_part_1 = 2131427937;
	public static final int order_entry_part_2 = 2131427938;
	public static final int order_entry_part_3 = 2131427939;
	public static final int order_row_top = 2131427801;
	public static final int orders_arrow = 2131427672;
	public static final int orders_label = 2131427671;
	public static final int orders_label_arrow = 2131427670;
	public static final int orth_holder = 2131427411;
	public static final int orth_value = 2131427413;
	/**
	 * The holder, label and cb fields of a group usually run in that order: outside_rth 2131427504
	 * to 2131427506, volume 2131427507 to 2131427509, annotations 2131427515 to 2131427517.
	 * studies differs, with studies_cb 2131427512 before studies_label 2131427513.
	 */
	public static final int outside_rth_cb = 2131427506;
	public static final int outside_rth_holder = 2131427504;
	public static final int outside_rth_label = 2131427505;
	public static final int overwrite_button = 2131428247;
	public static final int page_name = 2131428092;
	public static final int pages_list = 2131428091;
	public static final int pages_list_header = 2131428090;
	public static final int paid_login_item = 2131427744;
	public static final int panel_buttons = 2131427461;
	public static final int params_holder = 2131428219;
	public static final int pdf_chart_overlay = 2131427338;
	public static final int pe = 2131427590;
	public static final int percent_holder = 2131427378;
	public static final int plus = 2131428213;
	public static final int pnl = 2131427713;
	public static final int pnl_prefix = 2131427712;
	public static final int posNotifLbl = 2131427871;
	public static final int position = 2131427711;
	public static final int position_data = 2131427608;
	public static final int position_prefix = 2131427710;
	public static final int positive_button = 2131427735;
	public static final int pref_item = 2131428174;
	public static final int prev_button = 2131427481;
	public static final int price = 2131427621;
	public static final int price_holder = 2131427375;
	public static final int price_list = 2131427474;
	public static final int price_list_container = 2131427475;
	public static final int price_text = 2131427476;
	/**
	 * Put sizes run put_bid_sz 2131427915, put_x_sz 2131427916, put_ask_sz 2131427917, after the
	 * put prices. The call sizes come before the call prices at 2131427899 to 2131427901, so an
	 * offset taken on one side does not carry to the other.
	 */
	public static final int put_anchor = 2131427909;
	public static final int put_ask = 2131427914;
	public static final int put_ask_sz = 2131427917;
	public static final int put_bid = 2131427912;
	public static final int put_bid_sz = 2131427915;
	public static final int put_change = 2131427911;
	public static final int put_last = 2131427910;
	public static final int put_x = 2131427913;
	public static final int put_x_sz = 2131427916;
	public static final int qty_clickable_container = 2131427528;
	public static final int quotes_list = 2131428178;
	public static final int range_container = 2131427581;
	public static final int remove_study = 2131428209;
	public static final int repeatable_holder = 2131427414;
	public static final int repeatable_value = 2131427417;
	public static final int right = 2131427864;
	public static final int right_expiry = 2131427924;
	public static final int right_side_container = 2131427539;
	public static final int right_space = 2131427866;
	public static final int right_value = 2131427862;
	public static final int row = 2131427784;
	/**
	 * row1, row2 and row3 are consecutive at 2131428198 to 2131428200, right after header
	 * 2131428197.
	 */
	public static final int row1 = 2131428198;
	public static final int row2 = 2131428199;
	public static final int row3 = 2131428200;
	public static final int row_container = 2131427466;
	public static final int row_container_scroll = 2131427465;
	public static final int row_text = 2131427522;
	/**
	 * scanner_name_label, scanner_name_edit, scanner_name_display and scanner_edit_namepanel take
	 * 2131428186 to 2131428189. scanners_list 2131428191 is a different field from
	 * layout_scanners_list 2131428183.
	 */
	public static final int scanner_edit_namepanel = 2131428189;
	public static final int scanner_name_display = 2131428188;
	public static final int scanner_name_edit = 2131428187;
	public static final int scanner_name_label = 2131428186;
	public static final int scanners_list = 2131428191;
	public static final int scroll = 2131428218;
	public static final int scrollView1 = 2131427689;
	public static final int second_line_container = 2131427585;
	public static final int section_header = 2131428192;
	public static final int section_header_label = 2131427387;
	public static final int seek_bar = 2131427843;
	public static final int seek_bar_value = 2131427842;
	public static final int separator = 2131427786;
	public static final int separator01 = 2131427557;
	public static final int settings_section_header = 2131427368;
	public static final int show_all = 2131428250;
	/**
	 * side 2131428166, mkt_val, avg_px, cst_bas and unrl_pnl run consecutively to 2131428170,
	 * followed by btn_close_position at 2131428171.
	 */
	public static final int side = 2131428166;
	public static final int simple_order_buttons_container = 2131427444;
	public static final int size = 2131427623;
	public static final int space = 2131427844;
	public static final int spinner = 2131427785;
	public static final int spinner_condition_type = 2131427406;
	public static final int spinner_dropdown = 2131427875;
	public static final int spinner_expires = 2131427419;
	public static final int spinner_method = 2131427372;
	public static final int spinner_operator = 2131427374;
	public static final int spinner_orth = 2131427412;
	public static final int spinner_repeatable = 2131427416;
	public static final int spinner_stop_type = 2131427459;
	public static final int spinner_type = 2131427385;
	public static final int sslHelp = 2131427742;
	public static final int state_image = 2131428175;
	public static final int status = 2131427683;
	public static final int status_value = 2131427399;
	public static final int strike = 2131427907;
	/**
	 * studies_ and study_ are distinct stems, so studies_cb 2131427512 is not study_cb 2131428210.
	 * The study_ run goes study_container 2131428206, study_name 2131428207, add_study 2131428208,
	 * remove_study 2131428209, study_cb 2131428210.
	 */
	public static final int studies_cb = 2131427512;
	public static final int studies_config = 2131427514;
	public static final int studies_container = 2131427511;
	public static final int studies_holder = 2131427510;
	public static final int studies_label = 2131427513;
	public static final int study_cb = 2131428210;
	public static final int study_container = 2131428206;
	public static final int study_name = 2131428207;
	public static final int study_param_editor_holder = 2131428216;
	public static final int study_param_name = 2131428215;
	public static final int swipe_list = 2131427886;
	public static final int symbol = 2131427893;
	public static final int sync_item_list = 2131428243;
	public static final int sync_mode_panel = 2131428245;
	public static final int sync_panel = 2131428241;
	/**
	 * The suffix on a table_header field does not follow its value: table_header is 2131427343,
	 * table_header_1 is 2131427920, table_header_2 is 2131427800 and table_header_3_plain is
	 * 2131428229.
	 */
	public static final int table_header = 2131427343;
	public static final int table_header_1 = 2131427920;
	public static final int table_header_2 = 2131427800;
	public static final int table_header_3_plain = 2131428229;
	public static final int table_header_wrapper = 2131427799;
	public static final int tail = 2131428195;
	public static final int textView1 = 2131427859;
	/**
	 * text_symbol 2131427600, text_add_info 2131427601 and text_description 2131427602 are
	 * consecutive. text_bid 2131427477, text_price 2131427478 and text_ask 2131427479 form another
	 * run, ordered bid, price, ask and not by name.
	 */
	public static final int text_add_info = 2131427601;
	public static final int text_alert_name = 2131427430;
	public static final int text_ask = 2131427479;
	public static final int text_bg_highlight = 2131427337;
	public static final int text_bid = 2131427477;
	public static final int text_contract_details = 2131427802;
	public static final int text_description = 2131427602;
	public static final int text_fill = 2131427619;
	public static final int text_last = 2131427803;
	public static final int text_message = 2131427410;
	public static final int text_message_holder = 2131427407;
	public static final int text_price = 2131427478;
	public static final int text_symbol = 2131427600;
	public static final int text_view_add = 2131427403;
	public static final int text_view_condition = 2131427556;
	public static final int text_view_name = 2131427394;
	public static final int text_view_text_message = 2131427409;
	public static final int three_price_items_container = 2131427467;
	public static final int time_period_bar_size_list_view = 2131427518;
	public static final int time_period_bottom = 2131427503;
	public static final int time_period_holder = 2131427500;
	public static final int time_period_label = 2131427501;
	public static final int time_period_top = 2131427502;
	/**
	 * time_zone 2131427847 is followed by time_zone_panel, time_zone_label, time_zone_value and
	 * time_zone_help at 2131427848 to 2131427851, an order unlike the one they are listed in here.
	 */
	public static final int time_zone = 2131427847;
	public static final int time_zone_help = 2131427851;
	public static final int time_zone_label = 2131427849;
	public static final int time_zone_panel = 2131427848;
	public static final int time_zone_value = 2131427850;
	public static final int title = 2131427771;
	public static final int tradeNotifLbl = 2131427873;
	public static final int type_holder = 2131427384;
	public static final int underlying_holder = 2131427380;
	public static final int unrl_pnl = 2131428170;
	public static final int useSsl = 2131427741;
	public static final int value = 2131427617;
	public static final int view_acc_holder = 2131427470;
	public static final int view_bottom_panel = 2131427472;
	public static final int view_button_top = 2131427427;
	public static final int view_quote_det_image = 2131427551;
	public static final int view_quote_det_label = 2131427552;
	public static final int view_status = 2131427429;
	public static final int view_top_panel = 2131427471;
	public static final int volume = 2131427586;
	public static final int volume_cb = 2131427509;
	public static final int volume_holder = 2131427507;
	public static final int volume_label = 2131427508;
	public static final int watchlist_multichoice_label = 2131428237;
	public static final int watermark = 2131427408;
	public static final int watermark_icon = 2131427359;
	public static final int watermark_text = 2131427358;
	/**
	 * wheel_editor 2131427732 sits between layout_wheel_holder 2131427731 and
	 * wheel_editor_container 2131427734, with edit_wheel at 2131427730. wheel_holder_container is
	 * 2131428249, apart from that run.
	 */
	public static final int wheel_editor = 2131427732;
	public static final int wheel_editor_container = 2131427734;
	public static final int wheel_holder_container = 2131428249;
	/**
	 * window_header_layout 2131427328, label_value_label 2131427329 and label_value_value
	 * 2131427330 are consecutive. header_label 2131427331 follows, with the header_ fields after
	 * it up to header_layout_align_center 2131427335.
	 */
	public static final int window_header_layout = 2131427328;
	public static final int wrap = 2131428211;
	public static final int x = 2131427622;
	public static final int yellow_wrapper = 2131427392;
	/**
	 * zoom_in_zoom_out_container 2131427546 and zoom_in_zoom_out_image 2131427547 are consecutive,
	 * next to colapse_expand_legs 2131427544 and add_combo_legs_header 2131427545.
	 */
	public static final int zoom_in_zoom_out_container = 2131427546;
	public static final int zoom_in_zoom_out_image = 2131427547;
}
