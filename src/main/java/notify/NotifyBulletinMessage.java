/*
 * Represents one bulletin notification with title, type, text, exchanges, server id and receipt
 * time. One constructor parses an incoming message and stamps the receipt time from the local
 * clock. The other rebuilds an instance from a string written by encode, using an
 * AbstractConfigMap keyed by small integer constants. It also classifies the bulletin
 * (exchange-specific, resolution, popup) and builds and sends an acknowledgement carrying the
 * server id.
 */
package notify;

import chart.DateFormatter;

import control.Control;

import java.util.Date;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import persistent.AbstractConfigMap;
import persistent.IEncodable;

import utils.S;
import utils.StringUtils;

public class NotifyBulletinMessage implements IEncodable {

    public static final String BULLETINS_LIST_SEPARATOR = StringUtils.concatAll(
                                AbstractConfigMap.FIELD_SEPARATOR, 
                                AbstractConfigMap.FIELD_SEPARATOR);

    private static String POPUP_TEXT = "POPUP_TEXT";
    private static String POPUP_HTML = "POPUP_HTML";

	/**
	 * A message of the notify type with no extra fields of its own. The anonymous subclass in
	 * createBulletinAcckedMessage adds the sub-message type and the server id.
	 */
	public static class NotifyBulletinAckedMessage extends BaseMessage {
		public NotifyBulletinAckedMessage() {
			super(NotifyMessage.TYPE);
		}
	}
	
	
	/**
	 * Integer keys of the encoded AbstractConfigMap. Changing them would stop strings encoded
	 * earlier from decoding into the same fields.
	 */
	private static final Integer TITLE = new Integer(1);
	private static final Integer TYPE = new Integer(2);
	private static final Integer TEXT = new Integer(3);
	private static final Integer EXCHANGES = new Integer(4);
	private static final Integer SERVER_ID = new Integer(5);
	private static final Integer RECEIPT_DATE = new Integer(6);
	private static final String EXCHANGE_ALL = "ALL";
	private static final String RESOLUTION = "RESOLUTION";
	
    
	/**
	 * Set by the string constructor or lazily by encode, then reused: each encode clears and
	 * refills it.
	 */
	private AbstractConfigMap m_data;
	
	private final String m_title;
    private final String m_type;
    private final String m_text;
    private final String m_exchanges;
    private final Integer m_serverId; 
    private final Long m_receiptDate;
    
    public String title() {
        return m_title;
    }

    public String type() {
        return m_type;
    }
    
    public String text() {
        return m_text;
    }
    
    public String exchanges() {
        return m_exchanges;
    }

    public Integer serverId() {
        return m_serverId;
    }
    
    public Long receiptDate() {
        return m_receiptDate;
    }
    
    /**
     * False when the id is null or when S.isNull treats the int value as unset.
     */
    public boolean hasValidMsgId() {
		return m_serverId != null  && !S.isNull(m_serverId.intValue());
	}
    
    /**
     * A server id that is missing or does not parse is logged and left null rather than failing
     * construction. The receipt date is the local clock at parse time, not a tag value.
     */
    public NotifyBulletinMessage(MessageProxy msg) {
        MapIntToString map = msg.idMap();
        m_title = FixTags.MESSAGE_TITLE.fromStream(map);
        m_type = FixTags.INFO_TYPE.fromStream(map);
        m_text = FixTags.TEXT.fromStream(map);
        m_exchanges = FixTags.EXCHANGE.fromStream(map);
        Integer serverId = null;
        String strId = FixTags.SERVER_ID.fromStream(map); 
        
        try {
            int id = Integer.parseInt(strId);
            serverId = new Integer(id);
        } catch (Exception e) {
            S.err("Bulletin server ID has wrong type, value='" + strId  + "'");
        }
        m_serverId = serverId;
        m_receiptDate = new Long(System.currentTimeMillis());
    }
    
