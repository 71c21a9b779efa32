/*
 * Requests links of the SSO type through the shared control and hands a successful result to the
 * SSO action. A failure is only logged as a warning and never passes anything to the SSO action.
 */
package branelia.shared.activity.links;

import control.Control;

import links.ILinksProcessor;

import ssoserver.SsoAction;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class SsoLinks {
	private static final String LINKS_TYPE = "SSO";
	
	public static void requestSsoLinks(){
		final ILinksProcessor processor = new ILinksProcessor() {
			@Override
			public void onLinks( final ArrayList links) {
				S.log( StringUtils.concatAll("requestSsoLinks.OK: ", links) );
				SsoAction.updateLinks( links);
			}
			
			@Override
			public void fail(String err) {
				S.warning( "requestSsoLinks.failed: " + err);
			}
		};
		
		Control.instance().requestLinks( LINKS_TYPE, processor);
	}
}
