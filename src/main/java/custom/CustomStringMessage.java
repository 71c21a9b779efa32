/*
 * Builds outgoing custom string requests of message type "S" and parses the server's reply. A
 * request carries a request id plus one key tag per string, and no values are sent. The reply is
 * split into groups at each IS_OK tag. Each group becomes one CustomString holding either its
 * value or an error text.
 */
package custom;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

/**
 * Custom string API message.
 */
public class CustomStringMessage extends BaseMessage {
    private static final String TYPE = "S";

    public CustomStringMessage() {
        super(TYPE);
    }

    public static BaseMessage createClientRequest(ArrayList strings) {
        CustomStringMessage msg = new CustomStringMessage();
        msg.addRequestId();
        int size = strings.size();
        for (int i = 0; i < size; i++) {
            CustomString string = (CustomString) strings.get(i);
            addCustomString(msg, string);
        }
        return msg;
    }

    public static BaseMessage createClientRequest(CustomString string) {
        CustomStringMessage msg = new CustomStringMessage();
        msg.addRequestId();
        addCustomString(msg, string);
        return msg;
    }

    protected static void addCustomString(CustomStringMessage msg, CustomString string) {
        // Only the key is written, so any value or error already set on the CustomString is not
        // sent.
        msg.add(FixTags.CUSTOM_STRING_KEY.mkTag(string.key()));
    }

    public static ArrayList parse(MessageProxy message) {
        ArrayList ret = new ArrayList();
        //split by markers
        ArrayList list = FixParsingHelper.splitByMarkersMap(FixTags.IS_OK.fixId(), message.message());
        int num = list.size();
        for (int i = 0; i < num; i++) {
            MapIntToString map = (MapIntToString) list.elementAt(i);

            String key = map.getStr(FixTags.CUSTOM_STRING_KEY.fixId());

            // Any IS_OK value other than 1 is treated as a failure, so the group's TEXT tag
            // becomes the error.
            boolean isOk = map.getInt(FixTags.IS_OK.fixId()) == 1;
            if (isOk) {
                String value = map.getStr(FixTags.CUSTOM_STRING_VALUE.fixId());
                ret.add(new CustomString(key, value));
            } else {
                String text = map.getStr(FixTags.TEXT.fixId());
                CustomString customString = new CustomString(key);
                customString.error(text);
                ret.add(customString);
            }
        }
        return ret;
    }
}
