/*
 * Holds one leg's quote snapshot, read once from a tag map and never changed afterwards: last,
 * change, bid, ask, their sizes and market data availability. LegContractDescription builds it
 * from the same section map as the contract. Every value stays a string and nothing is parsed
 * here, so an odd format only shows up where these strings are later read as numbers.
 */
package combo;

import messages.MapIntToString;
import messages.tags.FixTags;

public class LegSnapshotData {

    private final String m_last;
    private final String m_change;
    private final String m_bid;
    private final String m_ask;
    private final String m_bidSize;
    private final String m_askSize;
    private final String m_mktDataAvailability;

    public String getLast() {
        return m_last;
    }

    public String getChange() {
        return m_change;
    }

    public String getBid() {
        return m_bid;
    }

    public String getAsk() {
        return m_ask;
    }

    public String getAskSize() {
        return m_askSize;
    }

    public String getBidSize() {
        return m_bidSize;
    }
    
    public String mktDataAvailability() {
        return m_mktDataAvailability;
    }

    /**
     * Each field is read from its own tag, independently of the others, so the order of these
     * reads has no effect.
     */
    public LegSnapshotData(MapIntToString map) {
        m_last = FixTags.LAST_PRICE.fromStream(map);
        m_change = FixTags.CHANGE_PRICE.fromStream(map);
        m_bid = FixTags.BID_PRICE.fromStream(map);
        m_ask = FixTags.ASK_PRICE.fromStream(map);
        m_bidSize = FixTags.BID_SIZE.fromStream(map);
        m_askSize = FixTags.ASK_SIZE.fromStream(map);
        m_mktDataAvailability = FixTags.MARKET_DATA_AVAILABILITY.fromStream(map);
    }
    @Override
    public String toString() {
        return "LegSnapshotData[" 
                + "last=" + m_last 
                + ", change=" + m_change 
                + ", bid=" + m_bid 
                + ", ask=" + m_ask 
                + ", askSize=" + m_askSize 
                + ", bidSize=" + m_bidSize
                + "m_mktDataAvailability=" + m_mktDataAvailability
               + "]";
    }
}
