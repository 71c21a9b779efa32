/*
 * Builds account data requests of message type n, each carrying an account and a one-character
 * data kind such as IAccountDataType.BALANCES.
 */
package account;

import messages.BaseMessage;
import messages.tags.FixTags;

public class AccountDataMessage extends BaseMessage {
    public static final String TYPE = "n";

    public AccountDataMessage() {
        super(TYPE);
    }


    public static AccountDataMessage createRequest(final String account, final char type) {
        AccountDataMessage ret = new AccountDataMessage() {
            // The two tags are written into the given buffer from the captured arguments rather
            // than held as tag objects.
            public void addExtra(StringBuffer buf) {
                FixTags.ACCOUNT.toStream(buf, account );
                FixTags.SUBMSG_TYPE.toStream(buf, type );
            }
        };
        ret.addRequestId();
        return ret;
    }

}
