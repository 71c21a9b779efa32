/*
 * Handles the reply to a strikes request: when the IS_OK tag is present and false, it fails with
 * the TEXT tag; otherwise the call and put strike strings are split on ';' and passed to onSrikes.
 */
package contract;

import command.ICommand;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class StrikesClientCommand implements ICommand {

    private final IStrikesProcessor m_processor;
    
    public StrikesClientCommand(IStrikesProcessor processor) {
        m_processor = processor;
    }
    
    @Override
    public void process(MessageProxy message) {
        String strikesCall = FixTags.STRIKES_CALL.get(message.idMap());            
        String strikesPut = FixTags.STRIKES_PUT.get(message.idMap());
        // A reply with no IS_OK tag at all counts as success.
        if (FixTags.IS_OK.isSet(message.idMap()) && !FixTags.IS_OK.isTrue(message.idMap())) {
            m_processor.fail(FixTags.TEXT.get(message.idMap()));
        } else {
            // A strike string that S.isNotNull rejects yields null, not an empty list, so
            // receivers of onSrikes must handle null on either side.
            ArrayList strikesCallList = S.isNotNull(strikesCall) ? StringUtils.stringSplit(strikesCall, ";") : null;
            ArString strikesPutList = S.isNotNull(strikesPut) ? StringUtils.stringSplit(strikesPut, ";") : null;
            m_processor.onSrikes(strikesCallList, strikesPutList);
        }
    }
}
