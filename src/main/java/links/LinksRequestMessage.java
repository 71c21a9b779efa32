/*
 * Builds a type B message asking for links; createRequest adds a request id and then the URL_TYPE
 * tag carrying the caller's request type.
 */
package links;

import messages.BaseMessage;
import messages.tags.FixTags;

public class LinksRequestMessage extends BaseMessage {
	public static final String TYPE = "B";
	public static final String ABOUT = "about";
	public static final String RESEARCH = "Research";
	
	/**
	 * Private, so every instance comes from createRequest and always carries a request id.
	 */
	private LinksRequestMessage() {
		super( TYPE);
	}
	
	public static LinksRequestMessage createRequest( String requestType) {
		LinksRequestMessage ret = new LinksRequestMessage();
		ret.addRequestId();
		ret.add( FixTags.URL_TYPE.mkTag( requestType));
		return ret;
	}
}
