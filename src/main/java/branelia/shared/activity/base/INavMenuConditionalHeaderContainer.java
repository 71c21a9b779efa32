/*
 * Marks a nav-menu header container that decides whether the nav menu is allowed.
 */
package branelia.shared.activity.base;

public interface INavMenuConditionalHeaderContainer extends INavMenuHeaderContainer {
	boolean allowNavMenu();
}
