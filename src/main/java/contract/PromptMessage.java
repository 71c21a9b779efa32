/*
 * Carries a prompt of message type "R" in both directions. The MessageProxy constructor reads the
 * request id, text, options and message id from an incoming message. The two-string constructor
 * builds the answer, which returns the request id with the chosen selection in the options tag.
 * Options form a ';'-separated list, split by getOptionsAr.
 */
package contract;

import messages.BaseMessage;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.StringUtils;

public class PromptMessage extends BaseMessage {
    public static final String TYPE = "R";
    
    private String m_requestID;
    private String m_text;
    private String m_options;
    private String m_messageId;
    
    public String requestID() {
		return m_requestID;
	}

	public String text() {
        return m_text;
    }
    
    public String options() {
        return m_options;
    }

    public String messageId() {
		return m_messageId;
	}

	public PromptMessage(MessageProxy message) {
       super(PromptMessage.TYPE);
       MapIntToString map = message.idMap();
       m_requestID = FixTags.REQUEST_ID.get(map);
       m_text = FixTags.TEXT.fromStream(map);
       m_options = FixTags.MESSAGE_OPTIONS.get(map);
       m_messageId = FixTags.WARNING_MESSAGE.fromStream(map);
    }
    
    public PromptMessage(String requestID, String selection) {
        super(PromptMessage.TYPE);
        add(FixTags.REQUEST_ID.fromString(requestID));
        add(FixTags.MESSAGE_OPTIONS.fromString(selection));
    }
    
    public ArString getOptionsAr() {
        return StringUtils.stringSplit(m_options, ";");
    }

    /**
     * True when the raw options string contains "|s" anywhere, not only as a whole option.
     */
    public boolean hasSuppress() {
        return m_options.indexOf("|s") != -1;
    }

    @Override public String toString() {
        return "PromptRequest [requestID=" + m_requestID + ", text=" + m_text + ", options=" + m_options + ", messageId="
                + m_messageId + "]";
    }
}
