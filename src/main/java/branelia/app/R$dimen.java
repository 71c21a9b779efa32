/*
 * Maps dimension resource names to int IDs that Android resolves through Resources.getDimension or
 * getDimensionPixelSize into sizes held in the app's resources. Each ID uses the standard
 * 0xPPTTEEEE layout with package 0x7f and type 0x0a, leaving the entry index in the low 16 bits.
 * For example, table_header_text_size at 0x7f0a0000 is entry 0. Fields are sorted by name, not by
 * ID. The class keeps no state, and its constants can be read in any order.
 */
package branelia.app;

/**
 * All fields are plain int compile-time constants, and Java inlines them into each reader.
 * Renumbering one therefore means rebuilding every class that uses it. Also, nothing in the type
 * system stops a width ID from being passed where a font-size ID is meant.
 */
public final class R$dimen {
    /**
     * Only the name and ID live here; the size itself comes from the resource system when the ID
     * is looked up.
     */
    public static final int alrafen_ordcount_right_padding = 0x7f0a0037;
    public static final int bulletin_dialog_btnsize = 0x7f0a006b;
    public static final int buttons_vgap = 0x7f0a0007;
    public static final int cd_name = 0x7f0a0041;
    public static final int cd_value = 0x7f0a0042;
    public static final int chart_font_size = 0x7f0a0020;
    public static final int chart_left_border = 0x7f0a001f;
    public static final int chart_message_font_size = 0x7f0a0024;
    public static final int chart_row_font_size = 0x7f0a0022;
    /**
     * The _ldpi entry (0x23) has its own ID, separate from chart_row_font_size (0x22), so a caller
     * chooses one of the two by ID.
     */
    public static final int chart_row_font_size_ldpi = 0x7f0a0023;
    public static final int chart_setting_label_max_width = 0x7f0a0025;
    public static final int chart_setting_time_period_width = 0x7f0a0026;
    public static final int chart_settings_button_height = 0x7f0a001d;
    public static final int chart_settings_button_width = 0x7f0a001e;
    public static final int chart_time_period_dlg_list_items_inset = 0x7f0a0021;
    public static final int child_order_shift_step = 0x7f0a0062;
    /**
     * Each combo_builder_row size has a _magnified partner one entry higher (0x56/0x57,
     * 0x58/0x59). They are separate resources, so editing one leaves the other as it was.
     */
    public static final int combo_builder_row_font_size = 0x7f0a0056;
    public static final int combo_builder_row_font_size_magnified = 0x7f0a0057;
    public static final int combo_builder_row_spinner_font_size = 0x7f0a0058;
    public static final int combo_builder_row_spinner_font_size_magnified = 0x7f0a0059;
    public static final int combo_expiries_border_gap = 0x7f0a004a;
    /**
     * Same pairing as the combo_builder sizes: the base height is entry 0x3f and its _magnified
     * partner is 0x40.
     */
    public static final int combo_legs_select_dialog_row_min_height = 0x7f0a003f;
    public static final int combo_legs_select_dialog_row_min_height_magnified = 0x7f0a0040;
    public static final int combo_row_buy_sell_spinner_width = 0x7f0a0052;
    public static final int combo_row_change_font_size = 0x7f0a004e;
    public static final int combo_row_font_size = 0x7f0a004d;
    public static final int combo_row_qty_spinner_width = 0x7f0a0053;
    public static final int combo_row_size_font_size = 0x7f0a004c;
    public static final int combo_row_strike_font_size = 0x7f0a004f;
    /**
     * combo_row_text_view_height is entry 0x54 and its _magnified partner is 0x55.
     */
    public static final int combo_row_text_view_height = 0x7f0a0054;
    public static final int combo_row_text_view_height_magnified = 0x7f0a0055;
    public static final int component_big_gap = 0x7f0a0008;
    public static final int component_gap = 0x7f0a0005;
    public static final int contract_det_combo_but_text_size = 0x7f0a001b;
    public static final int contract_symbol_max_width = 0x7f0a005a;
    public static final int contract_symbol_max_width_for_combos = 0x7f0a005b;
    public static final int ct_big_font_size = 0x7f0a000f;
    public static final int ct_close_pos_btn_txt_size = 0x7f0a0046;
    public static final int ct_ord_btn_txt_size = 0x7f0a0045;
    public static final int ct_pip_size = 0x7f0a0011;
    public static final int ct_reg_font_size = 0x7f0a0010;
    public static final int ct_section_header = 0x7f0a000e;
    public static final int ct_small_font_size = 0x7f0a000c;
    public static final int ct_small_font_size2 = 0x7f0a000d;
    public static final int dialog_buttons_gap = 0x7f0a003d;
    public static final int dialog_buttons_text_size = 0x7f0a003e;
    public static final int dialog_drop_down_item_gap = 0x7f0a0088;
    public static final int dialog_drop_dwn_right_margin = 0x7f0a0087;
    public static final int dialog_editor_right_margin = 0x7f0a0086;
    public static final int dialog_padding = 0x7f0a001a;
    public static final int dialog_text_size = 0x7f0a0019;
    public static final int diamond_decoration_font_size = 0x7f0a0074;
    public static final int drop_down_button_vertical_gap = 0x7f0a0089;
    public static final int edit_component_gap = 0x7f0a0009;
    /**
     * embedded_chart_width (0x27) is numbered before embedded_chart_height (0x28), and
     * embedded_chart_mkt_width follows at 0x29.
     */
    public static final int embedded_chart_height = 0x7f0a0028;
    public static final int embedded_chart_mkt_width = 0x7f0a0029;
    public static final int embedded_chart_width = 0x7f0a0027;
    public static final int expires_font_size = 0x7f0a0048;
    public static final int expires_gap = 0x7f0a0047;
    public static final int extended_cd_font_size = 0x7f0a002a;
    public static final int extended_cd_more_button_font = 0x7f0a002c;
    public static final int extended_cd_more_button_height = 0x7f0a002b;
    public static final int feature_intro_blue_btn_height = 0x7f0a005c;
    public static final int filter_editor_text_size = 0x7f0a0032;
    public static final int label_editor_editor_text_size = 0x7f0a0034;
    public static final int label_editor_label_text_size = 0x7f0a0033;
    /**
     * list_empty_view_padding (0x68) and its _compact partner (0x69) are distinct IDs.
     */
    public static final int list_empty_view_padding = 0x7f0a0068;
    public static final int list_empty_view_padding_compact = 0x7f0a0069;
    public static final int live_orders_table_header_text_size = 0x7f0a0001;
    public static final int login_edit_width = 0x7f0a000a;
    public static final int main_text_size = 0x7f0a0016;
    public static final int max_login_item_title_width = 0x7f0a006a;
    public static final int message_editor_bottom_text_size = 0x7f0a0036;
    public static final int message_editor_top_text_size = 0x7f0a0035;
    public static final int min_all_live_width = 0x7f0a0031;
    /**
     * min_main_row_height (0x2e), min_single_colimn_row_height (0x2f) and
     * min_price_selector_row_height (0x30) are consecutive entries, but name sorting places
     * min_news_row_height (0x63) among them.
     */
    public static final int min_main_row_height = 0x7f0a002e;
    public static final int min_news_row_height = 0x7f0a0063;
    public static final int min_price_selector_row_height = 0x7f0a0030;
    public static final int min_single_colimn_row_height = 0x7f0a002f;
    public static final int mta_font_size = 0x7f0a005d;
    /**
     * The mta_ entries form one run from 0x5d to 0x61. The digits in mta_gap2 and mta_gap4 belong
     * to the names only; the sizes come from the resource values.
     */
    public static final int mta_gap = 0x7f0a005f;
    public static final int mta_gap2 = 0x7f0a0060;
    public static final int mta_gap4 = 0x7f0a0061;
    public static final int mta_header_font_size = 0x7f0a005e;
    public static final int nav_row_height = 0x7f0a0075;
    public static final int news_list_headline_font = 0x7f0a0064;
    public static final int order_entry_button_margin = 0x7f0a0077;
    public static final int order_entry_label_text_size = 0x7f0a0076;
    public static final int orders_exchange_font_size = 0x7f0a003a;
    public static final int orders_exchange_font_size_small = 0x7f0a003b;
    public static final int orders_font_size = 0x7f0a0038;
    /**
     * The pdf_ dimensions occupy two runs, 0x6c to 0x73 and 0x8a to 0x96, with other entries such
     * as diamond_decoration_font_size at 0x74 in between.
     */
    public static final int pdf_btn_font_medium_size = 0x7f0a006f;
    public static final int pdf_btn_font_reduced_size = 0x7f0a0070;
    public static final int pdf_btn_font_size = 0x7f0a006d;
    public static final int pdf_btn_padding = 0x7f0a008c;
    public static final int pdf_btn_radius = 0x7f0a0072;
    public static final int pdf_delayed_watermark_font_size = 0x7f0a0095;
    public static final int pdf_font_size = 0x7f0a006c;
    public static final int pdf_forecast_block_width = 0x7f0a008d;
    public static final int pdf_forecast_font_size = 0x7f0a0071;
    public static final int pdf_intro_btn_font_size = 0x7f0a006e;
    public static final int pdf_intro_pages_indicator_gap = 0x7f0a0096;
    public static final int pdf_mkt_watermark_font_size = 0x7f0a0094;
    public static final int pdf_perf_chart_font_size = 0x7f0a0073;
    public static final int pdf_row_padding = 0x7f0a008e;
    public static final int pdf_strategies_title_size = 0x7f0a0093;
    /**
     * pdf_strategy_chart_width is entry 0x8a and this height is 0x8b, the reverse of their name
     * order.
     */
    public static final int pdf_strategy_chart_height = 0x7f0a008b;
    public static final int pdf_strategy_chart_width = 0x7f0a008a;
    public static final int pdf_strategy_row_font_size = 0x7f0a0090;
    public static final int pdf_strategy_row_font_size_small = 0x7f0a0091;
    public static final int pdf_strategy_row_inf_font_size = 0x7f0a008f;
    public static final int pdf_strategy_row_int_gap = 0x7f0a0092;
    public static final int portfolio_acc_header_text_label_size = 0x7f0a0051;
    public static final int portfolio_acc_header_text_size = 0x7f0a0050;
    public static final int position_name = 0x7f0a0043;
    public static final int position_value = 0x7f0a0044;
    public static final int quote_row_buy_sell_font_size = 0x7f0a0039;
    public static final int section_header_inset = 0x7f0a000b;
    public static final int simple_order_btn_txt_size = 0x7f0a001c;
    public static final int small_gap = 0x7f0a004b;
    /**
     * standart_inset (0x03) and standart_scroll_inset (0x04) are adjacent entries.
     */
    public static final int standart_inset = 0x7f0a0003;
    public static final int standart_scroll_inset = 0x7f0a0004;
    public static final int study_dlg_header_font_size = 0x7f0a0065;
    public static final int study_item_font_size = 0x7f0a0066;
    public static final int study_param_choice_min_width = 0x7f0a0067;
    public static final int table_data_row_min_height = 0x7f0a003c;
    public static final int table_header_column_gap = 0x7f0a0006;
    /**
     * The table header entries are spread out: text size 0x00, height 0x02, column gap 0x06 and
     * switcher inset 0x18.
     */
    public static final int table_header_height = 0x7f0a0002;
    public static final int table_header_switcher_inset = 0x7f0a0018;
    public static final int table_header_text_size = 0x7f0a0000;
    public static final int text_progress_font_size = 0x7f0a0078;
    public static final int top_header_font_size = 0x7f0a0049;
    public static final int watermark_small_font_size = 0x7f0a002d;
    /**
     * The thirteen wheel_ dimensions fill entries 0x79 through 0x85 without gaps. The dialog
     * drop-down margins and gaps continue from 0x86 to 0x89.
     */
    public static final int wheel_add_item_space = 0x7f0a007e;
    public static final int wheel_additional_item_size = 0x7f0a007a;
    public static final int wheel_bg2_left_right = 0x7f0a007d;
    public static final int wheel_bg2_top_bottom = 0x7f0a007c;
    public static final int wheel_for_drop_bg_corner_radius = 0x7f0a0083;
    public static final int wheel_for_drop_down_text_size = 0x7f0a0082;
    public static final int wheel_for_drop_item_bg_corner_radius = 0x7f0a0084;
    public static final int wheel_for_drop_item_min_width = 0x7f0a0085;
    public static final int wheel_item_padding = 0x7f0a0081;
    public static final int wheel_label_offset = 0x7f0a007f;
    public static final int wheel_padding = 0x7f0a0080;
    public static final int wheel_text_size = 0x7f0a0079;
    public static final int wheel_val_stroke_size = 0x7f0a007b;
    /**
     * The window title sizes are numbered 0x12 (plain), 0x13 (big), 0x14 (md) and 0x15 (small),
     * which differs from their name order.
     */
    public static final int window_title_md_size = 0x7f0a0014;
    public static final int window_title_size = 0x7f0a0012;
    public static final int window_title_size_big = 0x7f0a0013;
    public static final int window_title_small_size = 0x7f0a0015;
    /**
     * zero_size is entry 0x17. Like every field here it is only an ID, and the size a lookup
     * returns comes from the resource it points to.
     */
    public static final int zero_size = 0x7f0a0017;
}
