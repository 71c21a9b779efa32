/*
 * Builds a contract search request: a message of type "e" holding a request id, the search text as
 * the symbol tag and a flag asking for more results.
 */
package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ContractMessage extends BaseMessage {
	protected static final int CLIENT_VERSION = 999;
	
	public static final String TYPE = "e";
	
	public ContractMessage() {
		super( TYPE);
	}

	/**
	 * The search text goes into the SYMBOL tag, and reqMore becomes a REQ_MORE tag.
	 */
	public static ContractMessage createContractMessage( String text, boolean reqMore) {
		ContractMessage ret = new ContractMessage();
        ret.addRequestId();
		ret.add( FixTags.SYMBOL.mkTag( text));
		ret.add( FixTags.REQ_MORE.mkTag( reqMore));
		return ret;
	}
}