    /**
     * Expects the format written by encode. A server id or receipt date that does not parse is
     * logged, and that field stays null.
     */
    public NotifyBulletinMessage(String data) {
        m_data = new AbstractConfigMap(data);
        m_title = m_data.getStr(TITLE);
        m_type = m_data.getStr(TYPE);
        m_text = m_data.getStr(TEXT);
        m_exchanges = m_data.getStr(EXCHANGES);
        Integer serverId = null;
        try {
            serverId = new Integer(m_data.getInt(SERVER_ID));
        } catch (NumberFormatException e) {
            S.err("Bulletin server ID has wrong type, value='" +  m_data.getStr(SERVER_ID) + "'", e);
         }
        m_serverId = serverId;
        Long receiptDate = null;
        try {
            receiptDate = new Long(m_data.getLong(RECEIPT_DATE.intValue()));
         } catch (NumberFormatException e) {
            S.err("Bulletin Receipt Date has wrong type, value='" +  m_data.getStr(RECEIPT_DATE) + "'", e);
         }
        m_receiptDate = receiptDate;
    }
    
    /**
     * True when exchanges is set and is not "ALL", ignoring case and surrounding spaces. For
     * example, " all " gives false and "XYZ" gives true.
     */
    public boolean isExchangeSpecific() {
        return !S.isNull(m_exchanges) && !EXCHANGE_ALL.equalsIgnoreCase(m_exchanges.trim());
    }

    /**
     * Also requires the text to contain RESOLUTION in any letter case. For example, "Trade
     * resolution pending" on a specific exchange gives true.
     */
    public boolean isFinalExchangeSpecific() {
        return isExchangeSpecific() 
               && S.isNotNull(m_text) && m_text.toUpperCase().indexOf(RESOLUTION) >= 0;
    }   
    
    /**
     * True only for the two popup type strings.
     */
    public boolean isPopup() {
    	return S.equals(m_type, POPUP_TEXT) || S.equals(m_type, POPUP_HTML); 
    }
    
    /**
     * Sends the acknowledgement through the shared Control instance with no completion command.
     */
    public static void sendBulletinAckedMessage(final NotifyBulletinMessage msg) {
    	Control.instance().sendMessage(createBulletinAcckedMessage(msg), null);
    }	

    private static NotifyBulletinAckedMessage createBulletinAcckedMessage(final NotifyBulletinMessage msg) {
		NotifyBulletinAckedMessage ackedMsg = new NotifyBulletinAckedMessage() {
    		@Override
    		protected void addExtra(StringBuffer buffer) {
    			FixTags.SUBMSG_TYPE.toStream(buffer,	NotifyMessage.BULLETINS_SUB_MSG_TYPE);
    			FixTags.SERVER_ID.toStream(buffer, String.valueOf(msg.serverId()));
    		}
    	};
    	// Attaches a request id before the message is returned for sending.
    	ackedMsg.addRequestId();
    	return ackedMsg;
    }
	
    // implementation of the IEncodable interface
    
    @Override
    public String encode() {
        // Clearing first drops the keys of the last decode or encode, so fields that are now null
        // are absent from the output instead of stale.
        if (m_data == null) {
            m_data = new AbstractConfigMap(null);
        } else {
            m_data.clear();
        }
        
        if (S.isNotNull(m_title)) {
            m_data.put(TITLE, m_title);
        }
        if (S.isNotNull(m_type)) {
            m_data.put(TYPE, m_type);
        }
        if (S.isNotNull(m_text)) {
            m_data.put(TEXT, m_text);
        }
        if (S.isNotNull(m_exchanges)) {
            m_data.put(EXCHANGES, m_exchanges);
        }
        // The id and the date are stored as objects; the string constructor reads them back with
        // getInt and getLong.
        if (m_serverId != null) {
            m_data.put(SERVER_ID, m_serverId);
        }
        if (m_receiptDate != null) {
            m_data.put(RECEIPT_DATE, m_receiptDate);
        }
        return m_data.encode();
    }

    @Override
    public String toString() {
        // Leaves out each null or unset field. The receipt date is shown as year-month-day only.
        return
            new StringBuilder().append("Bulletin [").append(
            (m_serverId != null ? ("id=" + m_serverId + ";")              : "")).append(                    
            (S.isNotNull(m_title)     ? ("title=" + m_title + ";")     : "")).append(
            (S.isNotNull(m_type)      ? ("type=" + m_type + ";")         : "")).append(
            (S.isNotNull(m_text)      ? ("text=" + m_text + ";")         : "")).append(
            (S.isNotNull(m_exchanges) ? ("exchanges=" + m_exchanges + ";") : "")).append(
            (m_receiptDate != null ? ("receipt date=" + 
                DateFormatter.FORMAT_YEAR_MONTH_DAY.format(new Date(m_receiptDate.longValue())) + ";") : "")).append(
            "]").toString();
    }
}
