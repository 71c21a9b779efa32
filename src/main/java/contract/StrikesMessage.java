/*
 * Builds the outgoing request message of type "f" that asks for the strikes of one contract.
 */
package contract;

import messages.BaseMessage;
import messages.tags.FixTags;

public class StrikesMessage extends BaseMessage {
    public static final String TYPE = "f";

    public StrikesMessage() {
        super(TYPE);
    }

    /**
     * Adds the tags in this order: a request id, the conidEx, the contract month, and the security
     * type as its toString() text; a null type throws at that call.
     */
    public static StrikesMessage createRequest(String conidEx, SecType type, String contractMonth) {
        StrikesMessage ret = new StrikesMessage();
        ret.addRequestId();
        ret.add(FixTags.CONIDEX.mkTag(conidEx));
        ret.add(FixTags.MONTHS.mkTag(contractMonth));
        ret.add(FixTags.SEC_TYPE.mkTag(type.toString()));
        return ret;
    }
}
