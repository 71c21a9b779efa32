/*
 * Builds a trades request of type "j" carrying a request id, the account and the int data flags.
 */
package trades;

import messages.BaseMessage;
import messages.tags.FixTags;

public class TradesMessage extends BaseMessage {
	public final static String TYPE = "j";
	
	public TradesMessage() {
		super(TYPE);
	}

	public static BaseMessage createRequest(String account, int tradesFlags) {
		TradesMessage ret = new TradesMessage();

		ret.addRequestId();
		ret.add(FixTags.ACCOUNT.mkTag(account));
		ret.add(FixTags.DATA_FLAGS.mkTag(tradesFlags));
		
		return ret;
	}
}
