/*
 * Holds one int per drawable resource. Each int is an ID that Android calls such as
 * Resources.getDrawable, ImageView.setImageResource or View.setBackgroundResource turn into an
 * image, and never the image itself. All 225 IDs share the 0x7F02 prefix and rise strictly in
 * declaration order. They run from 2130837504 (0x7F020000, entry 0) to 2130837741 (entry 237), so
 * every field has a distinct value. Thirteen values inside that span belong to no field. A caller
 * must therefore name the field it wants and never compute an ID from a neighbour.
 */
package branelia.shared;

/**
 * Every field is static final with a literal value, which makes it a compile-time constant. javac
 * copies the number into each class that reads it, so a class built against an older set keeps the
 * old number until it is rebuilt. Because the values are constants and all distinct, they may
 * serve directly as case labels in a switch over a resource ID.
 */
public final class R$drawable {
    /**
     * about_tws holds the lowest ID, 2130837504, which is 0x7F020000. Subtracting that base from
     * any field here gives its entry index, so this one is entry 0.
     */
    public static final int about_tws = 2130837504;
    public static final int account = 2130837505;
    /**
     * add is 2130837507, entry 3, but no field holds 2130837506. Adding one to the previous
     * field's value therefore does not reliably reach the next drawable.
     */
    public static final int add = 2130837507;
    public static final int alerts = 2130837508;
    public static final int arrow_down_gray = 2130837509;
    public static final int blue_minus = 2130837510;
    public static final int blue_plus = 2130837511;
    /**
     * This field breaks the alphabetical run between blue_plus and btn_blue, yet its ID 2130837512
     * is exactly one above blue_plus. The declaration order here follows the ID values, not the
     * names.
     */
    public static final int alrafen_cell_bg = 2130837512;
    public static final int alrafen_focus = 2130837513;
    public static final int btn_blue = 2130837514;
    public static final int btn_blue_off_selected = 2130837515;
    public static final int btn_blue_on = 2130837516;
    public static final int btn_blue_on_selected = 2130837517;
    public static final int btn_check_buttonless_off = 2130837518;
    public static final int btn_check_buttonless_on = 2130837519;
    public static final int btn_disabled = 2130837520;
    public static final int btn_disabled_selected = 2130837521;
    public static final int btn_down = 2130837522;
    public static final int btn_down_pressed = 2130837523;
    public static final int btn_down_selected = 2130837524;
    public static final int btn_gear = 2130837525;
    public static final int btn_gear_pressed = 2130837526;
    public static final int btn_gear_selected = 2130837527;
    /**
     * btn_gear_selected just above is 2130837527, and this field is 2130837529, so 2130837528
     * belongs to no field in this class.
     */
    public static final int btn_lightbg_down = 2130837529;
    public static final int btn_lightbg_down_arrow = 2130837530;
    public static final int btn_lightbg_down_pressed = 2130837531;
    public static final int btn_lightbg_down_pressed_arrow = 2130837532;
    public static final int btn_lightbg_down_selected = 2130837533;
    public static final int btn_lightbg_down_selected_arrow = 2130837534;
    public static final int btn_lightbg_left_arrow = 2130837535;
    public static final int btn_lightbg_left_pressed_arrow = 2130837536;
    public static final int btn_lightbg_left_selected_arrow = 2130837537;
    /**
     * The ID jumps from 2130837537 on the previous field to 2130837540 here, leaving two values
     * with no field.
     */
    public static final int btn_lightbg_up = 2130837540;
    public static final int btn_lightbg_up2 = 2130837541;
    public static final int btn_lightbg_up_arrow = 2130837542;
    public static final int btn_lightbg_up_pressed = 2130837543;
    public static final int btn_lightbg_up_pressed_arrow = 2130837544;
    public static final int btn_lightbg_up_selected = 2130837545;
    public static final int btn_lightbg_up_selected_arrow = 2130837546;
    public static final int btn_next = 2130837547;
    public static final int btn_normal = 2130837548;
    public static final int btn_pressed = 2130837549;
    public static final int btn_prev = 2130837550;
    public static final int btn_selected = 2130837551;
    public static final int btn_simple_blue = 2130837552;
    public static final int btn_simple_blue_selected = 2130837553;
    public static final int btn_small_disabled = 2130837554;
    public static final int btn_small_disabled_selected = 2130837555;
    public static final int btn_small_normal = 2130837556;
    public static final int btn_small_pressed = 2130837557;
    public static final int btn_small_selected = 2130837558;
    public static final int btn_table_action_header = 2130837559;
    public static final int btn_table_action_header_pressed = 2130837560;
    public static final int btn_table_action_header_selected = 2130837561;
    public static final int btn_table_header = 2130837562;
    public static final int btn_table_header_pressed = 2130837563;
    public static final int btn_table_header_selected = 2130837564;
    public static final int btn_table_header_small = 2130837565;
    public static final int btn_table_header_small_pressed = 2130837566;
    public static final int btn_table_header_small_selected = 2130837567;
    public static final int btn_transparent = 2130837568;
    public static final int btn_transparent_pressed = 2130837569;
    public static final int btn_transparent_selected = 2130837570;
    public static final int btn_wrench = 2130837571;
    public static final int bull_round_corners_for_header = 2130837572;
    public static final int bull_round_corners_for_label = 2130837573;
    public static final int chart_menu = 2130837574;
    public static final int columns = 2130837575;
    public static final int combo_exp_list_arrow_left = 2130837576;
    public static final int combo_exp_list_arrow_right = 2130837577;
    public static final int combo_leg_selected = 2130837578;
    public static final int combo_row_bg = 2130837579;
    public static final int combo_selected = 2130837580;
    public static final int combo_selected_buy = 2130837581;
    public static final int combo_selected_sell = 2130837582;
    public static final int configuration = 2130837583;
    public static final int curr_page = 2130837584;
    public static final int delete = 2130837585;
    public static final int delivery_box = 2130837586;
    public static final int down_arrow = 2130837587;
    public static final int down_arrow_gray = 2130837588;
    public static final int down_arrow_gray2 = 2130837589;
    public static final int drawable_white_separator = 2130837590;
    public static final int drawable_zebra_gradient = 2130837591;
    public static final int dropdown = 2130837592;
    public static final int dropdown_cmpct_disabled = 2130837593;
    public static final int dropdown_cmpct_disabled_focused = 2130837594;
    public static final int dropdown_cmpct_normal = 2130837595;
    public static final int dropdown_cmpct_pressed = 2130837596;
    public static final int dropdown_cmpct_selected = 2130837597;
    public static final int dropdown_legs_disabled = 2130837598;
    public static final int dropdown_legs_disabled_focused = 2130837599;
    public static final int dropdown_legs_normal = 2130837600;
    public static final int dropdown_legs_pressed = 2130837601;
    public static final int dropdown_legs_selected = 2130837602;
    public static final int email = 2130837603;
    public static final int empty = 2130837604;
    public static final int exit = 2130837605;
    public static final int focus_frame_light_orange = 2130837606;
    public static final int focus_frame_orange = 2130837607;
    public static final int green_plus = 2130837608;
    public static final int header_gradient = 2130837609;
    public static final int hide = 2130837610;
    public static final int ib_icon = 2130837611;
    public static final int ib_icon_24x24 = 2130837612;
    public static final int ib_logo = 2130837613;
    public static final int ib_window_icon = 2130837614;
    /**
     * ib_window_icon above is 2130837614 and icon is 2130837616, so the value between them is held
     * by no field.
     */
    public static final int icon = 2130837616;
    public static final int info = 2130837617;
    public static final int launcher = 2130837618;
    public static final int layout_bg = 2130837619;
    public static final int learn_more = 2130837620;
    public static final int left_arrow = 2130837621;
    public static final int left_right_arrows = 2130837622;
    public static final int list_selector_background_focus = 2130837623;
    public static final int list_selector_background_pressed = 2130837624;
    public static final int list_selector_background_transition = 2130837625;
    public static final int list_selector_background_transparent = 2130837626;
    /**
     * The three lock_ssl fields hold consecutive IDs 2130837627 to 2130837629. Within this run,
     * lock_ssl_01 plus n gives the nth one after it, for n of 1 or 2. That arithmetic holds only
     * here and fails across the gaps elsewhere in the class.
     */
    public static final int lock_ssl_01 = 2130837627;
    public static final int lock_ssl_02 = 2130837628;
    public static final int lock_ssl_03 = 2130837629;
    public static final int login = 2130837630;
    public static final int login_selector = 2130837631;
    public static final int market = 2130837632;
    public static final int market_analysis = 2130837633;
    public static final int mobile_news = 2130837634;
    public static final int mobile_trading_assistant = 2130837635;
    public static final int more = 2130837636;
    public static final int mta_delivery_email = 2130837637;
    public static final int mta_delivery_text = 2130837638;
    public static final int mta_section_bg = 2130837639;
    /**
     * order_ticket is 2130837641 and mta_section_bg is 2130837639, so 2130837640 has no field.
     */
    public static final int order_ticket = 2130837641;
    public static final int other_page = 2130837642;
    /**
     * other_page ends at 2130837642 and pdf_back_bg starts at 2130837645, so the two values
     * between them are unassigned in this class.
     */
    public static final int pdf_back_bg = 2130837645;
    public static final int pdf_back_select_bg = 2130837646;
    public static final int pdf_back_selector = 2130837647;
    public static final int pdf_custom_forecast_bg = 2130837648;
    public static final int pdf_launch = 2130837649;
    public static final int pdf_mkt_forecast_bg = 2130837650;
    public static final int pdf_next_bg = 2130837651;
    public static final int pdf_next_select_bg = 2130837652;
    public static final int pdf_next_selector = 2130837653;
    /**
     * pdf_next_selector is 2130837653 and pdf_row_bg is 2130837656, which again leaves two values
     * with no field.
     */
    public static final int pdf_row_bg = 2130837656;
    public static final int popup_bottom_dark = 2130837657;
    public static final int popup_bottom_medium = 2130837658;
    public static final int popup_center_dark = 2130837659;
    public static final int popup_combo_dark = 2130837660;
    public static final int popup_full_dark = 2130837661;
    public static final int popup_top_dark = 2130837662;
    public static final int portfolio = 2130837663;
    public static final int prob_lab_config = 2130837664;
    public static final int prob_lab_help = 2130837665;
    public static final int prob_lab_login = 2130837666;
    public static final int prob_lab_more = 2130837667;
    public static final int prob_lab_zoom_out = 2130837668;
    public static final int question = 2130837669;
    public static final int quotes = 2130837670;
    public static final int red_minus = 2130837671;
    public static final int right_arrow = 2130837672;
    public static final int rotate_16x16 = 2130837673;
    public static final int round_plus = 2130837674;
    public static final int round_plus_gap = 2130837675;
    public static final int scanner = 2130837676;
    public static final int scroll_down_16x16 = 2130837677;
    public static final int seek_bar = 2130837678;
    public static final int seek_bar_full = 2130837679;
    public static final int seek_thumb = 2130837680;
    public static final int seek_thumb_normal = 2130837681;
    public static final int seek_thumb_pressed = 2130837682;
    public static final int seek_thumb_selected = 2130837683;
    public static final int selector_blue_toggle = 2130837684;
    public static final int selector_alrafen_order_price = 2130837685;
    public static final int selector_alrafen_order_price_selected = 2130837686;
    public static final int selector_alrafen_price = 2130837687;
    public static final int selector_btn_blue = 2130837688;
    public static final int selector_btn_blue_foreground = 2130837689;
    public static final int selector_btn_gear = 2130837690;
    /**
     * The name is spelled selector_butonless_checkbox and callers must use it exactly as written.
     * Its ID 2130837692 follows 2130837690, and 2130837691 has no field.
     */
    public static final int selector_butonless_checkbox = 2130837692;
    public static final int selector_cd_back_btn = 2130837693;
    public static final int selector_cd_next_btn = 2130837694;
    public static final int selector_cd_prev_btn = 2130837695;
    public static final int selector_chart_btn = 2130837696;
    public static final int selector_combo = 2130837697;
    public static final int selector_ct_ord_btn = 2130837698;
    public static final int selector_legs_combo = 2130837699;
    public static final int selector_list_view = 2130837700;
    public static final int selector_listview_item_tab = 2130837701;
    public static final int selector_orange_frame = 2130837702;
    public static final int selector_slide_menu = 2130837703;
    public static final int selector_slide_menu_floating = 2130837704;
    public static final int selector_small_btn = 2130837705;
    public static final int selector_table_action_header_toggle = 2130837706;
    public static final int selector_table_header_toggle = 2130837707;
    public static final int selector_table_header_toggle_small = 2130837708;
    public static final int selector_transparent_btn = 2130837709;
    public static final int selector_zebra_gray = 2130837710;
    public static final int slide_menu = 2130837711;
    public static final int slide_menu_button = 2130837712;
    public static final int slide_menu_button_pressed = 2130837713;
    public static final int slide_menu_button_selected = 2130837714;
    public static final int slide_menu_pressed = 2130837715;
    public static final int slide_menu_selected = 2130837716;
    public static final int small_butonless_checkbox_off = 2130837717;
    public static final int small_butonless_checkbox_off_focused = 2130837718;
    public static final int small_butonless_checkbox_on = 2130837719;
    public static final int small_butonless_checkbox_on_focused = 2130837720;
    public static final int switch_language = 2130837721;
    public static final int toast_border = 2130837722;
    /**
     * toast_border is 2130837722 and up_down_arrows is 2130837725, so two IDs in between are held
     * by no field.
     */
    public static final int up_down_arrows = 2130837725;
    public static final int view_orders = 2130837726;
    public static final int view_quote = 2130837727;
    public static final int view_trades = 2130837728;
    public static final int warning = 2130837729;
    public static final int warning_16x16 = 2130837730;
    public static final int wheel_bg = 2130837731;
    public static final int wheel_bg_dropdown = 2130837732;
    public static final int wheel_val = 2130837733;
    public static final int wheel_val_dropdown = 2130837734;
    public static final int whitebrand = 2130837735;
    public static final int zoom_in = 2130837736;
    public static final int zoom_out = 2130837737;
    /**
     * The last four fields are out of alphabetical order, yet their IDs 2130837738 to 2130837741
     * still continue the ascending run. Position in the class tracks the value, not the name.
     */
    public static final int screen_background_white = 2130837738;
    public static final int screen_foreground_black = 2130837739;
    public static final int transparent = 2130837740;
    /**
     * light_gray is the highest ID, 2130837741. That is 0x7F0200ED, entry 237 counted from the
     * 0x7F020000 base.
     */
    public static final int light_gray = 2130837741;
}
