/*
 * Handles the reply to an order submission, routing success, failure and timeout to an
 * IOrderSubmitResponseProcessor.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class OrderSubmitCommand extends BaseOkFailCommand {
    private final IOrderSubmitResponseProcessor m_processor;
    
    public OrderSubmitCommand(IOrderSubmitResponseProcessor processor)
    {
        m_processor = processor;
    }
    
    
    protected void ok(MessageProxy message) {
    	// A reply carrying message options is passed on as a ConfirmOrderRequest via
    	// onConfirmation. Otherwise it is wrapped as an OrderSubmitMessage for onOrderSubmitted.
    	String messageOptions = FixTags.MESSAGE_OPTIONS.fromStream(message.idMap());
    	if (S.isNotNull(messageOptions)) {
    		ConfirmOrderRequest req = new ConfirmOrderRequest(message);
    		m_processor.onConfirmation(req);
    	} else {
	        OrderSubmitMessage confirmation = new OrderSubmitMessage(message);
	        m_processor.onOrderSubmitted(confirmation);
    	}
    }
    
    protected void fail(String msg)
    {
        m_processor.fail(msg);
    }
 
    public void failOnTimeout() {
        m_processor.failOnTimeout();
    }
}
