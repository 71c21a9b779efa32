/*
 * Maps names to fixed int values so other code can write R$layout.chart rather than 2130903083.
 * Every field is a static final int set from a literal, which makes each a compile-time constant
 * that javac copies into the calling class, so a changed value here reaches a caller only once
 * that caller is recompiled. The class holds no state and no methods, and nothing has to run
 * before a field is read. All values lie between 2130903044 and 2130903290, outside the numbers
 * used in R$menu, R$style and R$styleable, so no value is shared across these four classes.
 */
package branelia.shared;

/**
 * Declared final and given only static fields, so it cannot be subclassed and is read through the
 * class name alone, with no instance needed.
 */
public final class R$layout
{
  /**
   * Names run in ASCII order, with the underscore sorting before letters, and values rise strictly
   * with them from this first entry down to the last; for example alert_text_message_editor_all
   * (2130903057) comes before alerts_list_row (2130903058) because '_' sorts below 's'.
   */
  public static final int account_selector_alert = 2130903044;
  public static final int account_selector_order = 2130903045;
  public static final int account_selector_order_drop_down = 2130903046;
  public static final int account_selector_order_part2 = 2130903047;
  public static final int account_selector_portfolio = 2130903048;
  public static final int account_selector_section_header = 2130903049;
  public static final int account_spinner = 2130903050;
  public static final int account_window_header = 2130903051;
  public static final int acct_mgmt = 2130903052;
  public static final int alert_condition_edit = 2130903053;
  public static final int alert_condition_section_header = 2130903054;
  public static final int alert_entry = 2130903055;
  public static final int alert_text_message_editor = 2130903056;
  public static final int alert_text_message_editor_all = 2130903057;
  public static final int alerts_list_row = 2130903058;
  /**
   * The entries from here through alrafen_window_header_layout take eighteen consecutive values,
   * 2130903062 to 2130903079, each exactly one above the one before; the step from alerts_list_row
   * just above is four, so neighbouring names need not differ by one.
   */
  public static final int alrafen_bid_ask = 2130903062;
  public static final int alrafen_buttons = 2130903063;
  public static final int alrafen_buttons_gap = 2130903064;
  public static final int alrafen_editor_button = 2130903065;
  public static final int alrafen_editors = 2130903066;
  public static final int alrafen_editors_separator = 2130903067;
  public static final int alrafen_labeled_button = 2130903068;
  public static final int alrafen_labeled_spinner = 2130903069;
  public static final int alrafen_levels = 2130903070;
  public static final int alrafen_modify_order = 2130903071;
  public static final int alrafen_order_button = 2130903072;
  public static final int alrafen_order_editor = 2130903073;
  public static final int alrafen_order_price_selector = 2130903074;
  public static final int alrafen_price_buttons_panel = 2130903075;
  public static final int alrafen_price_list_item = 2130903076;
  public static final int alrafen_price_list_item_content = 2130903077;
  public static final int alrafen_row = 2130903078;
  public static final int alrafen_window_header_layout = 2130903079;
  public static final int bulletin_dialog = 2130903080;
  public static final int bulletin_text_control = 2130903081;
  public static final int cell_container = 2130903082;
  public static final int chart = 2130903083;
  /**
   * The value steps by two from chart (2130903083) to here (2130903085), another case where
   * neighbours by name are not neighbours by number, so code has to use each constant by name
   * rather than compute one value from another.
   */
  public static final int chart_settings_dlg = 2130903085;
  public static final int chart_time_period_bar_size_dlg = 2130903086;
  public static final int chart_time_period_bar_size_dlg_list_item = 2130903087;
  public static final int checklist_item = 2130903088;
  public static final int combo_legs_row = 2130903090;
  public static final int combo_legs_row_header = 2130903091;
  public static final int combo_legs_select_dlg = 2130903092;
  public static final int combo_legs_select_spinner_item = 2130903093;
  public static final int combo_legs_select_spinner_item_magnified = 2130903094;
  public static final int combo_options_select_dlg = 2130903095;
  public static final int condition_list_row_layout = 2130903096;
  public static final int contract_and_addinfo = 2130903099;
  public static final int contract_data = 2130903100;
  public static final int contract_data_row_layout = 2130903101;
  public static final int contract_details = 2130903102;
  public static final int contract_details_description_layout = 2130903103;
  public static final int contract_details_legs = 2130903104;
  public static final int contract_details_name_value = 2130903105;
  public static final int contract_details_price_size = 2130903107;
  public static final int contract_details_window_header_layout = 2130903108;
  public static final int contract_header = 2130903109;
  public static final int contract_header_3rd_row = 2130903110;
  public static final int ct_buttons = 2130903114;
  public static final int custom_combo_text = 2130903115;
  public static final int custom_dialog_buttons = 2130903116;
  public static final int custom_dialog_buttons_vertical = 2130903117;
  public static final int custom_toast = 2130903118;
  public static final int default_nav_window_header = 2130903120;
  public static final int delivery_dialog = 2130903121;
  public static final int description_column = 2130903122;
  public static final int detailed_error_dlg = 2130903123;
  public static final int dialog_check_box = 2130903124;
  public static final int dummy_ids_holder = 2130903125;
  public static final int empty_list_view = 2130903126;
  public static final int feature_intro_buttons_container = 2130903128;
  public static final int feature_intro_dlg = 2130903129;
  public static final int full_screen_chart = 2130903130;
  public static final int full_screen_chart_window_header_layout = 2130903131;
  public static final int icon_dialog = 2130903132;
  public static final int icon_dialog_content = 2130903133;
  public static final int label_combo_editor = 2130903134;
  public static final int label_text_editor = 2130903135;
  /**
   * This entry (2130903140) is three below live_orders_row (2130903143), while live_orders_row_adv
   * follows at 2130903144; only the names, not the spacing, tie these three together.
   */
  public static final int live_orders_contract_and_addinfo = 2130903140;
  public static final int live_orders_row = 2130903143;
  public static final int live_orders_row_adv = 2130903144;
  public static final int log_upload_dialog = 2130903146;
  public static final int message_suppressible_buttons = 2130903153;
  /**
   * mta and the nine mta_ entries after it hold the ten consecutive values 2130903154 to
   * 2130903163; the bare mta sorts first because a name comes before every longer name that starts
   * with it.
   */
  public static final int mta = 2130903154;
  public static final int mta_acct = 2130903155;
  public static final int mta_delivery = 2130903156;
  public static final int mta_mkt = 2130903157;
  public static final int mta_mkt_line = 2130903158;
  public static final int mta_popup = 2130903159;
  public static final int mta_pos = 2130903160;
  public static final int mta_range = 2130903161;
  public static final int mta_status = 2130903162;
  public static final int mta_trad = 2130903163;
  public static final int multiline_drop_down = 2130903165;
  public static final int navigation_menu_header_button_left = 2130903169;
  public static final int news_det_window_header = 2130903170;
  public static final int news_details = 2130903171;
  public static final int news_list_row = 2130903172;
  public static final int news_list_row_content = 2130903173;
  public static final int news_ticker_list_combo_text = 2130903174;
  /**
   * The seven option_chain names take consecutive values 2130903175 to 2130903181, with
   * option_chain_table_header2 placed after option_chain_table_header because a longer name
   * follows its own prefix.
   */
  public static final int option_chain = 2130903175;
  public static final int option_chain_body = 2130903176;
  public static final int option_chain_expiries = 2130903177;
  public static final int option_chain_header = 2130903178;
  public static final int option_chain_row = 2130903179;
  public static final int option_chain_table_header = 2130903180;
  public static final int option_chain_table_header2 = 2130903181;
  public static final int order_entry = 2130903183;
  public static final int order_entry_part_1 = 2130903184;
  public static final int order_entry_part_2 = 2130903185;
  public static final int order_entry_part_3 = 2130903186;
  public static final int order_entry_spinner_item = 2130903187;
  public static final int order_spinner_item = 2130903188;
  public static final int orders_window_header_layout = 2130903189;
  public static final int pages_dlg = 2130903191;
  public static final int pages_list_item = 2130903192;
  public static final int pdf_window_header = 2130903200;
  public static final int position_data = 2130903210;
  public static final int position_data_name_value = 2130903211;
  public static final int pref_item = 2130903213;
  public static final int pref_show_fx_precision = 2130903214;
  public static final int pref_show_last_quote_item = 2130903215;
  public static final int pref_ssl_item = 2130903216;
  public static final int scanner = 2130903229;
  public static final int scanner_edit = 2130903230;
  public static final int scanner_edit_name_views = 2130903231;
  public static final int scanner_edit_namepanel = 2130903232;
  public static final int scanner_edit_row_layout = 2130903233;
  public static final int scanner_quote_row = 2130903234;
  public static final int scanners_list = 2130903235;
  /**
   * A field of R$style has this same name but holds 2131558407 instead of 2130903236, so the class
   * name in a reference decides which value is used.
   */
  public static final int section_header = 2130903236;
  public static final int separator = 2130903237;
  public static final int separator_white = 2130903238;
  public static final int single_column_row = 2130903239;
  public static final int ssl_certificate_dialog = 2130903240;
  public static final int ssl_certificate_principal = 2130903241;
  public static final int ssl_certificate_problem_dialog = 2130903242;
  public static final int ssl_certificate_row = 2130903243;
  public static final int ssl_certificate_table = 2130903244;
  public static final int status_line = 2130903246;
  /**
   * The ten names from here to study_params_dialog hold the consecutive values 2130903247 to
   * 2130903256, and every studies_ entry sorts before every study_ entry because 'i' is below 'y'.
   */
  public static final int studies_add_dialog = 2130903247;
  public static final int studies_add_dialog_item = 2130903248;
  public static final int studies_dialog = 2130903249;
  public static final int study_item = 2130903250;
  public static final int study_param_choice = 2130903251;
  public static final int study_param_double = 2130903252;
  public static final int study_param_integer = 2130903253;
  public static final int study_param_item = 2130903254;
  public static final int study_param_spinner_dropdown_item = 2130903255;
  public static final int study_params_dialog = 2130903256;
  public static final int suppressible_button = 2130903257;
  public static final int suppressible_buttons = 2130903258;
  public static final int suppressible_dlg = 2130903259;
  public static final int suppressible_info_dialog = 2130903260;
  public static final int suppressible_msg = 2130903261;
  public static final int symbol_header_cell = 2130903263;
  public static final int sync_columns_layout_item = 2130903264;
  public static final int tab_scanner_custom_combo_text = 2130903265;
  public static final int table_header = 2130903266;
  public static final int table_header_3_plain = 2130903268;
  public static final int table_header_anchor = 2130903269;
  public static final int table_header_cell = 2130903270;
  public static final int table_single_column_header = 2130903271;
  public static final int text_cell = 2130903272;
  public static final int toggle_button = 2130903273;
  public static final int vertical_gray_separator = 2130903279;
  public static final int watchlist_multichoice = 2130903280;
  public static final int watchlist_sync = 2130903281;
  /**
   * The eight wheel_ entries use 2130903282 to 2130903289 in sequence, and window_header_layout,
   * one higher at 2130903290, closes the class with its largest value.
   */
  public static final int wheel_container = 2130903282;
  public static final int wheel_editor = 2130903283;
  public static final int wheel_editor_body = 2130903284;
  public static final int wheel_editor_container = 2130903285;
  public static final int wheel_for_display_drop_down = 2130903286;
  public static final int wheel_for_price_drop_down = 2130903287;
  public static final int wheel_for_qty_drop_down = 2130903288;
  public static final int wheel_item = 2130903289;
  public static final int window_header_layout = 2130903290;
}
