/*
 * Holds one order's latest status message and keeps it current through a request sent via Control.
 * A record starts either from an order id alone or from a received message. subscribe registers a
 * processor whose callbacks merge each reply into m_message and notify the listener; unsubscribe
 * detaches the listener and sends a replacement request with no order id. m_requestId is shared by
 * every request: each new request first removes the command it names, and the callbacks clear it
 * once that command ends. The accessors read tags from m_message, which stays null until a message
 * is set, as messageNotNull reports.
 */
package orders;

import connect.Timeouts;

import control.Control;

import messages.tags.FixTag;
import messages.tags.FixTags;
import messages.tags.StringTag;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class OrderStatusRecord {
    /**
     * Cleared by unsubscribe; the callbacks notify only while it is set.
     */
    private IOrderStatusListener m_listener;
    /**
     * Id of the outstanding command from Control, or null when no command needs removing.
     */
    private String               m_requestId;
    private Long                 m_orderId;
    private OrderStatusMessage   m_message;
    /**
     * Generic attribute pairs flattened into "name=value;" text by the message constructor; null
     * for records built from an order id.
     */
    private String               m_additionalData;
    
    public Long orderId()                  { return m_orderId; }
    public String localOrderId()           { return FixTags.LOCAL_ORDER_ID.get(m_message);}
    public String parentOrderId()          { return FixTags.PARENT_ORDER_ID.get(m_message); }
    public String conidex()                { return FixTags.CONIDEX.get(m_message);}
    public String symbol()                 { return FixTags.SYMBOL.get(m_message);}
    public Character side()                { return FixTags.SIDE.get(m_message);}
    public String description1()           { return FixTags.CONTRACT_DESCRIPTION_1.get(m_message);}
    public String description2()           { return FixTags.CONTRACT_DESCRIPTION_2.get(m_message);}
    public String description3()           { return FixTags.CONTRACT_DESCRIPTION_3.get(m_message);}
    public String description4()           { return FixTags.CONTRACT_DESCRIPTION_4.get(m_message);}
    public String listingExchange()        { return FixTags.LISTING_EXCHANGE.get(m_message);}
    public Character optionAcct()          { return FixTags.OPTION_ACCT.get(m_message); }
    public String companyName()            { return FixTags.COMPANY_NAME.get(m_message);}
    public Integer size()                  { return FixTags.SIZE.get(m_message);}
    public Integer displaySize()           { return FixTags.DISPLAY_SIZE.get(m_message);}
    public String account()                { return FixTags.ACCOUNT.get(m_message);}
    public String orderType()              { return FixTags.ORDER_TYPE.get(m_message); }
    public String limitPrice()             { return FixTags.LIMIT_PRICE_STR.get(m_message);}
    public String stopPrice()              { return FixTags.STOP_PRICE_STR.get(m_message);}
    public Double offset()                 { return FixTags.OFFSET_AMOUNT.get(m_message); }
    public Double offsetPct()              { return FixTags.OFFSET_PCT.get(m_message); }
    public Double trailing()               { return FixTags.TRAILING_AMOUNT.get(m_message); }
    public String trailingUnit()           { return FixTags.TRAILING_AMOUNT_UNIT.get(m_message); }
    public Integer cumFill()               { return FixTags.CUM_FILL.get(m_message);}
    public String orderStatus()            { return FixTags.ORDER_STATUS.get(m_message);}
    public String tif()                    { return FixTags.TIF.get(m_message);}
    public String startTime()              { return FixTags.START_TIME.get(m_message);}
    public String endTime()                { return FixTags.END_TIME.get(m_message);}
    public String fgColor()                { return FixTags.FG_COLOR.get(m_message);}
    public String bgColor()                { return FixTags.BG_COLOR.get(m_message);}
    public Boolean isNotEditable()         { return FixTags.ORDER_NOT_EDITABLE.get(m_message);}
    public Boolean isOutsideRth()          { return FixTags.OUTSIDE_RTH.get(m_message);}
    public String secType()                { return FixTags.SEC_TYPE.get(m_message);}
    public String availChartPeriods()      { return FixTags.AVAILABLE_CHART_PERIODS.get(m_message);}
    public Boolean orderActive()           { return FixTags.ALERT_ACTIVE.get(m_message);}
    public String additionalData()         { return m_additionalData; }
    public boolean messageNotNull()        { return m_message != null; }
    public Double limitPriceOffset()       { return FixTags.LIMIT_PRICE_OFFSET.get(m_message);}
    public Character workingIndicator()    { return FixTags.WORKING_INDICATOR.get(m_message);}

    
    /**
     * Sums order size and cumulative fill, counting a missing value as zero. Size 100 and cumFill
     * 40 give 140; size null and cumFill 40 give 40.
     */
    public int getTotalSize() {
        int ret = 0;
        Integer size    = size();
        Integer cumFill = cumFill();
        
        if (size != null) {
            ret += size.intValue();
        }
        if (cumFill != null) {
            ret += cumFill.intValue();
        }
        
        return ret;
    }
    
    /**
     * Leaves m_message and m_additionalData null; status arrives once subscribe gets an accepted
     * reply.
     */
    public OrderStatusRecord(Long orderId)
    {
        m_orderId = orderId;
    }
    
    /**
     * m_orderId comes from the message's ORDER_ID tag rather than being passed in.
     */
    public OrderStatusRecord(OrderStatusMessage message)
    {
        m_message = message;
        m_orderId = FixTags.ORDER_ID.get(message);
        StringBuffer data = new StringBuffer();
        ArrayList tags = message.tags();
        int len = tags.size();
        for (int i = 0; i < len; i++) {
            FixTag tag = (FixTag)tags.get(i);
            FixTags.FixTagDescription description = tag.tagDescription();
            // Names and values are appended in tag order, so tags name "a", value "1", name "b",
            // value "2" yield "a=1;b=2;". A null name or value appends nothing, not even its
            // separator. Tags with both descriptions are cast to StringTag.
            if (description == FixTags.GENERIC_ATTRIBUTE_NAME) {
                StringTag strTag = (StringTag)tag;
                String name = strTag.value();
                if (name != null) {
                    data.append(name);
                    data.append('=');
                }
            } else if (description == FixTags.GENERIC_ATTRIBUTE_VALUE) {
                StringTag strTag = (StringTag)tag;
                String value = strTag.value();
                if (value != null) {
                    data.append(value);
                    data.append(';');
                }
            }
        }
        m_additionalData = data.toString();
    }
    
    public void subscribe(IOrderStatusListener listener)
    {
        subscribe(listener, true, Timeouts.NO_TIMEOUT);
    }
        
    /**
     * With stream false the request is one-off, and the callback clears m_requestId on reply.
     * timeout is passed through to Control unchanged.
     */
    public void subscribe(IOrderStatusListener listener, final boolean stream, long timeout)
    {
        // Set before the request goes out, so a reply arriving right away finds the listener.
        m_listener = listener;

        requestOrderStatus(m_orderId, stream, timeout, new IOrderStatusProcessor() {
            public void onOrderStatus(OrderStatusMessage message) {
                // A non-streaming request has completed, so the next request has no command to remove.
                if (!stream) {
                    m_requestId = null;
                }
                // Read once, so the null check and the calls below use the same reference even if
                // unsubscribe clears m_listener.
                IOrderStatusListener localListener = m_listener;
                if (localListener != null) {
                    if (S.extLogEnabled()) {
                        S.log(StringUtils.concatAll("requestOrderStatus.OK: ", message));
                    }
                    boolean isValidUpdate = false;
                    // Once a message is held, a snapshot replaces it outright.
                    if (m_message != null && message.isSnapshot()) {
                        isValidUpdate = true;
                    }
                    // A non-snapshot update is merged: every old tag whose description the new
                    // message lacks is copied into it, so fields not repeated keep their last
                    // values.
                    if (m_message != null && !message.isSnapshot()) {
                        isValidUpdate = true;
                        ArrayList oldTags = m_message.tags();
                        int len = oldTags.size();
                        for (int i = 0; i < len; i++) {
                            FixTag oldTag = (FixTag)oldTags.get(i);
                            FixTag newTag = message.get(oldTag.tagDescription());
                            if (newTag == null) {
                            	message.add(oldTag);
                            }
                        }
                    }
                    // With no earlier message, only a reply carrying a request id is accepted; any
                    // other reply is dropped without notifying.
                    if ((isValidUpdate) || (message.isFirst())) {
                    	// Stored before orderChanged, so the listener's accessor calls see the new
                    	// values.
                    	m_message = message;
                        localListener.orderChanged();
                    }
                }
            }

            public void fail(String reason)
            {
                // The failed command needs no removal on the next request.
                m_requestId = null; 
                IOrderStatusListener localListener = m_listener;
                if (localListener != null) {
                    S.err("requestOrderStatus.fail: " + reason);
                    localListener.fail(reason);
                }
            }
            
            public void failOnTimeout() {
            	m_requestId = null; 
                IOrderStatusListener localListener = m_listener;
                if (localListener != null)
                    localListener.failOnTimeout();
            }
        });
    }
    
    private void requestOrderStatus(Long orderId, boolean stream, long timeout, IOrderStatusProcessor processor)
    {
        // Drops the command named by m_requestId before issuing the next request, then remembers
        // only the new id.
        Control.instance().removeCommand(m_requestId);
        m_requestId = Control.instance().requestOrderStatus(orderId, stream, timeout, processor);
    }
    
    /**
     * Clears the listener first, so later replies to the old subscription notify no one. It then
     * replaces that subscription's command with a streaming request for a null order id.
     */
    public void unsubscribe() {
        m_listener = null;
        requestOrderStatus(null, true, Timeouts.NO_TIMEOUT, new IOrderStatusProcessor() {
            public void onOrderStatus(OrderStatusMessage message) {
                m_requestId = null;
                if (S.extLogEnabled()) {
                    S.log(StringUtils.concatAll("requestOrderStatus.unsubscribe.OK: ", message));
                }
            }

            public void fail(String reason)
            {
                m_requestId = null;
                // Logs only when S.isNotNull accepts the reason.
                if (S.isNotNull(reason)) {
                    S.err("requestOrderStatus.unsubscribe.fail: " + reason);
                }
            }
            
            public void failOnTimeout() {
                m_requestId = null;
                if (S.extLogEnabled()) {
                    S.log("Fail on timeout on unsubscribe");
                }
            }
        });
    }
}
