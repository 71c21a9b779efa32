/*
 * Sends the result of a cancel request to an ICancelOrderProcessor: a success reply is wrapped in
 * a CancelOrderMessage and passed to onOrderCancelled, and a failure text is passed to fail.
 */
package orders;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class CancelOrderCommand extends BaseOkFailCommand{
    private final ICancelOrderProcessor m_processor;

    public CancelOrderCommand(ICancelOrderProcessor processor) {
        m_processor = processor;
    }


    @Override
    protected void ok(MessageProxy message) {
        CancelOrderMessage confirmation = new CancelOrderMessage(message);
        m_processor.onOrderCancelled(confirmation);

    }

    @Override
    protected void fail(String msg) {
        m_processor.fail(msg);
    }

}
