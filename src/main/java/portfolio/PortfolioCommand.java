/*
 * Bridges the command layer to an IPortfolioProcessor. A successful message is parsed into a
 * PortfolioReplyMessage, split into positions at each CONIDEX tag, and failure text is passed on
 * unchanged.
 */
package portfolio;

import command.BaseOkFailCommand;
import command.IContinuousCommand;

import messages.MessageProxy;
import messages.tags.FixTags;

public class PortfolioCommand extends BaseOkFailCommand implements IContinuousCommand {

    private final IPortfolioProcessor m_processor;

    public PortfolioCommand (IPortfolioProcessor processor) {
        m_processor = processor;
    }

    @Override
    protected void ok (MessageProxy message) {
        m_processor.onPortfolio (new PortfolioReplyMessage (message, FixTags.CONIDEX));
    }

    @Override
    protected void fail (String msg) {
        m_processor.fail (msg);
    }


}
