/*
 * Routes the outcome of an account data request to an IAccountDataProcessor: a success reply is
 * parsed into an AccountDataReplyMessage, and a failure passes on its text.
 */
package account;

import command.BaseOkFailCommand;

import messages.MessageProxy;

public class AccountDataCommand extends BaseOkFailCommand {
    private final IAccountDataProcessor m_processor;

    public AccountDataCommand(IAccountDataProcessor processor) {
        m_processor = processor;
    }

    protected void ok(MessageProxy message) {
        m_processor.onAccountData( new AccountDataReplyMessage(message) );
    }

    protected void fail(String msg) {
            m_processor.fail( msg );
    }

}
