/*
 * Represents one portfolio position as a container of FIX tags, built on BaseMessage with an empty
 * type. Each accessor reads one typed tag, and a missing tag yields whatever FixTags returns for
 * absent data. The contract id and exchange are both parsed out of the conidex tag string, which
 * also identifies the position inside Portfolio. The chart helpers combine the global chart
 * capabilities from Control with this position's own available-periods tag.
 */
package portfolio;

import chart.CapabilityRecords;

import control.Control;

import history.TimePeriod;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.WidePriceAttributes;

import utils.S;
import utils.StringUtils;

public class Position extends BaseMessage {

    /**
     * Lazily computed cache for truncatedDescription; it is null until first requested.
     */
    private String m_truncatedDescription;

    public Position() {
        super("");
    }

    /**
     * A position counts as a dummy when S.isNull reports its conidex as absent.
     */
    public boolean isDummy () {
        return S.isNull(conidex());
    }

    public String conidex () {
        return FixTags.CONIDEX.get(this);
    }

    /**
     * Parses the id part of the conidex string through StringUtils, on every call.
     */
    public int conid () {
        String conidex = FixTags.CONIDEX.get(this);
        return StringUtils.parseConid(conidex);
    }

    public String exch () {
        String conidex = FixTags.CONIDEX.get(this);
        return StringUtils.parseExchange(conidex);
    }

    public String listingExchange()    { return FixTags.LISTING_EXCHANGE.get(this); }

    public String secType() {
        return FixTags.SEC_TYPE.get(this);
    }
    public String contractDescription() {
        return FixTags.CONTRACT_DESCRIPTION_1.get(this);
    }

    public String contractDescription2() {
        return FixTags.CONTRACT_DESCRIPTION_2.get(this);
    }

    public String contractDescription3() {
        return FixTags.CONTRACT_DESCRIPTION_3.get(this);
    }

    public String contractDescription4() {
        return FixTags.CONTRACT_DESCRIPTION_4.get(this);
    }

    public String companyName () { return FixTags.COMPANY_NAME.get(this); }

    public String symbol() {
        return FixTags.SYMBOL.get(this);
    }

    public String unrealizedPnl() {
        return FixTags.UNREALIZED_PNL.get(this);
    }

    public String formattedUnrealizedPnl() {
        return FixTags.FORMATTED_UNREALIZED_PNL.get(this);
    }

    public String marketValue() {
        return FixTags.MARKET_VALUE.get(this);
    }

    public String position() {
        return FixTags.POSITION.get(this);
    }

    public int priceRenderingHint () {
        return FixTags.PRICE_RENDIRING_HINT.getInt(this);
    }

    public String formattedPosition() {
        return FixTags.FORMATTED_POSITION.get(this);
    }

    public String volume() {
        return FixTags.VOLUME.get(this);
    }

    public String ask() {
        return FixTags.ASK_PRICE.get(this);
    }

    public String askSize() {
        return FixTags.ASK_SIZE.get(this);
    }

    public String bid() {
        return FixTags.BID_PRICE.get(this);
    }

    public String bidSize() {
        return FixTags.BID_SIZE.get(this);
    }

    public String open() {
        return FixTags.OPEN.get(this);
    }

    public String close() {
        return FixTags.CLOSE.get(this);
    }

    public String high() {
        return FixTags.HIGH.get(this);
    }

    public String low() {
        return FixTags.LOW.get(this);
    }

    public String avgDailyVol () {
        return FixTags.AVG_DAILY_VOL.get(this);
    }

    public String costBasis() {
        return FixTags.COST_BASIS.get(this);
    }

    public String availableChartPeriods() {
        // Filters the capabilities by this position's security type, using the default period
        // list.
        return chartCapabilities().getAvailableChartPeriods(secType(), TimePeriod.DEF_PERIODS);
    }

    /**
     * Builds a new CapabilityRecords on each call from Control's global capabilities and this
     * position's AVAILABLE_CHART_PERIODS tag.
     */
    public CapabilityRecords chartCapabilities() {
        return new CapabilityRecords(
                Control.instance ().chartCapabilities(),
                FixTags.AVAILABLE_CHART_PERIODS.get(this));
    }

    // bit 0 of the wide price attributes marks a halted contract
    public boolean halted () {
        Long value = FixTags.WIDE_PRICE_ATTRIBUTES.get(this);
        return value != null && ((value.longValue() & WidePriceAttributes.HALTED) != 0);
    }

    public String serverId() {
        return FixTags.SERVER_ID.get(this);
    }

    public String lastPrice() {
        return FixTags.LAST_PRICE.get(this);
    }

    public String changePrice() {
        return FixTags.CHANGE_PRICE.get(this);
    }

    public String changePriceFormatted() {
        return FixTags.CHANGE_PRICE_FORMATTED.get(this);
    }

    public String changePercent() { return FixTags.CHANGE_PERCENT.get(this); }

    public String avgPrice() {
        return FixTags.AVERAGE_PRICE.get(this);
    }

    public String mktDataAvailability () {
        return FixTags.MARKET_DATA_AVAILABILITY.get(this);
    }

    public String availableComboTypes () {
        return FixTags.AVAILABLE_COMBO_TYPES.get(this);
    }

    /**
     * Computed once from the security type and the first description line, then cached. A later
     * tag change on the same object does not refresh it unless the cached value is still null per
     * S.isNull.
     */
    public String truncatedDescription () {
        if (S.isNull(m_truncatedDescription))
            m_truncatedDescription = StringUtils.truncateDescription(secType(), FixTags.CONTRACT_DESCRIPTION_1.get(this));
        return m_truncatedDescription;
    }
}
