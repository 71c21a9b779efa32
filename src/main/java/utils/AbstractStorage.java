/*
 * Keeps a table of order records that is rebuilt from snapshot messages and patched by
 * single-order update messages, then tells a listener which order ids changed. updateOrders is the
 * entry point: it decides whether a message is a snapshot, sends it to processSnapshot or
 * processNoSnapShot, and calls ordersChanged with the collected ids. Updates go through
 * removeOrUpdate, which either drops a record or merges the new message over the stored one via
 * onOrderChanged. Subclasses supply createDataRecord and checkHaltedIfNeeded, and may override the
 * key, the snapshot rule and the required-field list.
 */
package utils;

import java.util.Hashtable;

import messages.BaseMessage;
import messages.tags.FixTag;
import messages.tags.FixTags;

import orders.IOrdersListener;
import orders.OrdersReplyMessage;

public abstract class AbstractStorage {

    
    /**
     * While this is null, updateOrders drops every incoming message, so records are neither built
     * nor changed.
     */
    private IOrdersListener m_listener;
    
    /**
     * Null until the first snapshot, or until onOrderChanged creates it; holds BaseDataRecord
     * values keyed by order id.
     */
    protected Hashtable m_orders;
    
    
    protected IOrdersListener listener() {
        return m_listener;
    }
    

    public Object messageKey( BaseMessage message ) {
        return FixTags.ORDER_ID.get( message );
    }
    

    /**
     * When overridden to return true, the first message that arrives while m_orders is still null
     * is treated as a snapshot even if it is not flagged as first.
     */
    protected boolean firstIncomingMessageIsSnapshot() {
        return false;
    }
    
    
    protected void listener(IOrdersListener listener) {
        m_listener = listener;
    }

    protected void updateOrders( OrdersReplyMessage message ) {
        
        // Reads the field once so the null check and the final ordersChanged call use the same
        // listener.
        final IOrdersListener listener = m_listener;
        if( listener == null  ) {
            return;
        }
        
        ArrayList orders = message.orders();
        final int len = orders.size();
        ArrayList ids = new ArrayList();
        
        // For example, a message with isFirst() false arriving with m_orders null is a snapshot
        // only if the subclass returns true from firstIncomingMessageIsSnapshot; otherwise it goes
        // down the update path.
        boolean snapshot = message.isFirst() || (firstIncomingMessageIsSnapshot() && m_orders == null);
        
        if( snapshot ) {
            
            // A snapshot discards all earlier records, so orders absent from it disappear.
            m_orders = new Hashtable();
                        
            processSnapshot(orders, len, ids);
        }
        else  {
            
            processNoSnapShot(orders, ids);
        }
        
        
        // Only reached as null when an update arrived before any snapshot; the listener is then
        // not notified.
        if( m_orders == null ) {
            
            return;
        }
       
        listener.ordersChanged(ids, snapshot);
    }


    protected void processNoSnapShot(ArrayList orders, ArrayList updateIds) {
        
        final int len = orders.size();
        
        // An update message must carry exactly one order; with zero or several, nothing is applied
        // and ids stays empty, yet updateOrders still calls ordersChanged with the empty list once
        // a snapshot exists.
        if( len == 1 ) {
            
            if( m_orders == null ) {

                S.log("Orders update skipped, snapshot is not recieved yet", true);
            }
            else {                
                
                BaseMessage change = (BaseMessage)orders.get(0);
                
                removeOrUpdate(updateIds, change);
            }
        }
        else {
            
            S.err(" For NOT snapshot received more than one update [" + orders + "]");
        }
    }


    protected void removeOrUpdate(ArrayList ids, BaseMessage change ) {
        
        removeOrUpdate( ids, change, true );
    }

    /**
     * errWhenNotFound controls only whether required fields are checked when the order is not yet
     * stored; the record is added either way.
     */
    protected void removeOrUpdate(ArrayList ids, BaseMessage change, boolean errWhenNotFound) {
        
        if (isRemove(change)) {
            
            Object orderId = messageKey(change);
            
            onOrdersRemoved(orderId);
            
            ids.add( orderId );
            
        } else {
            
            Object orderId = onOrderChanged(change, errWhenNotFound);
            
            ids.add(orderId);
            
            checkHaltedIfNeeded(orderId);
        }
    }
    
    
    /**
     * A change counts as a removal when it carries exactly one tag, or exactly one non-null tag.
     * E.g. tags [id, null] gives count 1 and a removal; [id, price] gives 2 and an update; an
     * empty list gives 0 and an update.
     */
    private boolean isRemove(BaseMessage change) {
        
        boolean result = true;
        
        ArrayList tags = change.tags();
        
        int notNullCount = 0;
        
        if( tags.size() != 1 ) {
            
            for( int i = 0; i < tags.size(); i++ ) {
                
                FixTag tag = (FixTag)tags.get(i);
                
                if( tag != null ) {
                    
                    notNullCount++;
                }
                
                // Stops counting once a second non-null tag is seen, since the result is already
                // decided.
                if( notNullCount > 1 ) {
                    
                    break;
                }
            }
            
            if( notNullCount != 1 ) {
                
                result = false;
            }
        }
        
        return result;
    }

