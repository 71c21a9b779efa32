/*
 * Builds a type "G" message carrying the unresolved host list as text, a hot-backup base host name
 * and a generated request id. Through IDoNotNeedLoginMessage it is marked as not needing the
 * connection login logic.
 */
package connect;

import messages.BaseMessage;
import messages.tags.FixTags;

public class HotBackupPingMessage extends BaseMessage implements IDoNotNeedLoginMessage {

    public static final String TYPE = "G";

    private HotBackupPingMessage() {
        super(TYPE);
    }
    
    public static HotBackupPingMessage createHotBackupPingMessage(String unresolvedHosts, String baseHost) {
        HotBackupPingMessage msg = new HotBackupPingMessage (); 
        msg.add (FixTags.TEXT.mkTag(unresolvedHosts));
        msg.add (FixTags.HB_HOST_BASENAME.mkTag(baseHost));
        msg.addRequestId();
        return msg;
    }
}
