/*
 * Handles the reply to a bulk sign request: a successful reply is parsed into a list of
 * SignResponse objects for the processor, and a failure message is passed on unchanged.
 */
package storage;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class FixSignCommand extends BaseOkFailCommand {

    private final ISignResponseProcessor m_processor;

    public FixSignCommand(ISignResponseProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok(MessageProxy message) {
        m_processor.onResponse(FixSignMessage.parseBulkResponse(message));
    }

    @Override
    protected void fail(String msg) {
        m_processor.fail(msg);
    }
}
