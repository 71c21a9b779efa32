/*
 * Builds outgoing mass-contract requests of message type "h": an anonymous subclass appends the
 * identifier's tags through addExtra, and a request id is attached before the message is returned.
 */
package contract;

import messages.BaseMessage;

public class MassContractMessage extends BaseMessage {
    public static final String TYPE = "h";

    public MassContractMessage() {
        super(TYPE);
    }

    public static BaseMessage createClientRequest(final MassContractIdentifier massId) {
        MassContractMessage ret = new MassContractMessage() {
            @Override public void addExtra(StringBuffer buf) {
                massId.saveToStream(buf);
            }
        };
        ret.addRequestId();
        return ret;
    }
}
