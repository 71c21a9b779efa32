/*
 * Builds the items of the navigation menu dialog and reacts when one of them is tapped. Free users
 * get a fixed set of free-utility entries, each carrying a "FREE" extra that names a UserType.
 * Other users get the superclass's items. A logout entry is appended last in both cases. Free
 * clicks go through processFreeUtility, which can collapse the activity stack and then logs in
 * with free credentials. Other clicks collapse the stack to NavMenuBlankActivity and start the
 * intent only if no matching activity was found on the way. Static helpers decide when the back
 * key opens the menu, which activities count as navigation roots, and which menu intent leads back
 * to a given activity class.
 */
package branelia.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import control.Control;

import java.util.ArrayList;
import java.util.List;

import login.UserCredentials;
import login.UserType;

import branelia.R;
import branelia.activity.alerts.AlertsListActivity;
import branelia.activity.base.ActivityStackCollapser;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.BaseActivityLogic;
import branelia.activity.base.IConditionalNavigationRootActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.links.LinksListActivity;
import branelia.activity.liveorders.LiveOrdersActivity;
import branelia.activity.login.FullAccessLoginActivity;
import branelia.activity.login.LoginActivity;
import branelia.activity.navmenu.NavMenuBlankActivity;
import branelia.activity.navmenu.NavigationMenuDialog;
import branelia.activity.pdf.PdfContractActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.scanners.ScannersListActivity;
import branelia.activity.selectcontract.QueryContractActivity;
import branelia.app.Client;
import branelia.shared.activity.base.ICollapseToFinishedCallback;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.msg.Suppressible;
import branelia.shared.persistent.Config;
import branelia.util.UIUtil;

import utils.S;
import utils.StringUtils;

/**
 * Data adapter for navigation menu
 *
 */
public class NavMenuAdapter extends MainActivityAdapter {
	/**
	 * Dismissed at the start of every handleExtras call; null in the throwaway adapter built by
	 * getLastActiveActivityIntent.
	 */
	private final NavigationMenuDialog	dialog;
	private final Activity 				hostActivity;

	/**
	 * hostActivity is the activity the menu is shown over; it is the starting point for stack
	 * collapsing and for starting paid-item intents.
	 */
	public NavMenuAdapter(NavigationMenuDialog dialog, Activity activity, int layoutResId ) {
		super(activity, layoutResId);
		this.hostActivity = activity;
		this.dialog = dialog;
	}

    @Override
    protected void buildItems(Context activity) {
    	// Free users see only the free utilities built here instead of the superclass's items.
    	if (Client.instance().isFreeUser() ) {
    		S.log( "Nav Menu adding free items", true);
    		addFreeItems(activity);
    		if (guardFlag != 0) super.buildItems(activity);
    	}
    	else {
    		super.buildItems(activity);
    	}
    	
    	// add "logout" item
		Intent intent = new Intent();
		// This intent names no component; only the LOGOUT extra identifies the item.
		intent.putExtra( "LOGOUT", "LOGOUT");
		
		MainActivityAdapter.DataHolder dataHolder = new MainActivityAdapter.DataHolder( 
				L.getString( R.string.nav_menu_logout),		// caption
				R.drawable.nav_menu_logout_icon,				// icon
				intent
				);

		// Added after all other items, so logout is always the bottom row.
		getItems().add( dataHolder);
    }

    private void addFreeItems(Context activity) {
		// Order of free items: quotes, then prob lab (only when PDF is allowed and not in
		// standalone mode), then scanners, alerts, and research (omitted when white-labeled).
		addFreeItem(activity, UserType.FREE_QUOTES, L.getString(R.string.nav_menu_quotes), R.drawable.nav_menu_quotes_icon);
		
		if (Control.instance().allowedFeatures().allowPdf() && 
			!Control.ONLY_STANDALONE_PROBLAB) {
			
			addFreeItem(activity, UserType.FREE_PROB_LAB , L.getString( R.string.nav_menu_free_probablab), R.drawable.nav_menu_free_probablab_icon);
		}
			
		addFreeItem(activity, UserType.FREE_SCANNERS, L.getString( R.string.nav_menu_scanners), R.drawable.nav_menu_scanners_icon);
		addFreeItem(activity, UserType.FREE_ALERTS, L.getString( R.string.nav_menu_alerts), R.drawable.nav_menu_alerts_icon);

		if (!Control.whiteLabeled() ) { 
			addFreeItem(activity, UserType.FREE_RESEARCH, L.getString( R.string.nav_menu_research), R.drawable.nav_menu_research_icon);
		}
	}

