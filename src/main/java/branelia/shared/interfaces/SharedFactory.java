/*
 * Static facade over a single ISharedFactory. setFactoryImpl installs the implementation, and
 * every other accessor forwards to it. setFactoryImpl must run before any accessor, because none
 * of them checks the field for null and would throw a NullPointerException. isFactorySet lets a
 * caller test this first.
 */
package branelia.shared.interfaces;

import android.app.Activity;

import branelia.shared.activity.main.IMainProvider;
import branelia.shared.activity.storage.IWatchlistSyncProvider;
import branelia.shared.persistent.IPersistentStorage;

public class SharedFactory {
	/**
	 * Null until setFactoryImpl is called. A later call replaces it, and every accessor then
	 * forwards to the new implementation.
	 */
	private static ISharedFactory s_factoryImpl = null;
	
	public static boolean isFactorySet() {
		return s_factoryImpl != null;
	}
	
	public static void setFactoryImpl( ISharedFactory factory) {
		s_factoryImpl = factory;
	}
	
	public static IClient getClient() {
		return s_factoryImpl.getClient();
	}
	
	public static ITwsApp getTwsApp() {
		return s_factoryImpl.getTwsApp();
	}
	
	public static IUIUtil getUIUtil() {
		return s_factoryImpl.getUIUtil();
	}
	
	public static ISubscriptionMgr getSubscriptionMgr() {
		return s_factoryImpl.getSubscriptionMgr();
	}
	
	public static IPersistentStorage getPersistentStorage() {
		return s_factoryImpl.getPersistentStorage();
	}
	
	public static IClassProvider getClassProvider() {
		return s_factoryImpl.getClassProvider();
	}

	/**
	 * Asks the factory, rather than reading SharedBaseActivityLogic.topMostActivity() directly.
	 */
	public static Activity topMostActivity() {
		return s_factoryImpl.topMostActivity();
	}
	
	public static IMainProvider getMainProvider(Object opener) {
		return s_factoryImpl.getMainProvider(opener);
	}
	
	public static ITabMainProvider getTabMainProvider(Object opener) {
		return s_factoryImpl.getTabMainProvider(opener);
	}
	
	public static IWatchlistSyncProvider getWatchlistSyncProvider(Object opener) {
		return s_factoryImpl.getWatchlistSyncProvider(opener);
	}
	
	public static boolean startFullAuthIfNeeded() {
		return s_factoryImpl.startFullAuthIfNeeded();
	}

	public static void showUserMessage( String localizedText) {
		s_factoryImpl.showUserMessage( localizedText);
	}
}
