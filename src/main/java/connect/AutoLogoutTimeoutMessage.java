/*
 * Builds a type "U" message carrying the auto-logout timeout in seconds and a request id; create
 * is the only way in, since the constructor is private.
 */
package connect;

import messages.BaseMessage;
import messages.tags.FixTags;

public class AutoLogoutTimeoutMessage extends BaseMessage {
    private static final String TYPE = "U";

    private AutoLogoutTimeoutMessage() {
        super(TYPE);
    }

    public static AutoLogoutTimeoutMessage create(int timeoutInSeconds) {
        AutoLogoutTimeoutMessage msg = new AutoLogoutTimeoutMessage();
        msg.add(FixTags.AUTO_LOGOUT_TIMEOUT.mkTag(timeoutInSeconds));
        msg.addRequestId();
        return msg;
    }
}
