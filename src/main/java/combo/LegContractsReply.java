/*
 * Turns a reply message into a list of LegContractDescription objects, one for each section that
 * starts with a strike tag. When the message has no strike tag at all, the whole message map gives
 * at most one contract, and only if its security type is stock. Otherwise the list stays empty,
 * and ComboCommand reads an empty list as a reply with no leg details.
 */
package combo;

import contract.SecType;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;
import utils.S;

public class LegContractsReply {

    private static final int[] SPLIT_MARKERS = { FixTags.STRIKE.fixId() };

    private final ArrayList m_contracts = new ArrayList();

    public ArrayList contracts() {
        return m_contracts;
    }

    public boolean isEmpty() {
        return m_contracts.isEmpty();
    }

    public LegContractsReply(MessageProxy message) {
        ArrayList maps = FixParsingHelper.splitByMarkersMap(SPLIT_MARKERS, message.message());
        int len = maps.size();
        // A reply with no strike markers splits into no sections, so a stock leg is read from the
        // whole idMap instead.
        if (len == 0) {
            MapIntToString map = message.idMap();
            String secType = FixTags.SEC_TYPE.fromStream(map);
            if (S.isNotNull(secType)) {
                if (SecType.STK.keyEquals(secType)) {
                    m_contracts.add(new LegContractDescription(map));
                }
            }
        } 
        else {
            // Each split map becomes one contract, kept in the order the sections appear in the
            // message.
            for (int i = 0; i < len; i++) {
                MapIntToString map = (MapIntToString) maps.get(i);
                m_contracts.add(new LegContractDescription(map));
            }
        }
    }

    @Override
    public String toString() {
        return "LegContractsReply[contracts=" + m_contracts + "]";
    }
}
