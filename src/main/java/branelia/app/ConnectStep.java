package branelia.app;

import amc.connection.LoginParameters;

import branelia.shared.app.AWorker;

/**
 * Callback of the conman SSL check. It may run off the worker thread, so continueLogin is always
 * run on the worker.
 */
class ConnectStep implements Runnable {

	final LoginTask owner;
	final LoginParameters parameters;
	final boolean disableRedirect;
	final Client.IStatusChangeListener listener;

	ConnectStep(LoginTask owner, LoginParameters parameters,
			boolean disableRedirect, Client.IStatusChangeListener listener) {
		super();
		this.owner = owner;
		this.parameters = parameters;
		this.disableRedirect = disableRedirect;
		this.listener = listener;
	}

	@Override
	public void run() {
		final Runnable contLogin = new ContinueLoginStep(this);
		
		final AWorker worker = AWorker.instance();
		if (worker.compareWithCurrent()) {
			contLogin.run(); // we can perform this in place
		}else{ // otherwise post it to the worker thread
			worker.addTask(contLogin);
		}
	}
}
