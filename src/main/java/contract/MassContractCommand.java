/*
 * Handles the server reply to a mass-contract request. A reply with a CONID tag is parsed into a
 * SimpleContractReply for the processor; one with only a TEXT tag is reported as a failure
 * carrying that text; anything else is logged as a warning and the processor is not called.
 */
package contract;

import command.ICommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;
import utils.StringUtils;

public class MassContractCommand implements ICommand {
    private final IMassContractProcessor m_processor;
    
    public MassContractCommand(IMassContractProcessor processor) {
        m_processor = processor;
    }
    
    @Override
    public void process(MessageProxy message) {
        if (S.extLogEnabled()) S.log(StringUtils.concatAll("MassContractCommand: ", message));
        // CONID is checked first, so a reply holding both tags counts as success.
        if (FixTags.CONID.isSet(message.idMap())) {
            SimpleContractReply simpleContracts = new SimpleContractReply(message);
            m_processor.onContracts(simpleContracts);
        } else if (FixTags.TEXT.isSet(message.idMap())) {
            m_processor.fail(FixTags.TEXT.get(message.idMap()));
        } else {
            S.warning("can't recognize response [" + message + "]");
        }
    }
}
