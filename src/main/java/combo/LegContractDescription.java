/*
 * Describes one leg contract read from a tag map. The base ContractDescription reads the common
 * contract fields from the map. This subclass adds strike, leg conidex, company name, leg
 * multiplier and a LegSnapshotData of quotes, all read from the same map. LegContractsReply builds
 * one instance per section of a reply, and the fields declared here are final.
 */
package combo;

import contract.ContractDescription;
import contract.SecType;

import messages.MapIntToString;
import messages.tags.FixTags;

public class LegContractDescription extends ContractDescription {

    private final String m_strike;
    private final String m_legConidex;
    private final String m_companyName;
    private final String m_legMultiplier;
    private final LegSnapshotData m_snapshotData;
    public String getCompanyName() {
        return m_companyName;
    }
    public String getLegConidex() {
        return m_legConidex;
    }
    public String getStrike() {
        return m_strike;
    }
    public LegSnapshotData getSnapshotData() {
        return m_snapshotData;
    }
    public String getLegMultiplier() {
        return m_legMultiplier;
    }
    public LegContractDescription(MapIntToString map) {
        // The snapshot is read from the same map as the strike, so its quotes belong to the same
        // section of the reply.
        super(map);
        m_strike = FixTags.STRIKE.fromStream(map);
        m_legConidex = FixTags.LEG_CONIDEX.fromStream(map);
        m_companyName = FixTags.COMPANY_NAME.fromStream(map);
        m_legMultiplier = FixTags.LEG_MULTIPLIER.fromStream(map);
        m_snapshotData = new LegSnapshotData(map);

    }
    @Override
    public String toString() {
        // Only non-null parts are printed, and the secType part also needs SecType.isSupported.
        // When the leg conidex is null, the next printed part still starts with a comma.
        return new StringBuilder()
            .append("LegContractDescription[")
            
            .append(m_legConidex != null ? "legConidex=" + m_legConidex : "")
            .append(m_companyName != null ? ", companyName=" + m_companyName : "")
            .append(m_strike != null ? ", strike=" + m_strike : "")
            .append(m_legMultiplier != null ? ", legMultiplier=" + m_legMultiplier : "")
            
            .append(conid() > 0 ? ", conid=" + conid() : "")
            .append(description1() != null ? ", description1=" + description1() : "")
            .append(description2() != null ? ", description2=" + description2() : "")
            .append(listingExchange() != null ? ", listingExchange=" + listingExchange() : "")
            .append(marketDataAvailability() != null ? ", marketDataAvailability=" + marketDataAvailability() : "")
            .append(secType() != null && SecType.isSupported(secType()) ? ", secType=" + secType().toString() : "")
            .append(symbol() != null ? ", symbol=" + symbol() : "")
            .append("]")
            .toString();
    }
}
