/*
 * Parses a mass-contract reply. Header tags give the symbol, company name and listing exchange,
 * and the raw message is cut into one tag map per CONID occurrence, each becoming a
 * ContractDescription in message order. Callers can read the list directly, count it, take the
 * first entry, or run an IForEach over every entry.
 */
package contract;

import messages.FixParsingHelper;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import utils.ArrayList;

public class SimpleContractReply {
    /**
     * CONID marks where each contract's block begins when the raw message is split.
     */
    private static final int[] SPLIT_MARKERS = new int[] {FixTags.CONID.fixId()};
    private final ArrayList m_contracts = new ArrayList();
    private final String m_symbol;
    private final String m_companyName;
    private final String m_listingExchange;
    
    public SimpleContractReply(final MessageProxy message) {
        MapIntToString idMap = message.idMap();
        m_symbol = FixTags.SYMBOL.get(idMap);
        m_companyName = FixTags.COMPANY_NAME.get(idMap);
        m_listingExchange = FixTags.LISTING_EXCHANGE.get(idMap);
        
        final ArrayList maps = FixParsingHelper.splitByMarkersMap(SPLIT_MARKERS, message.message());
        for(int i = 0, len = maps.size(); i < len; i++) {
            MapIntToString map = (MapIntToString) maps.get(i);
            m_contracts.add(new ContractDescription(map));
        }
    }

    public interface IForEach {
        void process(ContractDescription contractDescription);
    }
    
    public ArrayList contracts() {
        return m_contracts;
    }

    public String companyName() {
        return m_companyName;
    }

    public String listingExchange() {
        return m_listingExchange;
    }
    
    public String symbol() {
        return m_symbol;
    }

    public int getContractsNum() {
        return m_contracts.size();
    }

    /**
     * Expects at least one contract; ContractSelector calls it only after getContractsNum returned
     * 1.
     */
    public ContractDescription firstContract() {
        return (ContractDescription) m_contracts.get(0);
    }
    
    /**
     * Visits the contracts in message order, reading the size once before the loop.
     */
    public void forEachContract(IForEach action) {
        for (int i = 0, len = m_contracts.size(); i < len; i++) {
            final ContractDescription contractDescription = (ContractDescription) m_contracts.get(i);
            action.process(contractDescription);
        }
    }
}
