/*
 * Reads a confirmation request from a reply's id map, taking the request id, order id, warning id,
 * text and options. A reply is built with reply(option), which keeps the same request and order
 * ids but carries only the chosen option. toMessage then writes those ids and the non-null message
 * fields into an OrderSubmitMessage.
 */
package orders;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class ConfirmOrderRequest{
    private final String m_requestID;
    private final Long m_orderID;
    private final ConfirmOrderMessage m_message;



    public ConfirmOrderMessage message() {
        return m_message;
    }

    public Long orderID(){
        return m_orderID;
    }

    public String requestID(){
        return m_requestID;
    }

    public String getText(){
        return m_message.text();
    }

    public ConfirmOrderRequest(MessageProxy message){
        m_requestID = FixTags.REQUEST_ID.get(message.idMap());
        m_orderID = FixTags.ORDER_ID .get(message.idMap());
        String id = FixTags.WARNING_MESSAGE.get(message.idMap());
        String text = FixTags.TEXT.get(message.idMap());
        String options = FixTags.MESSAGE_OPTIONS.get(message.idMap());
        m_message = new ConfirmOrderMessage(id, text, options);
    }

     public ConfirmOrderRequest (String requestID, Long orderID, String  option){
        m_requestID = requestID;
        m_orderID = orderID;
        m_message = new ConfirmOrderMessage(option);
    }


    /**
     * Looks for "|s" anywhere in the option string, which must be non-null here.
     */
    public boolean hasSuppress(){
        return m_message.options().indexOf("|s") != -1;
    }

    /**
     * Options are separated by ";".
     */
    public ArString getOptions(){
        return StringUtils.stringSplit(m_message.options(), ";");
    }

    public ConfirmOrderRequest reply (String  option){
        return new ConfirmOrderRequest(m_requestID, m_orderID, option);
    }

    public void toMessage(OrderSubmitMessage message){
        message.add(FixTags.REQUEST_ID.mkTag(m_requestID));
        message.add(FixTags.ORDER_ID.mkTag(m_orderID));
        // Request and order ids are always written; the id, text and options only when a message
        // exists.
        if (m_message != null) {
            toMessage(message, m_message);
        }
    }


    /**
     * Each field is added only when S.isNotNull accepts it, so for a reply built from one option
     * only MESSAGE_OPTIONS can be added.
     */
    public static void toMessage(OrderSubmitMessage submitMsg, ConfirmOrderMessage confirmMsg){
        String msg = confirmMsg.id();
        if( S.isNotNull(msg)){
            submitMsg.add(FixTags.WARNING_MESSAGE.mkTag(msg));
        }

        String text = confirmMsg.text();
        if( S.isNotNull(text)){
            submitMsg.add(FixTags.TEXT.mkTag(text));
        }

        String options = confirmMsg.options();
        if( S.isNotNull(options)){
            submitMsg.add(FixTags.MESSAGE_OPTIONS.mkTag(options));
        }
    }
}
