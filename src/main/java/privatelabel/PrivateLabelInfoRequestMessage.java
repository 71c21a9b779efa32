package privatelabel;

import links.LinksRequestMessage;

import messages.BaseMessage;
import messages.tags.FixTags;

/**
 * Asks for the private label's links and phone numbers; shaped like the links request.
 */
public class PrivateLabelInfoRequestMessage extends BaseMessage {
	public static final String TYPE = LinksRequestMessage.TYPE;
	public static final String PRIVATE_LABEL = "PrivateLabel";

	/**
	 * Private, so requests are built only through createRequest.
	 */
	private PrivateLabelInfoRequestMessage() {
		super( TYPE);
	}

	/**
	 * PRIVATE_LABEL goes in the URL_TYPE tag. Each request gets its own request id.
	 */
	public static PrivateLabelInfoRequestMessage createRequest() {
		PrivateLabelInfoRequestMessage ret = new PrivateLabelInfoRequestMessage();
		ret.addRequestId();
		ret.add( FixTags.URL_TYPE.mkTag( PRIVATE_LABEL));
		return ret;
	}
}
