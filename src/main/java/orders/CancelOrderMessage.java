/*
 * Builds cancel request messages of type "s" and reads the reply to one, with text and failure
 * list available through getters.
 */
package orders;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

public class CancelOrderMessage extends BaseMessage{
     private static final String TYPE = "s";

     public String text(){
        return FixTags.TEXT.get(this);
     }
     public String failureList(){
        return FixTags.FAILURE_LIST.get(this);
     }

     public CancelOrderMessage(){
		super(TYPE);
	}

    /**
     * Copies the request id, order id, text and failure list from the reply's id map into a new
     * message of the same type.
     */
    public CancelOrderMessage(MessageProxy message) {
        this();

		MapIntToString map = message.idMap();
        add(FixTags.REQUEST_ID.mkTag(FixTags.REQUEST_ID.fromStream(map)));
        add(FixTags.ORDER_ID.mkTag(FixTags.ORDER_ID.fromStream(map)));
        add(FixTags.TEXT.mkTag(FixTags.TEXT.fromStream(map)));
        add(FixTags.FAILURE_LIST.mkTag(FixTags.FAILURE_LIST.fromStream(map)));
    }


    /**
     * Adds the order id and conid only when they are non-null, while the account and a request id
     * are always added.
     */
    public static CancelOrderMessage createRequest(String account, Long orderId, Integer conid){
        CancelOrderMessage ret = new CancelOrderMessage();
        ret.addRequestId();
        if (orderId != null) {
            ret.add(FixTags.ORDER_ID.mkTag(orderId));
        }
        if (conid != null) {
            ret.add(FixTags.CONID.mkTag(conid));
        }
        ret.add(FixTags.ACCOUNT.mkTag(account));
        return ret;
    }
    /**
     * Unlike createRequest, always sends order id -1 along with the given conid and the account.
     */
    public static CancelOrderMessage createClxAllRequest(String account, int conid){
        CancelOrderMessage ret = new CancelOrderMessage();
        ret.addRequestId();
        ret.add(FixTags.ORDER_ID.mkTag(-1L));
        ret.add(FixTags.CONID.mkTag(conid));
        ret.add(FixTags.ACCOUNT.mkTag(account));
        return ret;
    }
}
