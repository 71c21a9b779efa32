package branelia.activity.base;

import branelia.app.Client;

/**
 * OK action of dialog 3: syncs the watchlist and logs out through the shared login subscription.
 */
class BaseActivityLogic$1 implements Runnable {
	final BaseActivityLogic logic;
	
	BaseActivityLogic$1(BaseActivityLogic logic1) {
		super();
		logic = logic1;
	}
	
    @Override
    public void run() {
        Client.instance().loginSubscription().syncWatchListAndLogout();
    }
}
