/*
 * Handles each combo reply by deciding which stage it answers and passing its fields to the
 * ComboProcessor given at construction. A reply whose OK flag is explicitly false sends its text
 * to fail. Otherwise the reply's shape picks exactly one callback, checked in a fixed order:
 * parsed leg contracts first, then call strikes, then a third description, and else the initial
 * expiry reply.
 */
package combo;

import command.ICommand;

import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class ComboCommand implements ICommand {

    private final ComboProcessor m_processor;

    public ComboCommand(ComboProcessor processor) {
        m_processor = processor;
    }

    @Override
    public void process(MessageProxy message) {
        final MapIntToString idMap = message.idMap();
        // A missing IS_OK tag counts as success; only a flag that is present and false is treated
        // as an error.
        if (FixTags.IS_OK.isSet(idMap) && FixTags.IS_OK.isTrue(idMap) == false) {
            m_processor.fail(FixTags.TEXT.get(idMap));
        }
        else {
            String comboKey = FixTags.CONIDEX.get(idMap);
            String expiries = FixTags.MONTHS.get(idMap);
            String regularExpiry = FixTags.REGULAR_EXPIRY.get(idMap);
            String callStrikes = FixTags.STRIKES_CALL.get(idMap);
            String rights = FixTags.RIGHT.get(idMap);
            String putStrikes = FixTags.STRIKES_PUT.get(idMap);
            String atmStrike = FixTags.ATM_STRIKE.get(idMap);
            String description3 = FixTags.CONTRACT_DESCRIPTION_3.get(idMap);
            String description4 = FixTags.CONTRACT_DESCRIPTION_4.get(idMap);
            String comboPremium = FixTags.COMBO_PREMIUM.get(idMap);
            String comboMultiplier = FixTags.COMBO_MULTIPLIER.get(idMap);
            final LegContractsReply simpleContracts = new LegContractsReply(message);
            final String desc1 = FixTags.CONTRACT_DESCRIPTION_1.get(idMap);
            final String desc2 = FixTags.CONTRACT_DESCRIPTION_2.get(idMap);
            // Order matters here. A reply that carries both leg contracts and call strikes goes to
            // onLegDetailsResponse, so the strikes check must stay after the contracts check.
            if (simpleContracts.contracts().isEmpty() == false) {
                m_processor.onLegDetailsResponse(comboKey, expiries, callStrikes, rights, simpleContracts);
            }
            else if (S.isNotNull(callStrikes)) {
                m_processor.onStrikesResponse(comboKey, expiries, rights, callStrikes, putStrikes, atmStrike, desc1, desc2);
            }
            else if (S.isNotNull(description3)) {
                m_processor.onValidCombo(comboKey, desc2, description3, description4, comboPremium, comboMultiplier);
            }
            else {
                m_processor.onInitialResponse(comboKey, expiries, regularExpiry);
            }
        }
    }
}