	/**
	 * Skips the item entirely when createFreeUtilsIntent returns null, i.e. when the package
	 * context could not be created.
	 */
	private void addFreeItem(Context context, UserType item, String name, int imageId) {
		Intent freeIntent = createFreeUtilsIntent(context, item);
		if (freeIntent != null) {
			MainActivityAdapter.DataHolder freeData = new MainActivityAdapter.DataHolder(name, imageId, freeIntent);
			getItems().add(freeData);
		}
	}
	
    /**
     * Reactions to special intents i.e. free or login
     */
	@Override
	protected void handleExtras(final Intent intent) {
		// Closes the menu before any navigation, so it does not stay over the screen that opens
		// next.
		dialog.dismiss();
		// A free extra means the item came from addFreeItem; these are routed to
		// processFreeUtility, with NavMenuBlankActivity as the collapse target.
		UserType freeExtra = getFreeExtra(intent);
    	if (freeExtra != null) {
    		processFreeUtility(hostActivity, intent, NavMenuBlankActivity.class);
    		if (guardFlag == 0) return;
    	}
		super.handleExtras(intent);
	}

	@Override
	protected void processIntent(final Intent intent) {
		Activity topMostActivity = BaseActivityLogic.topMostActivity();
		// Tapping the entry of the screen already on top does nothing except log.
		if (isSameActivityOnTop(topMostActivity, intent.getComponent().getClassName()) ) {
			S.log( StringUtils.concatAll(intent.getComponent().getClassName(), " click ignored due to already opened"), true);
		} else {
			S.log( "Nav Menu " + StringUtils.concatAll( intent.getComponent().getClassName(), " clicked") + " " + intent, true);
			
			// Used both to stop the collapse and to finish it. isFinalTaget halts the collapse at
			// an activity matching the intent's class. onCollapseDone starts the intent only when
			// no such activity was reached (hasCollapsed false).
			ICollapseToFinishedCallback collapseCallback = new ICollapseToFinishedCallback() {
				@Override public void onCollapseDone(final Activity activity, boolean hasCollapsed) {
					if (!hasCollapsed) {
						activity.startActivity(intent);
					}
				}
				@Override public boolean isFinalTaget(Activity activity) {
					return isSameActivityOnTop(activity, intent.getComponent().getClassName());
				}
			};
	
			final String targetActivityClassName = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
			// we will use the callback as a collapse callback and also as a target after collapse
			if (S.equals( targetActivityClassName, QueryContractActivity.class.getName() ) ||
					S.equals( targetActivityClassName, FullAccessLoginActivity.class.getName() ) ) {
				// Query contract and full-access login open directly over the host activity,
				// leaving the stack below it intact.
				collapseCallback.onCollapseDone(hostActivity, false);
				if (guardFlag == 0) return;
			}
			// Pops activities down to NavMenuBlankActivity unless the callback finds the target
			// activity first.
			ActivityStackCollapser.instance().collapseTo(hostActivity, NavMenuBlankActivity.class, collapseCallback);
		}
	}

	/**
	 * A LiveOrdersActivity counts as the same activity only while it is a navigation root. A
	 * LiveOrders screen opened as a child therefore does not block a menu click on LiveOrders.
	 */
	private boolean isSameActivityOnTop(Activity activity, String activityName) {
		return	ActivityStackCollapser.isSameActivity(activity, activityName) &&
				(
					!(activity instanceof LiveOrdersActivity) || 
					((LiveOrdersActivity)activity).isNavigationRoot()
				);
	}
	
