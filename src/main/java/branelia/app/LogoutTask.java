/*
 * Worker-thread logout: for paid users the bulletin handler reacts to logout first, then the
 * client logs out, disconnects and clears session state.
 */
package branelia.app;

class LogoutTask implements Runnable {
	
	final Client client;

	LogoutTask(Client client) {
		super();
		this.client = client;
	}


	@Override
	public void run() {
		if (client.isPaidUser()) {
			client.loginSubscription().bulletinMsgHandler().onLogout();
		}
		client.logoutAndDisconnect();
	}
	
	
}
