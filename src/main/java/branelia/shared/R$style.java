/*
 * Maps names to int constants that javac inlines into callers, as in the other classes. The 59
 * values fill the whole range 2131558400 to 2131558458 with no gaps and no repeats, but they are
 * not listed by value: Theme holds the lowest and MainTheme the highest.
 */
package branelia.shared;

public final class R$style
{
  /**
   * Names from here to tablet_linkslist_item are in ASCII order, so capitalised names come first
   * and TWSWindowTitlebackground precedes Theme because 'W' sorts below 'h'; the numbers do not
   * follow this order, as ComboLegsHeaderRowText (2131558428) is one above ComboLegsRowText
   * (2131558427).
   */
  public static final int ComboLegsHeaderRowText = 2131558428;
  public static final int ComboLegsRowText = 2131558427;
  public static final int MainTheme = 2131558458;
  public static final int NavMenuAnimation = 2131558415;
  public static final int TWSWindowTitlebackground = 2131558401;
  public static final int Theme = 2131558400;
  public static final int action_btn = 2131558416;
  public static final int auth_activity_component_style = 2131558404;
  public static final int cd_name = 2131558420;
  public static final int cd_section_header = 2131558419;
  public static final int cd_value = 2131558421;
  public static final int contract_search_edit_text = 2131558446;
  public static final int ct_close_pos_btn = 2131558418;
  public static final int ct_ord_btn = 2131558417;
  public static final int ct_view_label = 2131558449;
  public static final int custom_list = 2131558412;
  public static final int default_text = 2131558411;
  public static final int delivery_text = 2131558448;
  public static final int dialog_checkbox = 2131558429;
  public static final int dialog_text = 2131558434;
  public static final int dialog_title = 2131558437;
  public static final int expand_row_data_text = 2131558439;
  public static final int feature_intro_dialog_title = 2131558438;
  public static final int focusable_login_list_item = 2131558403;
  public static final int framed_text = 2131558445;
  public static final int header_change_price = 2131558433;
  public static final int header_exchange = 2131558431;
  public static final int header_last_price = 2131558432;
  public static final int header_symbol = 2131558430;
  public static final int link_button = 2131558444;
  public static final int login_list_item_title = 2131558405;
  public static final int market_data_cell = 2131558410;
  public static final int mta_header = 2131558442;
  public static final int mta_text = 2131558440;
  public static final int mta_text_bold = 2131558441;
  public static final int mta_toggle = 2131558443;
  public static final int nav_menu = 2131558414;
  public static final int nav_menu_list = 2131558413;
  public static final int non_focusable_login_list_item = 2131558402;
  public static final int order_entry_dropdown = 2131558452;
  public static final int order_entry_editor = 2131558455;
  public static final int order_entry_label = 2131558456;
  public static final int order_entry_minus = 2131558453;
  public static final int order_entry_plus = 2131558454;
  public static final int order_entry_read_only_label = 2131558457;
  public static final int pref_item_container_layout = 2131558450;
  public static final int pref_item_title_text = 2131558451;
  public static final int quote_row_combo_bid_ask_text = 2131558447;
  /**
   * R$layout has a field of the same name that holds 2130903236, so a reference gets 2131558407
   * only when it names R$style.
   */
  public static final int section_header = 2131558407;
  public static final int ssl_dialog_text = 2131558435;
  public static final int ssl_dialog_value = 2131558436;
  public static final int table_header_text = 2131558408;
  public static final int table_header_text_small = 2131558409;
  public static final int tablet_linkslist_item = 2131558406;
  /**
   * These five capitalised names come after the lowercase block, outside the ASCII order kept
   * above, and hold 2131558422 to 2131558426 in the order IconDialog, ChartDialog,
   * ChartSettingsDialog, ComboLegsSelectDialog, WheelEditorDialog.
   */
  public static final int ChartDialog = 2131558423;
  public static final int ChartSettingsDialog = 2131558424;
  public static final int ComboLegsSelectDialog = 2131558425;
  public static final int IconDialog = 2131558422;
  public static final int WheelEditorDialog = 2131558426;
}
