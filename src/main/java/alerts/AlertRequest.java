/*
 * Base for alert commands. A subclass names its request type, fills m_fields with the tags it
 * wants kept, and calls request. request stores the listener and sends the message through Control
 * with this object as the ok/fail callback. On success the reply is parsed into m_parsedMessage
 * before the listener hears ok. On failure the reason is logged and stored before the listener
 * hears fail.
 */
package alerts;

import command.BaseOkFailCommand;

import control.Control;

import messages.BaseMessage;
import messages.FixParsingHelper;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.DataField;
import utils.S;
import utils.StringUtils;

public abstract class AlertRequest extends BaseOkFailCommand
{
    protected AlertRequest(String requestType)
    {
        m_requestType = requestType;
    }

    public String failureReason()
    {
        return m_failureReason;
    }

    @Override
    protected void fail(String failureReason)
    {
        S.err(m_requestType + " request failed: " + failureReason);
        m_failureReason = failureReason;
        if (m_listener != null) {
            m_listener.fail();
        }
    }

    @Override
    protected void ok(MessageProxy message)
    {
        if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll(m_requestType, " request OK"));
        }
        parseMessage(message);

        // Cleared after parsing, so failureReason reports an empty string once a request succeeds.
        m_failureReason = "";

        if (m_listener != null) {
            m_listener.ok();
        }
    }


    /**
     * The listener is stored before sending so it is in place whenever ok or fail runs.
     */
    protected void request(AlertsMessage message, IAlertRequestResponseListener listener)
    {
        m_listener = listener;
        Control.instance().sendMessage(message, this);
    }

    /**
     * With no fields registered, m_parsedMessage keeps its previous value. Otherwise the first
     * message FixParsingHelper returns is reduced to the registered tags.
     */
    protected void parseMessage(MessageProxy message)
    {
        if (m_fields.size() > 0) {
            m_parsedMessage = copyMessageTags((BaseMessage)FixParsingHelper.parseMessage(message.message(), m_fields).get(0));
        }
    }

    /**
     * Builds a new message of the same type holding only the tags listed in m_fields, each looked
     * up by its FIX id.
     */
    private BaseMessage copyMessageTags(BaseMessage toCopy)
    {
        BaseMessage saveMessage = new BaseMessage(toCopy.type());
        for (int i = 0; i < m_fields.size(); i++) {
            AlertDataField field = (AlertDataField)m_fields.get(i);
            FixTags.FixTagDescription tag = FixTags.findTag(field.fixId());
            field.setOn(saveMessage, toCopy.get(tag));
        }
        return saveMessage;
    }

    protected class AlertDataField extends DataField
    {
        public AlertDataField(String name, FixTags.FixTagDescription fixField)
        {
            super(name, fixField);
        }
    }

    private String m_failureReason;
    protected IAlertRequestResponseListener m_listener;
    private String m_requestType;

    protected ArrayList m_fields = new ArrayList();
    protected BaseMessage m_parsedMessage;
}
