package branelia.app;

/**
 * continues the login with the parameters collected by the login task.
 */
class ContinueLoginStep implements Runnable {

	final ConnectStep owner;

	ContinueLoginStep(ConnectStep owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Credentials and type come from the originating LoginTask; the rest comes from this
		// ConnectStep.
		Client.continueLoginOf(
				owner.owner.client,
				owner.parameters,
				owner.owner.credentials,
				owner.owner.type,
				owner.disableRedirect,
				owner.listener
				);
	}
}