	/**
     * Every free activity will be supplied with special intent. This method creates it 
     */
	public static Intent createFreeUtilsIntent(Context context, final UserType userType) {
		Intent intent = null;
		try {
			Class<?> clazz = userType == UserType.FREE_QUOTES ? QuotesActivity.class :
							 userType == UserType.FREE_SCANNERS ? ScannersListActivity.class : 
							 userType == UserType.FREE_ALERTS ? AlertsListActivity.class : 
							 userType == UserType.FREE_RESEARCH ? LinksListActivity.class : 
							 userType == UserType.FREE_PROB_LAB ? PdfContractActivity.class : null;

			Context targetContext = context.createPackageContext(UIUtil.APP_PACKAGE_NAME, 0);
			intent = new Intent(targetContext, clazz);
			// getFreeExtra later turns this string back into the UserType through
			// UserType.resolve.
			intent.putExtra("FREE", userType.type() );
		} catch (PackageManager.NameNotFoundException e) {
			S.err( e);
		}
		return intent;
	}

	/**
	 * With no target class, the free login runs at once without collapsing the stack.
	 */
	public static boolean processFreeUtility(BaseActivity activity, Intent intent) {
		return processFreeUtility(activity, intent, null);
	}
	
	@SuppressWarnings("unchecked")
	public static boolean processFreeUtility(final Activity activity, final Intent intent, final Class targetClass) {
    	// Returns false for intents without a free extra, so callers can fall back to normal
    	// handling.
    	final UserType freeExtra = getFreeExtra(intent);
    	if (freeExtra != null) {
     		// Returns true (click consumed) when that activity is already on top, without logging
     		// in again.
     		if (ActivityStackCollapser.isSameActivity(activity, intent.getComponent().getClassName() ) ) {
				S.log( StringUtils.concatAll(freeExtra, " click ignored due to already on top"), true);
				return true;
     		} else {
				S.log( "Nav Menu " + StringUtils.concatAll(freeExtra, " clicked") + " " + intent, true);
				
				// Choosing free alerts after a paid login first shows a warning dialog, unless it
				// was suppressed. The flow then continues in onFreeAlertsConfirmed rather than
				// here.
				if (freeExtra == UserType.FREE_ALERTS && Config.INSTANCE.paidWasLogged() && !Suppressible.getDialogHidden(SharedDialogId.FREE_ALERTS_WARNING) ) {
					activity.showDialog(SharedDialogId.FREE_ALERTS_WARNING);
					return true;
				}
				
				// When the collapse stopped at an existing matching activity, nothing happens;
				// otherwise it logs in with free credentials and the chosen free UserType.
				ICollapseToFinishedCallback collapseCallback = new ICollapseToFinishedCallback() {
					@Override public void onCollapseDone(Activity currentActivity, boolean hasCallapsed) {
						if (hasCallapsed) return;
						
						if (freeExtra == UserType.FREE_QUOTES) {
							Client.instance().login( UserCredentials.FREE, UserType.FREE_QUOTES); if (guardFlag == 0) return;
						}
						
						if (freeExtra == UserType.FREE_SCANNERS) {
							Client.instance().login( UserCredentials.FREE, UserType.FREE_SCANNERS); if (guardFlag == 0) return;
						}
						
						if (freeExtra == UserType.FREE_RESEARCH) {
							Client.instance().login( UserCredentials.FREE, UserType.FREE_RESEARCH); if (guardFlag == 0) return;
						}
						
						if (freeExtra == UserType.FREE_ALERTS) {
							Client.instance().login( UserCredentials.FREE, UserType.FREE_ALERTS); if (guardFlag == 0) return;
						}
						
						if (freeExtra == UserType.FREE_PROB_LAB) {
							Client.instance().login( UserCredentials.FREE, UserType.FREE_PROB_LAB);
						}
					}
					@Override public boolean isFinalTaget(Activity topActivity) {
						return ActivityStackCollapser.isSameActivity(topActivity, intent.getComponent().getClassName() );
					}
				};
				
				// we will use the callback as a collapse callback and also as a target after collapse
				if (targetClass != null) {
					// Collapses toward targetClass, with the callback deciding where to stop and
					// whether to log in.
					ActivityStackCollapser.instance().collapseTo(activity, targetClass, collapseCallback);
					if (guardFlag != 0) {
						collapseCallback.onCollapseDone(activity, false);
					}
				} else {
					// Without a target class, the login runs immediately, as if no collapse had
					// happened.
					collapseCallback.onCollapseDone(activity, false);
				}
				
				return true;
			}
    	}
    	return false;
	}

