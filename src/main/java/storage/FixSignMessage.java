/*
 * Builds the bulk sign request message of type "N" and turns its reply into responses.
 */
package storage;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

public class FixSignMessage extends BaseMessage {

    public static final String TYPE = "N";

    /**
     * A reply is split at the payload and text tags, giving one tag map per response.
     */
    private static final int[] SPLIT_MARKERS = new int[] {
            FixTags.STORAGE_SIGN_PAYLOAD.fixId(),
            FixTags.TEXT.fixId()
    };

    private FixSignMessage() {
        super(TYPE);
    }

    /**
     * Each SignRequest's payload is written as its own payload tag through the overridden
     * addExtra, and a request id is added to the message.
     */
    public static FixSignMessage createBulkRequest(final ArrayList signRequests) {
        FixSignMessage ret = new FixSignMessage() {
            @Override
            public void addExtra(StringBuffer buf) {
                SignRequest.saveToStream(signRequests, buf);
            }
        };

        ret.addRequestId();

        return ret;
    }

    public static ArrayList parseBulkResponse(MessageProxy message) {
        ArrayList result = new ArrayList();

        // Each map becomes one SignResponse in reply order, so a success and an error each yield
        // one entry.
        ArrayList list = FixParsingHelper.splitByMarkersMap(SPLIT_MARKERS, message.message());

        int len = list.size();
        for (int i = 0; i < len; i++) {
            result.add(new SignResponse((MapIntToString)list.get(i)));
        }

        return result;
    }
}
