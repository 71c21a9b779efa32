/*
 * Builds the outgoing request of type "y". It adds the account, a fresh request id, the contract
 * id and the exchange tags, in that order.
 */
package alrafen;

import messages.BaseMessage;
import messages.tags.FixTags;

public class AlraFenMessage extends BaseMessage {
	
	public static final String TYPE = "y";

	public AlraFenMessage() {
		super( TYPE);
	}
	
	public static BaseMessage createRequest( String account, Integer conid, String exchange) {
		AlraFenMessage ret = new AlraFenMessage();
		ret.add( FixTags.ACCOUNT.mkTag( account) );
		ret.addRequestId();
		ret.add( FixTags.CONID.mkTag( conid) );
		ret.add( FixTags.EXCHANGE.mkTag( exchange) );
		return ret;
	}
}
