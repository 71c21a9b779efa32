/*
 * Lists the identifiers of integer resources, each a packed Android resource id with package byte
 * 0x7f and type byte 0x08. Code uses them to fetch column widths, layout weights, counts and
 * similar tuning numbers from the resource table by constant. The numbers in this class are the
 * ids, not the integers themselves: ask_column_width_percent_landscape is 0x7f08000d, entry 13,
 * and the actual percentage is whatever the resource table stores under that id. Entries 0x00 to
 * 0x46 each appear once, 71 constants, in an order that does not follow the index.
 */
package branelia.app;

/**
 * As with any static final literal, javac inlines these ids into every class that reads them, so a
 * caller keeps an old id until it is recompiled.
 */
public final class R$integer {
    /**
     * Listed first but numbered 13, while bid_column_width_percent_landscape just below is 12, so
     * listing order says nothing about entry order.
     */
    public static final int ask_column_width_percent_landscape = 0x7f08000d;
    public static final int bid_column_width_percent_landscape = 0x7f08000c;
    public static final int book_trader_index_key = 0x7f080044;
    /**
     * This is entry 0x0000, the lowest index of the integer type, even though it is listed fourth.
     */
    public static final int alrafen_fonts_count = 0x7f080000;
    public static final int cd_bidask1_weight = 0x7f080039;
    public static final int cd_bidask2_weight = 0x7f08003a;
    public static final int cd_bidask3_weight = 0x7f08003b;
    public static final int cd_column1_weight = 0x7f080036;
    public static final int cd_column2_weight = 0x7f080037;
    public static final int cd_column3_weight = 0x7f080038;
    public static final int change_column_width_percent = 0x7f080001;
    public static final int change_percent_column_width_percent = 0x7f080005;
    public static final int change_percent_column_width_percent_landscape = 0x7f08000a;
    public static final int change_price_column_width_percent = 0x7f080004;
    public static final int change_price_column_width_percent_landscape = 0x7f080009;
    public static final int combo_row_bbo_width_prcnt = 0x7f080041;
    public static final int combo_row_cal_put_width_prcnt = 0x7f080040;
    public static final int combo_row_expiry_width_prcnt = 0x7f08003e;
    public static final int combo_row_id_width_prcnt = 0x7f08003d;
    public static final int combo_row_strike_width_prcnt = 0x7f08003f;
    public static final int contract_column_width_percent = 0x7f080002;
    public static final int contract_column_width_percent_landscape = 0x7f080007;
    public static final int full_screen_chart_header_maxLines = 0x7f080043;
    public static final int last_column_width_percent = 0x7f080003;
    public static final int last_column_width_percent_landscape = 0x7f080008;
    public static final int nav_menu_animation_speed = 0x7f080045;
    /**
     * The orders_ weights occupy 0x30 to 0x35 and the trade_ weights 0x29 to 0x2f. The two tables'
     * column weights are therefore separate resources, and one table's constants cannot stand in
     * for the other's.
     */
    public static final int orders_action_column_weight = 0x7f080030;
    public static final int orders_contracct_det_column_weight = 0x7f080034;
    public static final int orders_fill_column_weight = 0x7f080031;
    public static final int orders_fill_price_column_weight = 0x7f080035;
    public static final int orders_last_column_weight = 0x7f080032;
    public static final int orders_type_column_weight = 0x7f080033;
    public static final int portfolio_acc_header_acc_weight = 0x7f080027;
    public static final int portfolio_acc_header_pnl_weight = 0x7f080028;
    public static final int portfolio_acc_header_total_weight = 0x7f080026;
    /**
     * Portfolio columns have separate ids for the default and _port forms. For example,
     * portfolio_last_width is 0x0f and portfolio_last_width_port is 0x18, so each orientation's
     * width is looked up on its own.
     */
    public static final int portfolio_ask_size_width = 0x7f08001d;
    public static final int portfolio_ask_width = 0x7f08001c;
    public static final int portfolio_avg_daily_volume_width = 0x7f080020;
    public static final int portfolio_avg_price_width = 0x7f080015;
    public static final int portfolio_bid_size_width = 0x7f08001f;
    public static final int portfolio_bid_width = 0x7f08001e;
    public static final int portfolio_change_percent_width = 0x7f080011;
    public static final int portfolio_change_price_width = 0x7f080010;
    public static final int portfolio_change_price_width_port = 0x7f080019;
    public static final int portfolio_close_width = 0x7f080024;
    public static final int portfolio_cost_basis_width = 0x7f080016;
    public static final int portfolio_high_width = 0x7f080021;
    public static final int portfolio_last_width = 0x7f08000f;
    public static final int portfolio_last_width_port = 0x7f080018;
    public static final int portfolio_low_width = 0x7f080022;
    public static final int portfolio_market_value_width = 0x7f080014;
    public static final int portfolio_open_width = 0x7f080023;
    public static final int portfolio_position_width = 0x7f080012;
    public static final int portfolio_position_width_port = 0x7f08001a;
    public static final int portfolio_symbol_width = 0x7f08000e;
    public static final int portfolio_symbol_width_port = 0x7f080017;
    public static final int portfolio_upnl_width = 0x7f080013;
    public static final int portfolio_upnl_width_port = 0x7f08001b;
    public static final int portfolio_volume_width = 0x7f080025;
    public static final int quote_page_name_max_length = 0x7f08003c;
    public static final int swipe_min_distance = 0x7f080042;
    public static final int trade_action_column_weight = 0x7f08002f;
    public static final int trade_avg_price_column_weight = 0x7f08002e;
    public static final int trade_comission_column_weight = 0x7f08002a;
    public static final int trade_exchange_column_weight = 0x7f080029;
    public static final int trade_qty_column_weight = 0x7f08002b;
    public static final int trade_symbol_column_weight = 0x7f08002c;
    public static final int trade_time_column_weight = 0x7f08002d;
    public static final int volume_column_width_percent = 0x7f080006;
    public static final int volume_column_width_percent_landscape = 0x7f08000b;
    /**
     * wheel_gradient_angle, at 0x46 = 70, is the highest entry and closes the range of 71 ids that
     * starts at 0.
     */
    public static final int wheel_gradient_angle = 0x7f080046;
}
