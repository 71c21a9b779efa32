/*
 * Connects the command layer to an IUPortfolioProcessor: ok hands over each successful message,
 * and fail passes the failure text straight on. typeId reports the inherited ZALBEVIO_TYPE
 * constant.
 */
package zalbevio;

import command.BaseOkFailCommand;
import command.IContinuousCommand;
import command.ISingleTypeCommand;

import messages.MessageProxy;

public class ZalbeVioCommand extends BaseOkFailCommand implements IContinuousCommand, ISingleTypeCommand {
    private final IUPortfolioProcessor m_processor;

    public ZalbeVioCommand( IUPortfolioProcessor processor ) {
        m_processor = processor;
    }

    protected void ok( MessageProxy message ) {
        // Every successful message is wrapped in a new ZalbeVioReplyMessage before it reaches
        // the processor.
        m_processor.onPortfolio( new ZalbeVioReplyMessage( message ) );
    }

    protected void fail( String msg ) {
        m_processor.fail( msg );
    }

    public String typeId() {
        return ZALBEVIO_TYPE;
    }
}
