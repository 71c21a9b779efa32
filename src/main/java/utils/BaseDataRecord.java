/*
 * Wraps one order message as a record with its order id and an optional numeric order time, both
 * read from the message at construction. AbstractStorage stores these records keyed by key() and,
 * when an order changes, builds a new record and calls migrateData with the previous one.
 */
package utils;

import messages.BaseMessage;
import messages.tags.FixTags;

public abstract class BaseDataRecord {
    
    final protected BaseMessage m_data;
    
    final private Long m_dataId;
    
    private Long m_dataTime;


    protected BaseMessage order() {

        return m_data;
    }


    public Long orderId() {

        return m_dataId;
    }


    public ArrayList tags() {

        return m_data.tags();
    }


    public Long dataTimeLng() {

        return m_dataTime;
    }


    public Object key() {

        return orderId();
    }


    protected void orderTimeLng(Long orderTime) {

        m_dataTime = orderTime;
    }


    public BaseDataRecord(BaseMessage data) {

        this(data, null);
    }


    public BaseDataRecord(BaseMessage order, Long dataId) {

        m_data = order;
        
        // The id comes from the message's ORDER_ID tag; the dataId argument is used only when
        // there is no message.
        m_dataId = (m_data != null ? FixTags.ORDER_ID.get(m_data) : dataId);

        String orderTime = (m_data != null ? FixTags.ORDER_TIME.get(m_data) : null);

        // The time is parsed only when the ORDER_TIME text is non-empty and contains no '-'; e.g.
        // "12345" gives 12345 while any text with a dash gives null.
        m_dataTime = (S.isNotNull(orderTime) && orderTime.indexOf('-') == -1 ? stringToLong(orderTime) : null);
    }


    /**
     * Returns null for empty or non-numeric text, reporting the bad text through S.err instead of
     * throwing.
     */
    public static Long stringToLong(String longStr) {

        Long result = null;

        try{

            if(S.isNotNull(longStr))
                result = new Long(Long.parseLong(longStr));
        }
        catch(NumberFormatException e){

            S.err("Unable to convert string to long: " + longStr);
        }

        return result;
    }


    public String toString() {

        return "BaseDataRecord[" + m_data + "]";
    }

    /**
     * Called by AbstractStorage when an update replaces this type's older record, so subclass
     * state can be carried over.
     */
    protected abstract void migrateData(BaseDataRecord oldRecord);
   
}
