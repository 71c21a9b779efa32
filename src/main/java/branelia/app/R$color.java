/*
 * Maps color resource names to int IDs that Android color lookups turn into color values. Each ID
 * follows the standard 0xPPTTEEEE layout: 0x7f is the application package, 0x09 the color type,
 * and the low 16 bits the entry index. For example, RED at 0x7f090000 is color entry 0. Fields are
 * sorted by name, not by ID.
 */
package branelia.app;

/**
 * Every field is a compile-time constant, so Java copies its value into each class that reads it;
 * renumbering one without rebuilding those classes leaves them on the old ID.
 */
public final class R$color {
    public static final int BLACK = 0x7f09000d;
    public static final int BLUE = 0x7f090004;
    public static final int CHERRY = 0x7f090013;
    public static final int CHERRY_DARK = 0x7f090014;
    public static final int CHERRY_LIGHT = 0x7f090015;
    public static final int DARKER_GRAY = 0x7f09000a;
    public static final int DARK_GRAY = 0x7f090009;
    public static final int DARK_GREEN = 0x7f090002;
    public static final int GRAY = 0x7f090006;
    public static final int GREEN = 0x7f090001;
    public static final int LIGHT_BLUE = 0x7f090005;
    public static final int LIGHT_GRAY = 0x7f090007;
    public static final int LIGHT_GREEN = 0x7f090003;
    /**
     * MEDIUM_GRAY (entry 0x0b) and MED_GRAY (entry 0x08) are separate resources, so swapping one
     * name for the other fetches a different color.
     */
    public static final int MEDIUM_GRAY = 0x7f09000b;
    public static final int MED_GRAY = 0x7f090008;
    public static final int MKT_DATA_DELAY_BG = 0x7f090012;
    public static final int MKT_DATA_GREEN = 0x7f090010;
    public static final int MKT_DATA_YELLOW = 0x7f090011;
    public static final int ORANGE = 0x7f09000e;
    public static final int RED = 0x7f090000;
    public static final int WHITE = 0x7f09000c;
    public static final int acct_mgmt_link = 0x7f09002d;
    public static final int ask = 0x7f090023;
    public static final int bid = 0x7f090024;
    public static final int list_selector_background_disabled = 0x7f090025;
    public static final int list_selector_background_focus = 0x7f090026;
    public static final int list_selector_background_longpress = 0x7f090027;
    public static final int list_selector_background_pressed = 0x7f090028;
    public static final int nav_menu_back_ground = 0x7f09002f;
    public static final int nav_menu_text = 0x7f09002e;
    public static final int news_list_row_foreground = 0x7f09002a;
    public static final int news_ticker_list_combo_text = 0x7f09002b;
    /**
     * The pdf_ colors are not numbered in name order: pdf_next is entry 0x30 while pdf_back is
     * 0x33.
     */
    public static final int pdf_back = 0x7f090033;
    public static final int pdf_back_border = 0x7f090035;
    public static final int pdf_back_press = 0x7f090034;
    public static final int pdf_delayed_gray = 0x7f090036;
    public static final int pdf_next = 0x7f090030;
    public static final int pdf_next_border = 0x7f090032;
    public static final int pdf_next_press = 0x7f090031;
    public static final int pdf_red = 0x7f090037;
    public static final int section_header_background = 0x7f090022;
    public static final int section_header_foreground = 0x7f090021;
    /**
     * Each seek_bar group is numbered center, end, start; for the bg group that is 0x18, 0x19 and
     * 0x1a, despite start sorting last by name.
     */
    public static final int seek_bar_bg_center = 0x7f090018;
    public static final int seek_bar_bg_end = 0x7f090019;
    public static final int seek_bar_bg_start = 0x7f09001a;
    public static final int seek_bar_progress_center = 0x7f09001e;
    public static final int seek_bar_progress_end = 0x7f09001f;
    public static final int seek_bar_progress_start = 0x7f090020;
    public static final int seek_bar_secondary_center = 0x7f09001b;
    public static final int seek_bar_secondary_end = 0x7f09001c;
    public static final int seek_bar_secondary_start = 0x7f09001d;
    public static final int study_row_separator = 0x7f09002c;
    public static final int table_normal_bg = 0x7f090017;
    public static final int table_normal_fg = 0x7f090016;
    public static final int transparent_black = 0x7f09000f;
    /**
     * The wheel_ colors hold the highest entries, 0x38 through 0x41, and wheel_shadow_gradient_end
     * at 0x7f090041 is the largest ID here.
     */
    public static final int wheel_bg1_center_color = 0x7f09003c;
    public static final int wheel_bg1_edge_color = 0x7f09003b;
    public static final int wheel_bg1_stroke_color = 0x7f09003d;
    public static final int wheel_bg2_center_color = 0x7f09003f;
    public static final int wheel_bg2_edge_color = 0x7f09003e;
    public static final int wheel_shadow_gradient_end = 0x7f090041;
    public static final int wheel_shadow_gradient_start = 0x7f090040;
    public static final int wheel_val_end_color = 0x7f090039;
    public static final int wheel_val_start_color = 0x7f090038;
    public static final int wheel_val_stroke_color = 0x7f09003a;
    /**
     * yellow_celery is entry 0x29 and sits last only because lowercase names sort after uppercase
     * ones.
     */
    public static final int yellow_celery = 0x7f090029;
}