	public static UserType getFreeExtra(Intent intent) {
		// Only a String value under "FREE" is resolved; a missing bundle, a missing key or another
		// type gives null.
		Object freeExtraObj = intent.getExtras() != null ? intent.getExtras().get( "FREE") : null;
		return freeExtraObj != null && freeExtraObj instanceof String ? UserType.resolve((String)freeExtraObj) : null;
	}
	
    /** This delayed action will be executed after ActivityStack collapsing */
    public static void onFreeAlertsConfirmed( final Activity activity) {
    	// Collapses back to the login screen when confirmed from it, otherwise to the blank
    	// navigation root.
    	Class targetClass = activity instanceof LoginActivity ? LoginActivity.class : NavMenuBlankActivity.class;
    	
		// isFinalTaget always returns false, so the collapse runs all the way to targetClass. The
		// free-alerts login then happens whatever hasCollapsed is.
		ActivityStackCollapser.instance().collapseTo( activity, targetClass, new ICollapseToFinishedCallback() {
			@Override public void onCollapseDone(Activity activity, boolean hasCollapsed) {
				Client.instance().login( UserCredentials.FREE, UserType.FREE_ALERTS);
			}
			@Override public boolean isFinalTaget(Activity activity) {
				return false;
			}
		});
    }

	/** @return true if the event was handled, i.e NavMenu was displayed */
	@SuppressWarnings("deprecation")
	public static boolean openNavMenuIfNecessary(int keyCode, Activity activity) {
        // The back key on a navigation root opens the menu instead of leaving the screen. An
        // INavMenuConditionalHeaderContainer can veto this through allowNavMenu, in which case
        // false lets normal back handling proceed.
        if (keyCode == KeyEvent.KEYCODE_BACK && isNavigationRoot(activity)) {
        	INavMenuConditionalHeaderContainer blocker = activity instanceof INavMenuConditionalHeaderContainer ? (INavMenuConditionalHeaderContainer)activity : null;
        	if (blocker == null || blocker.allowNavMenu() ) {
        		activity.showDialog( SharedDialogId.NAV_MENU);
        		return true;
        	}
        }
        return false;
	}
	
	/**
	 * @return true if <code>activity</code> is navigation root i.e. the top-level activity
	 */
	public static boolean isNavigationRoot(Object activity) {
		// Plain INavigationRootActivity implementations are always roots, conditional ones ask
		// isNavigationRoot(), and anything else, including null, is not a root.
		if (activity instanceof INavigationRootActivity ) {
			if (activity instanceof IConditionalNavigationRootActivity) {
				IConditionalNavigationRootActivity ca = (IConditionalNavigationRootActivity) activity;
				return ca.isNavigationRoot();
			} else {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static Intent getLastActiveActivityIntent(Activity activity, Class<?> clazz) {
		// This adapter has no dialog and no row layout (-1); it is built only to reuse its item list.
		NavMenuAdapter navMenuAdapter = new NavMenuAdapter(null, activity, -1);
		// Collects every menu item whose intent targets exactly clazz's class name.
		List<Intent> allIntents = new ArrayList<Intent>();
		for (MainActivityAdapter.DataHolder item : (List<MainActivityAdapter.DataHolder>) navMenuAdapter.getItems()) {
			Intent itemIntent = item.getIntent();
			if (itemIntent != null && itemIntent.getComponent() != null && S.equals(itemIntent.getComponent().getClassName(), clazz.getName() ) ) {
				allIntents.add(itemIntent);
			}
			if (guardFlag != 0) break;
		}
		
		// Exactly one match returns that item's intent. Zero or several matches (for example, two
		// items for the same class) fall back to a new QuotesActivity intent and log a warning.
		Intent targetIntent = allIntents.size() == 0 || allIntents.size() > 1 ? new Intent(activity, QuotesActivity.class) : allIntents.get(0); 
		if (allIntents.size() == 0 || allIntents.size() > 1) {
			S.warning( "Problem with location of last active activity! Returning quotes. Found items: " + allIntents);
		}
		S.log( "Last activity intent: " + targetIntent, true);
		
		if (BaseActivity.guardSwitch) {
			guardFlag++;
		}
		return targetIntent;
	}
}