    /**
     * Keys come from the record's key(), while updates look records up with messageKey(); both
     * default to ORDER_ID, and overriding one without the other would make updates miss snapshot
     * records.
     */
    protected void processSnapshot(ArrayList orders, int len, ArrayList ids ) {
        
        for(int i = 0; i < len; i++) {
            
            BaseMessage order = (BaseMessage)orders.get(i);
            
            BaseDataRecord dataRecord = createDataRecord(order);
            
            Object orderId = dataRecord.key();
            
            m_orders.put(orderId, dataRecord);
            
            ids.add(orderId);
        }
        
        // A null id asks the subclass to check the whole set rather than one order.
        checkHaltedIfNeeded(null);
    }
    

    protected void onOrdersRemoved(Object orderId) {
            
        m_orders.remove(orderId);
    }


    /**
     * @return id of changed order
     */
    private Object onOrderChanged(BaseMessage newOrder, boolean errWhenNotFound) {

        if( m_orders == null ) {
            m_orders = new Hashtable();
        }
        
        Object orderId = messageKey( newOrder );

        BaseDataRecord oldRec = (BaseDataRecord) m_orders.get(orderId);
        
        BaseDataRecord newRec = createDataRecord(newOrder);
        
        // Every tag of the stored order whose new value tests as empty is copied into the incoming
        // message, so a partial update keeps the old fields; newRec was already built from that
        // message before the copy.
        if( oldRec != null) {
            
            ArrayList oldTags = oldRec.tags();
            
            int len = oldTags.size();
            
            for(int i = 0; i < len; i++) {
                
                FixTag oldTag = (FixTag)oldTags.get(i);
                
                FixTags.FixTagDescription description = oldTag.tagDescription();
                
                FixTag newValue = newOrder.get(description);
                
                if (isNull(newValue) ) {
                    newOrder.add( oldTag );
                }
            }

            // Lets the subclass carry its own state from the old record into the new one.
            newRec.migrateData(oldRec);
        }

        else if (errWhenNotFound) {
            
            // Only orders never seen before are checked; the first missing required tag is
            // reported, the loop stops, and the incomplete record is still stored below.
            ArrayList requiredFields = getRequiredFields();

            if (requiredFields != null) {

                int len = requiredFields.size();

                for(int i = 0; i < len; i++) {

                    FixTags.FixTagDescription tagDescription = (FixTags.FixTagDescription)requiredFields.get(i);

                    FixTag fixTag = newOrder.get(tagDescription);
                    
                    if ( fixTag == null ) {
                    
                        S.err("Got update with incomplete order data (orderId=" + orderId + "): missed required tag " + tagDescription + ", order message: " + newOrder );
                        
                        break;
                    }
                }
            }
        }
        
        m_orders.put(orderId, newRec);
        
        return orderId;
    }
    
    
    protected abstract void checkHaltedIfNeeded(Object orderId);


    protected abstract BaseDataRecord createDataRecord(BaseMessage data);


    /**
     * Returning null turns off the required-field check in onOrderChanged.
     */
    protected ArrayList getRequiredFields() {

        return null;
    }

    
    /**
     * Null is empty; Double, Integer, Long and String values are tested with S.isNull; a Character
     * is empty only when it is '\0'; any other non-null object is not empty.
     */
    private static boolean isNull( Object value ) {
        
        boolean result = true;
        
        if( value instanceof Double ) {
            
            result = S.isNull((((Double)value).doubleValue()));
        }
        else if( value instanceof Integer ) {
            
            result = S.isNull(((Integer)value).intValue());
        }
        else if( value instanceof Long ) {
            
            result = S.isNull(((Long)value).longValue());
        }
        
        else if( value instanceof Character ) {
            
            result = (((Character)value).charValue() == 0 ? true : false );
        }
        else if( value instanceof String ) {
            
            result = S.isNull( (String)value );
        }
        else if( value != null ) {
            
            result = false;
        }
        return result;
    }
    

    /**
     * Returns null before any data has arrived or when the id is unknown.
     */
    public BaseDataRecord getOrderData(Object orderId) {
        
        return ( m_orders == null ? null : (BaseDataRecord)m_orders.get(orderId) );
    }
    
}
