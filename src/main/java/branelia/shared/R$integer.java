/*
 * Maps each named integer setting to a resource ID that callers hand to Resources.getInteger to
 * obtain the configured number. Resources.getInteger throws Resources.NotFoundException when no
 * resource has the given ID. The 71 fields cover every entry from 0x7F080000 to 0x7F080046 exactly
 * once, so the values are all distinct and leave no gap. The declaration order does not follow the
 * ID order.
 */
package branelia.shared;

/**
 * Each field is the resource ID of an integer value, not the value itself. A column width percent,
 * weight, length limit or angle must be read through Resources.getInteger with this ID. Using the
 * field directly as a width would give a number above two billion. All IDs share the 0x7F08
 * prefix. For example, alrafen_fonts_count is 2131230720, which is 0x7F080000, entry 0. Like
 * the drawable IDs, these are compile-time constants copied into readers at build time.
 */
public final class R$integer {
    /**
     * ask_column_width_percent_landscape is 2131230733, which is 0x7F08000D, entry 13. That is one
     * above bid_column_width_percent_landscape on the next line, so neighbours in the source are
     * not ordered by value.
     */
    public static final int ask_column_width_percent_landscape = 2131230733;
    public static final int bid_column_width_percent_landscape = 2131230732;
    /**
     * book_trader_index_key is 2131230788, which is 0x7F080044, entry 68. Like every field here,
     * it is an ID to look up rather than an index or key value itself.
     */
    public static final int book_trader_index_key = 2131230788;
    public static final int alrafen_fonts_count = 2131230720;
    public static final int cd_bidask1_weight = 2131230777;
    public static final int cd_bidask2_weight = 2131230778;
    public static final int cd_bidask3_weight = 2131230779;
    public static final int cd_column1_weight = 2131230774;
    public static final int cd_column2_weight = 2131230775;
    public static final int cd_column3_weight = 2131230776;
    /**
     * change_column_width_percent is 2131230721, entry 1, directly after alrafen_fonts_count at
     * entry 0.
     */
    public static final int change_column_width_percent = 2131230721;
    public static final int change_percent_column_width_percent = 2131230725;
    public static final int change_percent_column_width_percent_landscape = 2131230730;
    public static final int change_price_column_width_percent = 2131230724;
    public static final int change_price_column_width_percent_landscape = 2131230729;
    public static final int combo_row_bbo_width_prcnt = 2131230785;
    public static final int combo_row_cal_put_width_prcnt = 2131230784;
    public static final int combo_row_expiry_width_prcnt = 2131230782;
    public static final int combo_row_id_width_prcnt = 2131230781;
    public static final int combo_row_strike_width_prcnt = 2131230783;
    public static final int contract_column_width_percent = 2131230722;
    public static final int contract_column_width_percent_landscape = 2131230727;
    /**
     * The field name keeps the mixed case maxLines. Its ID 2131230787 is 0x7F080043, entry 67.
     */
    public static final int full_screen_chart_header_maxLines = 2131230787;
    public static final int last_column_width_percent = 2131230723;
    public static final int last_column_width_percent_landscape = 2131230728;
    /**
     * nav_menu_animation_speed is 2131230789, which is 0x7F080045, entry 69.
     */
    public static final int nav_menu_animation_speed = 2131230789;
    public static final int orders_action_column_weight = 2131230768;
    public static final int orders_contracct_det_column_weight = 2131230772;
    public static final int orders_fill_column_weight = 2131230769;
    public static final int orders_fill_price_column_weight = 2131230773;
    public static final int orders_last_column_weight = 2131230770;
    public static final int orders_type_column_weight = 2131230771;
    public static final int portfolio_acc_header_acc_weight = 2131230759;
    public static final int portfolio_acc_header_pnl_weight = 2131230760;
    public static final int portfolio_acc_header_total_weight = 2131230758;
    public static final int portfolio_ask_size_width = 2131230749;
    public static final int portfolio_ask_width = 2131230748;
    public static final int portfolio_avg_daily_volume_width = 2131230752;
    public static final int portfolio_avg_price_width = 2131230741;
    public static final int portfolio_bid_size_width = 2131230751;
    public static final int portfolio_bid_width = 2131230750;
    public static final int portfolio_change_percent_width = 2131230737;
    public static final int portfolio_change_price_width = 2131230736;
    public static final int portfolio_change_price_width_port = 2131230745;
    public static final int portfolio_close_width = 2131230756;
    public static final int portfolio_cost_basis_width = 2131230742;
    public static final int portfolio_high_width = 2131230753;
    public static final int portfolio_last_width = 2131230735;
    public static final int portfolio_last_width_port = 2131230744;
    public static final int portfolio_low_width = 2131230754;
    public static final int portfolio_market_value_width = 2131230740;
    public static final int portfolio_open_width = 2131230755;
    public static final int portfolio_position_width = 2131230738;
    public static final int portfolio_position_width_port = 2131230746;
    public static final int portfolio_symbol_width = 2131230734;
    public static final int portfolio_symbol_width_port = 2131230743;
    public static final int portfolio_upnl_width = 2131230739;
    public static final int portfolio_upnl_width_port = 2131230747;
    public static final int portfolio_volume_width = 2131230757;
    /**
     * quote_page_name_max_length is 2131230780, which is 0x7F08003C, entry 60. The length limit
     * itself comes only from getInteger.
     */
    public static final int quote_page_name_max_length = 2131230780;
    /**
     * swipe_min_distance is 2131230786, which is 0x7F080042, entry 66.
     */
    public static final int swipe_min_distance = 2131230786;
    public static final int trade_action_column_weight = 2131230767;
    public static final int trade_avg_price_column_weight = 2131230766;
    public static final int trade_comission_column_weight = 2131230762;
    public static final int trade_exchange_column_weight = 2131230761;
    public static final int trade_qty_column_weight = 2131230763;
    public static final int trade_symbol_column_weight = 2131230764;
    public static final int trade_time_column_weight = 2131230765;
    public static final int volume_column_width_percent = 2131230726;
    public static final int volume_column_width_percent_landscape = 2131230731;
    /**
     * wheel_gradient_angle holds the highest ID, 2131230790. That is 0x7F080046, entry 70, the
     * last of the 71 entries.
     */
    public static final int wheel_gradient_angle = 2131230790;
}
