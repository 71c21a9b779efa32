/*
 * Callback of the conman SSL check started by Client.redirect; it connects to the redirect host,
 * with SSL only when Config enables it for that host and the session is paid. The fired flag
 * limits the work to one run per instance; a second call only logs an error.
 */
package branelia.app;

import connect.ConnectionParams;

import control.Control;

import branelia.shared.persistent.Config;

import utils.S;

class RedirectTask implements Runnable {

	final Client client;
	final String host;
	boolean fired;
	
	RedirectTask(Client client, String host) {
		super();
		this.client = client;
		this.host = host;
		fired = false;
	}

	@Override
	public void run() {
		
		if (fired) {
			S.err("continueRedirect callback was already called - skipping");
		}else{
			fired = true;

			S.log("continueRedirect after ssl check");

			final boolean useSsl =  Config.INSTANCE.useSsl(host) && client.isPaidUser();
			Control.instance().useSsl(useSsl);
			
			Client.connectionLogic().onRedirection(host);
			ConnectionParams cp = Client.connectionParamsOf( client);
			S.debug("redirect ConnectionParams: " + cp);					

			client.serverName( 
					cp.name() );
			Client.control().connect( cp );
		}
	}
}
