/*
 * Holds four named int constants, 2131623937 to 2131623945, that overlap no value in the other
 * classes.
 */
package branelia.shared;

public final class R$menu
{
  public static final int alert_details_menu = 2131623937;
  public static final int alerts_list_context_menu = 2131623938;
  public static final int condition_editor_menu = 2131623940;
  public static final int menu_alerts_list = 2131623945;
}
