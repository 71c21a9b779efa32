/*
 * Builds request type "E" asking for read-only access, with a request id and the given timeout.
 */
package login;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ReadOnlyAccessKeyMessage extends BaseMessage {
    public static final String TYPE = "E";
    /**
     * Values of the READ_ONLY_ACCESS_MANAGEMENT tag.
     */
    public static final int READ_WRITE_ACCESS_MODE = 2;
    public static final int READ_ONLY_ACCESS_MODE = 1;

    public ReadOnlyAccessKeyMessage(long timeout) {
        super(TYPE);
        add(FixTags.READ_ONLY_ACCESS_MANAGEMENT.mkTag(READ_ONLY_ACCESS_MODE));
        addRequestId();
        timeout(timeout);
    }
}
