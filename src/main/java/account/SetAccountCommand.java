/*
 * Reports the reply to a set-account request to an IAccountSetProcessor, judging success by the
 * IS_OK flag in the reply's tag map.
 */
package account;

import command.BaseOkFailCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class SetAccountCommand extends BaseOkFailCommand {

    private final IAccountSetProcessor m_processor;

    public SetAccountCommand( IAccountSetProcessor processor ) {
        m_processor = processor;
    }

    public void process(MessageProxy message) {
        // A reply without a true IS_OK flag counts as a failure, and its TEXT tag becomes the
        // failure message.
        if ( !FixTags.IS_OK.isTrue( message.idMap() ) ) {
            m_processor.fail( FixTags.TEXT.get( message.idMap() ) );
        } else if ( FixTags.IS_OK.isTrue( message.idMap() ) ) {
            m_processor.onOk();
        } else {
            S.warning( "can't recognize response [" + message + "]" );
        }
    }

    protected void ok(MessageProxy message) {
        m_processor.onOk();
    }

    protected void fail(String msg) {
        m_processor.fail(msg);
    }
}
