/*
 * Maps each named color to an int key. The 66 fields take every value from 2131296256 to
 * 2131296321 exactly once, so no two names share a key and no value in that range is unused.
 * Fields are listed by name, not by value. Each field is a static final int set from a literal, so
 * code that reads one has the number compiled into it, and a changed value here reaches that code
 * only after it is recompiled.
 */
package branelia.shared;

public final class R$color {
	/**
	 * Uppercase palette names fill the low block from RED at 2131296256 to CHERRY_LIGHT at
	 * 2131296277; BLACK is 2131296269, thirteen above RED.
	 */
	public static final int BLACK = 2131296269;
	public static final int BLUE = 2131296260;
	public static final int CHERRY = 2131296275;
	public static final int CHERRY_DARK = 2131296276;
	public static final int CHERRY_LIGHT = 2131296277;
	public static final int DARKER_GRAY = 2131296266;
	public static final int DARK_GRAY = 2131296265;
	public static final int DARK_GREEN = 2131296258;
	public static final int GRAY = 2131296262;
	public static final int GREEN = 2131296257;
	public static final int LIGHT_BLUE = 2131296261;
	public static final int LIGHT_GRAY = 2131296263;
	public static final int LIGHT_GREEN = 2131296259;
	/**
	 * MEDIUM_GRAY (2131296267) and MED_GRAY (2131296264) are distinct keys three apart, not
	 * aliases, so using one in place of the other selects a different entry.
	 */
	public static final int MEDIUM_GRAY = 2131296267;
	public static final int MED_GRAY = 2131296264;
	public static final int MKT_DATA_DELAY_BG = 2131296274;
	public static final int MKT_DATA_GREEN = 2131296272;
	public static final int MKT_DATA_YELLOW = 2131296273;
	public static final int ORANGE = 2131296270;
	public static final int RED = 2131296256;
	public static final int WHITE = 2131296268;
	public static final int acct_mgmt_link = 2131296301;
	/**
	 * ask and bid are adjacent at 2131296291 and 2131296292, just after section_header_background
	 * at 2131296290.
	 */
	public static final int ask = 2131296291;
	public static final int bid = 2131296292;
	/**
	 * The four list_selector_background keys run from 2131296293 to 2131296296 in the order
	 * disabled, focus, longpress, pressed.
	 */
	public static final int list_selector_background_disabled = 2131296293;
	public static final int list_selector_background_focus = 2131296294;
	public static final int list_selector_background_longpress = 2131296295;
	public static final int list_selector_background_pressed = 2131296296;
	public static final int news_list_row_foreground = 2131296298;
	public static final int news_ticker_list_combo_text = 2131296299;
	/**
	 * nav_menu_back_ground is listed before nav_menu_text yet holds the higher key, 2131296303
	 * against 2131296302.
	 */
	public static final int nav_menu_back_ground = 2131296303;
	public static final int nav_menu_text = 2131296302;
	/**
	 * Each pdf button color has base, press and border keys. For next they are 2131296304,
	 * 2131296305 and 2131296306, and for back they are 2131296307, 2131296308 and 2131296309, so
	 * in both the press key is one above its base and the border key two above.
	 */
	public static final int pdf_back = 2131296307;
	public static final int pdf_back_border = 2131296309;
	public static final int pdf_back_press = 2131296308;
	public static final int pdf_delayed_gray = 2131296310;
	public static final int pdf_next = 2131296304;
	public static final int pdf_next_border = 2131296306;
	public static final int pdf_next_press = 2131296305;
	public static final int pdf_red = 2131296311;
	public static final int section_header_background = 2131296290;
	public static final int section_header_foreground = 2131296289;
	/**
	 * Seek bar keys run background 2131296280 to 2131296282, secondary 2131296283 to 2131296285,
	 * and progress 2131296286 to 2131296288, each triple in the order center, end, start.
	 */
	public static final int seek_bar_bg_center = 2131296280;
	public static final int seek_bar_bg_end = 2131296281;
	public static final int seek_bar_bg_start = 2131296282;
	public static final int seek_bar_progress_center = 2131296286;
	public static final int seek_bar_progress_end = 2131296287;
	public static final int seek_bar_progress_start = 2131296288;
	public static final int seek_bar_secondary_center = 2131296283;
	public static final int seek_bar_secondary_end = 2131296284;
	public static final int seek_bar_secondary_start = 2131296285;
	public static final int study_row_separator = 2131296300;
	/**
	 * table_normal_fg (2131296278) is one below table_normal_bg (2131296279), the reverse of their
	 * listed order.
	 */
	public static final int table_normal_bg = 2131296279;
	public static final int table_normal_fg = 2131296278;
	public static final int transparent_black = 2131296271;
	/**
	 * Wheel keys fill the top of the range, 2131296312 to 2131296321: first the value colors, then
	 * bg1, bg2 and the shadow gradient pair.
	 */
	public static final int wheel_bg1_center_color = 2131296316;
	public static final int wheel_bg1_edge_color = 2131296315;
	public static final int wheel_bg1_stroke_color = 2131296317;
	public static final int wheel_bg2_center_color = 2131296319;
	public static final int wheel_bg2_edge_color = 2131296318;
	public static final int wheel_shadow_gradient_end = 2131296321;
	public static final int wheel_shadow_gradient_start = 2131296320;
	public static final int wheel_val_end_color = 2131296313;
	public static final int wheel_val_start_color = 2131296312;
	public static final int wheel_val_stroke_color = 2131296314;
	/**
	 * yellow_celery is listed last but sits mid-range at 2131296297, between
	 * list_selector_background_pressed and news_list_row_foreground.
	 */
	public static final int yellow_celery = 2131296297;
}
