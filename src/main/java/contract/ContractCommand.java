/*
 * Handles a contract type menu response. A message with a company header is parsed into a
 * TypeMenuMessage and passed to the processor, and a not-OK message reports its text through fail.
 * Anything else is only logged as a warning.
 */
package contract;

import command.ICommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

/** Contract type menu response command */
public class ContractCommand implements ICommand {
    private final IContractProcessor m_processor;

    public ContractCommand( IContractProcessor processor) {
        m_processor = processor;
    }

    public void process( MessageProxy message) {
        String header = FixTags.COMPANY_HEADER.get( message.idMap());
        if ( S.isNotNull( header) ) {
            m_processor.onTypeMenu( TypeMenuMessage.createFromStream( message));
        } else if ( !FixTags.IS_OK.isTrue( message.idMap()) ) {
            m_processor.fail( FixTags.TEXT.get( message.idMap()));
        } else {
            S.warning( "can't recognize response [" + message + "]");
        }
    }
}
