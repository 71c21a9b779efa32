/*
 * Maps each drawable name to the fixed int identifier under which the packaged Android resource
 * table stores that image or state drawable, so code and layouts can refer to artwork by constant
 * rather than by file. Every value uses the packed form 0xPPTTEEEE: package byte 0x7f, type byte
 * 0x02 shared by every drawable here, and a 16-bit entry index. The entries cover 0x0000 through
 * 0x00ed exactly once each, 238 constants in all. Listing order does not match index order, so no
 * code should infer a constant's value from its position in the list.
 */
package branelia.app;

/**
 * Holds only static constants and has no instance state. Each field is a static final int
 * initialised with a literal, so javac inlines the value into every class that reads it. A
 * renumbered entry therefore reaches a caller only after that caller is recompiled too.
 */
public final class R$drawable {
    /**
     * Entry 0x0000 is the first index of the drawable type, and the low two bytes count up from
     * here in listing order. For example, account at 0x7f020001 is entry 1 and add at 0x7f020003
     * is entry 3.
     */
    public static final int about_tws = 0x7f020000;
    public static final int account = 0x7f020001;
    public static final int activotrade = 0x7f020002;
    public static final int add = 0x7f020003;
    public static final int alerts = 0x7f020004;
    public static final int arrow_down_gray = 0x7f020005;
    public static final int blue_minus = 0x7f020006;
    public static final int blue_plus = 0x7f020007;
    /**
     * The entry indices keep their plain sequence across this line even though the name breaks the
     * alphabetical run: blue_plus is entry 7 and this is entry 8.
     */
    public static final int alrafen_cell_bg = 0x7f020008;
    public static final int alrafen_focus = 0x7f020009;
    /**
     * Button artwork comes in families sharing a stem, such as btn_blue with _off_selected, _on
     * and _on_selected. Each variant has its own distinct id, 0x0a to 0x0d here, so code that
     * picks a state variant must name each constant separately.
     */
    public static final int btn_blue = 0x7f02000a;
    public static final int btn_blue_off_selected = 0x7f02000b;
    public static final int btn_blue_on = 0x7f02000c;
    public static final int btn_blue_on_selected = 0x7f02000d;
    public static final int btn_check_buttonless_off = 0x7f02000e;
    public static final int btn_check_buttonless_on = 0x7f02000f;
    public static final int btn_disabled = 0x7f020010;
    public static final int btn_disabled_selected = 0x7f020011;
    public static final int btn_down = 0x7f020012;
    public static final int btn_down_pressed = 0x7f020013;
    public static final int btn_down_selected = 0x7f020014;
    public static final int btn_gear = 0x7f020015;
    public static final int btn_gear_pressed = 0x7f020016;
    public static final int btn_gear_selected = 0x7f020017;
    public static final int btn_lightbg = 0x7f020018;
    public static final int btn_lightbg_down = 0x7f020019;
    /**
     * Ids are assigned per name, not per family. btn_lightbg_down_arrow is entry 0x1a = 26,
     * directly after btn_lightbg_down at 25. Its pressed and selected arrow forms take 28 and 30,
     * with the plain pressed and selected variants at 27 and 29 between them.
     */
    public static final int btn_lightbg_down_arrow = 0x7f02001a;
    public static final int btn_lightbg_down_pressed = 0x7f02001b;
    public static final int btn_lightbg_down_pressed_arrow = 0x7f02001c;
    public static final int btn_lightbg_down_selected = 0x7f02001d;
    public static final int btn_lightbg_down_selected_arrow = 0x7f02001e;
    public static final int btn_lightbg_left_arrow = 0x7f02001f;
    public static final int btn_lightbg_left_pressed_arrow = 0x7f020020;
    public static final int btn_lightbg_left_selected_arrow = 0x7f020021;
    public static final int btn_lightbg_pressed = 0x7f020022;
    public static final int btn_lightbg_selected = 0x7f020023;
    public static final int btn_lightbg_up = 0x7f020024;
    public static final int btn_lightbg_up2 = 0x7f020025;
    public static final int btn_lightbg_up_arrow = 0x7f020026;
    public static final int btn_lightbg_up_pressed = 0x7f020027;
    public static final int btn_lightbg_up_pressed_arrow = 0x7f020028;
    public static final int btn_lightbg_up_selected = 0x7f020029;
    public static final int btn_lightbg_up_selected_arrow = 0x7f02002a;
    public static final int btn_next = 0x7f02002b;
    public static final int btn_normal = 0x7f02002c;
    public static final int btn_pressed = 0x7f02002d;
    public static final int btn_prev = 0x7f02002e;
    public static final int btn_selected = 0x7f02002f;
    public static final int btn_simple_blue = 0x7f020030;
    public static final int btn_simple_blue_selected = 0x7f020031;
    public static final int btn_small_disabled = 0x7f020032;
    public static final int btn_small_disabled_selected = 0x7f020033;
    public static final int btn_small_normal = 0x7f020034;
    public static final int btn_small_pressed = 0x7f020035;
    public static final int btn_small_selected = 0x7f020036;
    /**
     * The table-header button variants run in three blocks of three consecutive entries, 0x37 to
     * 0x3f. In each block the plain, _pressed and _selected forms follow in that order, for
     * example btn_table_header at 0x3a, then 0x3b and 0x3c.
     */
    public static final int btn_table_action_header = 0x7f020037;
    public static final int btn_table_action_header_pressed = 0x7f020038;
    public static final int btn_table_action_header_selected = 0x7f020039;
    public static final int btn_table_header = 0x7f02003a;
    public static final int btn_table_header_pressed = 0x7f02003b;
    public static final int btn_table_header_selected = 0x7f02003c;
    public static final int btn_table_header_small = 0x7f02003d;
    public static final int btn_table_header_small_pressed = 0x7f02003e;
    public static final int btn_table_header_small_selected = 0x7f02003f;
    public static final int btn_transparent = 0x7f020040;
    public static final int btn_transparent_pressed = 0x7f020041;
    public static final int btn_transparent_selected = 0x7f020042;
    public static final int btn_wrench = 0x7f020043;
    public static final int bull_round_corners_for_header = 0x7f020044;
    public static final int bull_round_corners_for_label = 0x7f020045;
    public static final int chart_menu = 0x7f020046;
    public static final int columns = 0x7f020047;
    public static final int combo_exp_list_arrow_left = 0x7f020048;
    public static final int combo_exp_list_arrow_right = 0x7f020049;
    public static final int combo_leg_selected = 0x7f02004a;
    public static final int combo_row_bg = 0x7f02004b;
    public static final int combo_selected = 0x7f02004c;
    public static final int combo_selected_buy = 0x7f02004d;
    public static final int combo_selected_sell = 0x7f02004e;
    public static final int configuration = 0x7f02004f;
    public static final int curr_page = 0x7f020050;
    public static final int delete = 0x7f020051;
    public static final int delivery_box = 0x7f020052;
    public static final int down_arrow = 0x7f020053;
    public static final int down_arrow_gray = 0x7f020054;
    public static final int down_arrow_gray2 = 0x7f020055;
    public static final int drawable_white_separator = 0x7f020056;
    public static final int drawable_zebra_gradient = 0x7f020057;
    public static final int dropdown = 0x7f020058;
    public static final int dropdown_cmpct_disabled = 0x7f020059;
    public static final int dropdown_cmpct_disabled_focused = 0x7f02005a;
    public static final int dropdown_cmpct_normal = 0x7f02005b;
    public static final int dropdown_cmpct_pressed = 0x7f02005c;
    public static final int dropdown_cmpct_selected = 0x7f02005d;
    public static final int dropdown_legs_disabled = 0x7f02005e;
    public static final int dropdown_legs_disabled_focused = 0x7f02005f;
    public static final int dropdown_legs_normal = 0x7f020060;
    public static final int dropdown_legs_pressed = 0x7f020061;
    public static final int dropdown_legs_selected = 0x7f020062;
    public static final int email = 0x7f020063;
    public static final int empty = 0x7f020064;
    public static final int exit = 0x7f020065;
    public static final int focus_frame_light_orange = 0x7f020066;
    public static final int focus_frame_orange = 0x7f020067;
    public static final int green_plus = 0x7f020068;
    public static final int header_gradient = 0x7f020069;
    public static final int hide = 0x7f02006a;
    public static final int ib_icon = 0x7f02006b;
    public static final int ib_icon_24x24 = 0x7f02006c;
    public static final int ib_logo = 0x7f02006d;
    public static final int ib_window_icon = 0x7f02006e;
    public static final int ic_menu_copy_text = 0x7f02006f;
    public static final int icon = 0x7f020070;
    public static final int info = 0x7f020071;
    public static final int launcher = 0x7f020072;
    public static final int layout_bg = 0x7f020073;
    public static final int learn_more = 0x7f020074;
    public static final int left_arrow = 0x7f020075;
    public static final int left_right_arrows = 0x7f020076;
    /**
     * Out of numeric order: light_gray is entry 0xed = 237, the highest index in the type,
     * although it sits between entries 0x76 and 0x77. Three more names are also numbered at the
     * top of the range, 0xea to 0xec, while the surrounding names keep the regular sequence.
     */
    public static final int light_gray = 0x7f0200ed;
    public static final int list_selector_background_focus = 0x7f020077;
    public static final int list_selector_background_pressed = 0x7f020078;
    public static final int list_selector_background_transition = 0x7f020079;
    public static final int list_selector_background_transparent = 0x7f02007a;
    /**
     * Three numbered variants get consecutive entries 0x7b to 0x7d. The trailing digits belong to
     * the names only and do not correspond to the index.
     */
    public static final int lock_ssl_01 = 0x7f02007b;
    public static final int lock_ssl_02 = 0x7f02007c;
    public static final int lock_ssl_03 = 0x7f02007d;
    public static final int login = 0x7f02007e;
    public static final int login_selector = 0x7f02007f;
    public static final int market = 0x7f020080;
    public static final int market_analysis = 0x7f020081;
    public static final int mobile_news = 0x7f020082;
    public static final int mobile_trading_assistant = 0x7f020083;
    public static final int more = 0x7f020084;
    public static final int mta_delivery_email = 0x7f020085;
    public static final int mta_delivery_text = 0x7f020086;
    public static final int mta_section_bg = 0x7f020087;
    public static final int nav_collapse_bg = 0x7f020088;
    public static final int order_ticket = 0x7f020089;
    public static final int other_page = 0x7f02008a;
    /**
     * page_circle and page_circle_selected, at 0x8b and 0x8c, are distinct resources from
     * pdf_page_circle and pdf_page_circle_selected further down, at 0x96 and 0x97. Swapping one
     * pair's constant for the other's refers to different artwork.
     */
    public static final int page_circle = 0x7f02008b;
    public static final int page_circle_selected = 0x7f02008c;
    public static final int pdf_back_bg = 0x7f02008d;
    public static final int pdf_back_select_bg = 0x7f02008e;
    public static final int pdf_back_selector = 0x7f02008f;
    public static final int pdf_custom_forecast_bg = 0x7f020090;
    public static final int pdf_launch = 0x7f020091;
    public static final int pdf_mkt_forecast_bg = 0x7f020092;
    public static final int pdf_next_bg = 0x7f020093;
    public static final int pdf_next_select_bg = 0x7f020094;
    public static final int pdf_next_selector = 0x7f020095;
    public static final int pdf_page_circle = 0x7f020096;
    public static final int pdf_page_circle_selected = 0x7f020097;
    public static final int pdf_row_bg = 0x7f020098;
    /**
     * The popup_ pieces take six consecutive entries, 0x99 to 0x9e, one per name. Nothing in this
     * class ties them together beyond the shared prefix.
     */
    public static final int popup_bottom_dark = 0x7f020099;
    public static final int popup_bottom_medium = 0x7f02009a;
    public static final int popup_center_dark = 0x7f02009b;
    public static final int popup_combo_dark = 0x7f02009c;
    public static final int popup_full_dark = 0x7f02009d;
    public static final int popup_top_dark = 0x7f02009e;
    public static final int portfolio = 0x7f02009f;
    public static final int prob_lab_config = 0x7f0200a0;
    public static final int prob_lab_help = 0x7f0200a1;
    public static final int prob_lab_login = 0x7f0200a2;
    public static final int prob_lab_more = 0x7f0200a3;
    public static final int prob_lab_zoom_out = 0x7f0200a4;
    public static final int question = 0x7f0200a5;
    public static final int quotes = 0x7f0200a6;
    public static final int red_minus = 0x7f0200a7;
    public static final int right_arrow = 0x7f0200a8;
    public static final int rotate_16x16 = 0x7f0200a9;
    public static final int round_plus = 0x7f0200aa;
    public static final int round_plus_gap = 0x7f0200ab;
    public static final int scanner = 0x7f0200ac;
    /**
     * screen_background_white, at 0xea = 234, and screen_foreground_black, at 0xeb = 235, are
     * listed here by name but numbered after the zoom entries. The regular sequence resumes on the
     * line after them with scroll_down_16x16 at 0xad = 173, directly following scanner at 0xac.
     */
    public static final int screen_background_white = 0x7f0200ea;
    public static final int screen_foreground_black = 0x7f0200eb;
    public static final int scroll_down_16x16 = 0x7f0200ad;
    public static final int seek_bar = 0x7f0200ae;
    public static final int seek_bar_full = 0x7f0200af;
    public static final int seek_thumb = 0x7f0200b0;
    public static final int seek_thumb_normal = 0x7f0200b1;
    public static final int seek_thumb_pressed = 0x7f0200b2;
    public static final int seek_thumb_selected = 0x7f0200b3;
    /**
     * The selector_ names form one unbroken index range, 0xb4 to 0xce, 27 entries in listing
     * order. Their ids stay separate from the plain btn_ and dropdown_ state images above, which
     * carry their own numbers.
     */
    public static final int selector_blue_toggle = 0x7f0200b4;
    public static final int selector_alrafen_order_price = 0x7f0200b5;
    public static final int selector_alrafen_order_price_selected = 0x7f0200b6;
    public static final int selector_alrafen_price = 0x7f0200b7;
    public static final int selector_btn_blue = 0x7f0200b8;
    public static final int selector_btn_blue_foreground = 0x7f0200b9;
    public static final int selector_btn_gear = 0x7f0200ba;
    public static final int selector_btn_lighbg = 0x7f0200bb;
    public static final int selector_butonless_checkbox = 0x7f0200bc;
    public static final int selector_cd_back_btn = 0x7f0200bd;
    public static final int selector_cd_next_btn = 0x7f0200be;
    public static final int selector_cd_prev_btn = 0x7f0200bf;
    public static final int selector_chart_btn = 0x7f0200c0;
    public static final int selector_combo = 0x7f0200c1;
    public static final int selector_ct_ord_btn = 0x7f0200c2;
    public static final int selector_legs_combo = 0x7f0200c3;
    public static final int selector_list_view = 0x7f0200c4;
    public static final int selector_listview_item_tab = 0x7f0200c5;
    public static final int selector_orange_frame = 0x7f0200c6;
    public static final int selector_slide_menu = 0x7f0200c7;
    public static final int selector_slide_menu_floating = 0x7f0200c8;
    public static final int selector_small_btn = 0x7f0200c9;
    public static final int selector_table_action_header_toggle = 0x7f0200ca;
    public static final int selector_table_header_toggle = 0x7f0200cb;
    public static final int selector_table_header_toggle_small = 0x7f0200cc;
    public static final int selector_transparent_btn = 0x7f0200cd;
    public static final int selector_zebra_gray = 0x7f0200ce;
    /**
     * The slide_menu block spans 0xcf to 0xd4. The _button variants interleave with the plain
     * _pressed and _selected ones because numbering follows the listing, not the family.
     */
    public static final int slide_menu = 0x7f0200cf;
    public static final int slide_menu_button = 0x7f0200d0;
    public static final int slide_menu_button_pressed = 0x7f0200d1;
    public static final int slide_menu_button_selected = 0x7f0200d2;
    public static final int slide_menu_pressed = 0x7f0200d3;
    public static final int slide_menu_selected = 0x7f0200d4;
    public static final int small_butonless_checkbox_off = 0x7f0200d5;
    public static final int small_butonless_checkbox_off_focused = 0x7f0200d6;
    public static final int small_butonless_checkbox_on = 0x7f0200d7;
    public static final int small_butonless_checkbox_on_focused = 0x7f0200d8;
    public static final int switch_language = 0x7f0200d9;
    public static final int toast_border = 0x7f0200da;
    /**
     * Another entry numbered out of listing order: transparent is 0xec = 236, one below
     * light_gray. Its neighbours toast_border and triangle_left are 0xda and 0xdb, so the regular
     * sequence runs straight past it.
     */
    public static final int transparent = 0x7f0200ec;
    public static final int triangle_left = 0x7f0200db;
    public static final int triangle_right = 0x7f0200dc;
    public static final int up_down_arrows = 0x7f0200dd;
    public static final int view_orders = 0x7f0200de;
    public static final int view_quote = 0x7f0200df;
    public static final int view_trades = 0x7f0200e0;
    public static final int warning = 0x7f0200e1;
    public static final int warning_16x16 = 0x7f0200e2;
    /**
     * wheel_bg and wheel_val each have a _dropdown variant with its own entry, 0xe3 to 0xe6. Each
     * pair is therefore two separate resources, not one resource with two states.
     */
    public static final int wheel_bg = 0x7f0200e3;
    public static final int wheel_bg_dropdown = 0x7f0200e4;
    public static final int wheel_val = 0x7f0200e5;
    public static final int wheel_val_dropdown = 0x7f0200e6;
    public static final int whitebrand = 0x7f0200e7;
    public static final int zoom_in = 0x7f0200e8;
    /**
     * zoom_out, at 0xe9 = 233, is the last index in listing order but not the highest. The four
     * out-of-order entries extend the range to 0xed, giving 238 ids from 0 upward.
     */
    public static final int zoom_out = 0x7f0200e9;
}
