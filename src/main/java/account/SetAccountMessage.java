/*
 * Builds a type b request that selects an account, tagged with a fresh request id and the account
 * value.
 */
package account;

import messages.BaseMessage;
import messages.tags.FixTags;

public class SetAccountMessage extends BaseMessage {
    private static final String TYPE = "b";

    public SetAccountMessage() {
        super(TYPE);
    }

    public static BaseMessage createMessage( String account ) {
        SetAccountMessage ret = new SetAccountMessage();
        ret.addRequestId();
        ret.add( FixTags.ACCOUNT.mkTag( account ) );
        return ret;
    }
}
