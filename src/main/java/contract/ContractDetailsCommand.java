/*
 * Routes a contract details response to its processor. A not-OK message without a symbol goes to
 * fail. Any other message that has a company name is parsed into ContractDetails and passed on,
 * and the rest are logged as warnings.
 */
package contract;

import command.ICommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

/** Contract details response command */
public class ContractDetailsCommand implements ICommand {

    private final IContractDetailsProcessor m_processor;

    public ContractDetailsCommand( IContractDetailsProcessor processor) {
        m_processor = processor;
    }

    /** Processes the contract details message */
    public void process( MessageProxy message) {
        String company = FixTags.COMPANY_NAME.get( message.idMap());
        String symbol = FixTags.SYMBOL.get( message.idMap());
        // A not-OK message that still has a symbol is not a failure; it goes on to the company
        // name check.
        if (  !FixTags.IS_OK.isTrue( message.idMap())  &&  S.isNull( symbol) ) {
            // if symbol is empty - need to display error or warning
            m_processor.fail( FixTags.TEXT.get( message.idMap()));
        } else {
            // Only the company name decides whether the message is parsed.
            if ( company != null  ) {
                ContractDetails contractDetails = ContractDetails.createFromStream( message);
                m_processor.onTypeMenu( contractDetails);
            } else {
                S.warning( "can't recognize response [" + message + "]");
            }
        }
    }

}
