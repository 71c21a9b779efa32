/*
 * Service locator contract: one implementation supplies the client, app, UI helpers, subscription
 * manager, storage and class provider, and SharedFactory forwards each of its static calls to the
 * instance installed by setFactoryImpl.
 */
package branelia.shared.interfaces;

import android.app.Activity;

import branelia.shared.activity.main.IMainProvider;
import branelia.shared.activity.storage.IWatchlistSyncProvider;
import branelia.shared.persistent.IPersistentStorage;

public interface ISharedFactory {
	IClient getClient();
	ITwsApp getTwsApp();
	IUIUtil getUIUtil();
	ISubscriptionMgr getSubscriptionMgr();
	IPersistentStorage getPersistentStorage();
	IClassProvider getClassProvider();
	Activity topMostActivity();
	IMainProvider getMainProvider(Object opener);
	IWatchlistSyncProvider getWatchlistSyncProvider(Object opener); 
	ITabMainProvider getTabMainProvider(Object opener); 
	boolean startFullAuthIfNeeded();
	void showUserMessage(String text);
}
