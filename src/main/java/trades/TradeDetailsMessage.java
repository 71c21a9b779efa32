/*
 * Builds a trade-details request of type "k" carrying a request id, the execution id and the data
 * flags. The flags are taken as a long here, while TradesMessage takes an int.
 */
package trades;

import messages.BaseMessage;
import messages.tags.FixTags;

public class TradeDetailsMessage extends BaseMessage {
	private final static String TYPE = "k";
	
	public TradeDetailsMessage() {
		super(TYPE);
	}

	public static BaseMessage createRequest(String executionId, long tradeDetailsFlags) {
		TradeDetailsMessage ret = new TradeDetailsMessage();

		ret.addRequestId();
		ret.add(FixTags.EXECUTION_ID.mkTag(executionId));
		ret.add(FixTags.DATA_FLAGS.mkTag(tradeDetailsFlags));
		
		return ret;
	}
}
