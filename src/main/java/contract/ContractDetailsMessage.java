/*
 * Builds the request for a contract's details: a message of type "g" holding a request id and the
 * conidEx key.
 */
package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ContractDetailsMessage extends BaseMessage {

    public static final String TYPE = "g";

    public ContractDetailsMessage() {
        super( TYPE);
    }

    public static ContractDetailsMessage createClientRequest( String conidEx) {
        ContractDetailsMessage ret = new ContractDetailsMessage();
        // The request id is added before the conid tag.
        ret.addRequestId();
        ret.add( FixTags.CONIDEX.mkTag(conidEx));
        return ret;
    }

}
