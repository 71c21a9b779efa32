/*
 * Names 138 dimension entries by int key, and together the fields take every value from 2131361792
 * to 2131361929 once, so the keys are unique and contiguous. The numbers are sequential keys, not
 * measurements: chart_font_size holds 2131361824, which is no font size. Fields are listed by name
 * while keys follow another order, so neighbouring names need not have neighbouring keys. Each
 * field is a compile-time constant copied into the code that reads it, so a changed value reaches
 * that code only after it is recompiled.
 */
package branelia.shared;

public final class R$dimen {
	/**
	 * 2131361847 sits between message_editor_bottom_text_size (2131361846) and orders_font_size
	 * (2131361848).
	 */
	public static final int alrafen_ordcount_right_padding = 2131361847;
	public static final int bulletin_dialog_btnsize = 2131361899;
	public static final int buttons_vgap = 2131361799;
	public static final int cd_name = 2131361857;
	public static final int cd_value = 2131361858;
	/**
	 * Chart keys run from 2131361821 to 2131361830. The settings-button height and width take
	 * 2131361821 and 2131361822, and chart_left_border (2131361823) is one below this key.
	 */
	public static final int chart_font_size = 2131361824;
	public static final int chart_left_border = 2131361823;
	public static final int chart_message_font_size = 2131361828;
	public static final int chart_row_font_size = 2131361826;
	/**
	 * The ldpi form is a separate key, 2131361827, one above chart_row_font_size, so using it
	 * means naming this constant.
	 */
	public static final int chart_row_font_size_ldpi = 2131361827;
	public static final int chart_setting_label_max_width = 2131361829;
	public static final int chart_setting_time_period_width = 2131361830;
	public static final int chart_settings_button_height = 2131361821;
	public static final int chart_settings_button_width = 2131361822;
	public static final int chart_time_period_dlg_list_items_inset = 2131361825;
	public static final int child_order_shift_step = 2131361890;
	public static final int combo_builder_row_font_size = 2131361878;
	/**
	 * Each magnified key is exactly one above its plain partner. Here 2131361878 pairs with
	 * 2131361879, and the same holds at 2131361855/2131361856, 2131361876/2131361877 and
	 * 2131361880/2131361881.
	 */
	public static final int combo_builder_row_font_size_magnified = 2131361879;
	public static final int combo_builder_row_spinner_font_size = 2131361880;
	public static final int combo_builder_row_spinner_font_size_magnified = 2131361881;
	/**
	 * 2131361866 lies between top_header_font_size (2131361865) and small_gap (2131361867), not
	 * beside the other combo keys.
	 */
	public static final int combo_expiries_border_gap = 2131361866;
	public static final int combo_legs_select_dialog_row_min_height = 2131361855;
	public static final int combo_legs_select_dialog_row_min_height_magnified = 2131361856;
	public static final int combo_row_buy_sell_spinner_width = 2131361874;
	public static final int combo_row_change_font_size = 2131361870;
	public static final int combo_row_font_size = 2131361869;
	public static final int combo_row_qty_spinner_width = 2131361875;
	/**
	 * Combo row font keys run size 2131361868, row 2131361869, change 2131361870 and strike
	 * 2131361871, so their listed order differs from their key order.
	 */
	public static final int combo_row_size_font_size = 2131361868;
	public static final int combo_row_strike_font_size = 2131361871;
	public static final int combo_row_text_view_height = 2131361876;
	public static final int combo_row_text_view_height_magnified = 2131361877;
	/**
	 * Gap and inset keys sit low in the range: standart_inset 2131361795, standart_scroll_inset
	 * 2131361796, component_gap 2131361797, table_header_column_gap 2131361798, buttons_vgap
	 * 2131361799 and this one at 2131361800.
	 */
	public static final int component_big_gap = 2131361800;
	public static final int component_gap = 2131361797;
	public static final int contract_det_combo_but_text_size = 2131361819;
	public static final int contract_symbol_max_width = 2131361882;
	public static final int contract_symbol_max_width_for_combos = 2131361883;
	/**
	 * The ct font keys run from 2131361804 to 2131361809 in the order small, small2,
	 * section_header, big, reg, pip.
	 */
	public static final int ct_big_font_size = 2131361807;
	/**
	 * ct_ord_btn_txt_size (2131361861) comes before this key (2131361862) in key order, though it
	 * is listed after it.
	 */
	public static final int ct_close_pos_btn_txt_size = 2131361862;
	public static final int ct_ord_btn_txt_size = 2131361861;
	public static final int ct_pip_size = 2131361809;
	public static final int ct_reg_font_size = 2131361808;
	public static final int ct_section_header = 2131361806;
	public static final int ct_small_font_size = 2131361804;
	public static final int ct_small_font_size2 = 2131361805;
	public static final int dialog_buttons_gap = 2131361853;
	public static final int dialog_buttons_text_size = 2131361854;
	/**
	 * The four highest keys, 2131361926 to 2131361929, are dialog_editor_right_margin,
	 * dialog_drop_dwn_right_margin, dialog_drop_down_item_gap and drop_down_button_vertical_gap,
	 * in that order.
	 */
	public static final int dialog_drop_down_item_gap = 2131361928;
	public static final int dialog_drop_dwn_right_margin = 2131361927;
	public static final int dialog_editor_right_margin = 2131361926;
	public static final int dialog_padding = 2131361818;
	public static final int dialog_text_size = 2131361817;
	public static final int diamond_decoration_font_size = 2131361908;
	public static final int drop_down_button_vertical_gap = 2131361929;
	public static final int edit_component_gap = 2131361801;
	public static final int embedded_chart_height = 2131361832;
	public static final int embedded_chart_mkt_width = 2131361833;
	public static final int embedded_chart_width = 2131361831;
	public static final int expires_font_size = 2131361864;
	public static final int expires_gap = 2131361863;
	public static final int extended_cd_font_size = 2131361834;
	public static final int extended_cd_more_button_font = 2131361836;
	public static final int extended_cd_more_button_height = 2131361835;
	public static final int feature_intro_blue_btn_height = 2131361884;
	public static final int filter_editor_text_size = 2131361842;
	public static final int label_editor_editor_text_size = 2131361844;
	public static final int label_editor_label_text_size = 2131361843;
	public static final int list_empty_view_padding = 2131361896;
	/**
	 * The compact key (2131361897) is one above list_empty_view_padding (2131361896) and is a
	 * separate key, not a size derived from it.
	 */
	public static final int list_empty_view_padding_compact = 2131361897;
	/**
	 * table_header_text_size holds the lowest key, 2131361792; this key and table_header_height
	 * follow it at 2131361793 and 2131361794.
	 */
	public static final int live_orders_table_header_text_size = 2131361793;
	public static final int login_edit_width = 2131361802;
	public static final int main_text_size = 2131361814;
	public static final int max_login_item_title_width = 2131361898;
	public static final int message_editor_bottom_text_size = 2131361846;
	public static final int message_editor_top_text_size = 2131361845;
	public static final int min_all_live_width = 2131361841;
	public static final int min_main_row_height = 2131361838;
	public static final int min_news_row_height = 2131361891;
	public static final int min_price_selector_row_height = 2131361840;
	public static final int min_single_colimn_row_height = 2131361839;
	public static final int mta_font_size = 2131361885;
	/**
	 * mta_gap, mta_gap2 and mta_gap4 are the consecutive keys 2131361887 to 2131361889, so the
	 * digits in their names play no part in their values.
	 */
	public static final int mta_gap = 2131361887;
	public static final int mta_gap2 = 2131361888;
	public static final int mta_gap4 = 2131361889;
	public static final int mta_header_font_size = 2131361886;
	public static final int nav_row_height = 2131361909;
	public static final int news_list_headline_font = 2131361892;
	public static final int order_entry_button_margin = 2131361911;
	public static final int order_entry_label_text_size = 2131361910;
	public static final int orders_exchange_font_size = 2131361850;
	/**
	 * The small form is adjacent to orders_exchange_font_size: 2131361851 against 2131361850.
	 */
	public static final int orders_exchange_font_size_small = 2131361851;
	public static final int orders_font_size = 2131361848;
	public static final int pdf_btn_font_medium_size = 2131361903;
	public static final int pdf_btn_font_reduced_size = 2131361904;
	/**
	 * The pdf keys span 2131361900 to 2131361907: pdf_font_size at 900, then the button fonts at
	 * 901, intro 902, medium 903 and reduced 904, then forecast 905, radius 906 and perf chart
	 * 907.
	 */
	public static final int pdf_btn_font_size = 2131361901;
	public static final int pdf_btn_radius = 2131361906;
	public static final int pdf_font_size = 2131361900;
	public static final int pdf_forecast_font_size = 2131361905;
	public static final int pdf_intro_btn_font_size = 2131361902;
	public static final int pdf_perf_chart_font_size = 2131361907;
	public static final int portfolio_acc_header_text_label_size = 2131361873;
	public static final int portfolio_acc_header_text_size = 2131361872;
	public static final int position_name = 2131361859;
	public static final int position_value = 2131361860;
	public static final int quote_row_buy_sell_font_size = 2131361849;
	public static final int section_header_inset = 2131361803;
	public static final int simple_order_btn_txt_size = 2131361820;
	public static final int small_gap = 2131361867;
	public static final int study_dlg_header_font_size = 2131361893;
	public static final int study_item_font_size = 2131361894;
	public static final int study_param_choice_min_width = 2131361895;
	public static final int table_data_row_min_height = 2131361852;
	public static final int table_header_column_gap = 2131361798;
	public static final int table_header_height = 2131361794;
	public static final int table_header_switcher_inset = 2131361816;
	public static final int table_header_text_size = 2131361792;
	public static final int text_progress_font_size = 2131361912;
	public static final int top_header_font_size = 2131361865;
	/**
	 * Wheel keys run from wheel_text_size at 2131361913 to wheel_for_drop_item_min_width at
	 * 2131361925; the two corner-radius keys are 2131361923 for the drop background and 2131361924
	 * for a drop item.
	 */
	public static final int wheel_for_drop_item_bg_corner_radius = 2131361924;
	public static final int wheel_add_item_space = 2131361918;
	public static final int wheel_additional_item_size = 2131361914;
	public static final int wheel_bg2_left_right = 2131361917;
	public static final int wheel_bg2_top_bottom = 2131361916;
	public static final int wheel_for_drop_bg_corner_radius = 2131361923;
	public static final int wheel_for_drop_down_text_size = 2131361922;
	public static final int wheel_for_drop_item_min_width = 2131361925;
	public static final int wheel_item_padding = 2131361921;
	public static final int wheel_label_offset = 2131361919;
	public static final int wheel_padding = 2131361920;
	public static final int wheel_text_size = 2131361913;
	public static final int wheel_val_stroke_size = 2131361915;
	public static final int standart_inset = 2131361795;
	public static final int standart_scroll_inset = 2131361796;
	public static final int watermark_small_font_size = 2131361837;
	/**
	 * zero_size is a key like the others, 2131361815, not the number zero.
	 */
	public static final int zero_size = 2131361815;
	/**
	 * The window title keys are consecutive: size 2131361810, big 2131361811, md 2131361812 and
	 * small 2131361813.
	 */
	public static final int window_title_md_size = 2131361812;
	public static final int window_title_size = 2131361810;
	public static final int window_title_size_big = 2131361811;
	public static final int window_title_small_size = 2131361813;
}
