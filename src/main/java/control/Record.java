/*
 * Holds the latest market data snapshot for one contract and exchange pair, and passes changes on
 * to subscribed listeners. onMarketData merges each incoming message field by field, builds a bit
 * mask of the fields that arrived, and hands that mask to the MktDataListeners set. subscribe and
 * unsubscribe change that set, and ask Control to resend market data requests when the combined
 * mask changes. createMktDataRequest turns the combined mask into a MarketRequest keyed by the
 * record's server id. The listener set is created on the first subscribe and dropped once its
 * combined mask reaches zero, with a shallow clear at both points.
 */
package control;

import build.BuildId;

import contract.ConidEx;
import contract.ContractDetails;
import contract.IContractDetailsProcessor;
import contract.SecType;

import messages.BaseMessage;
import messages.tags.FixTags;

import mktdata.MarketRequest;
import mktdata.MktDataListeners;

import utils.Log;
import utils.S;
import utils.StringUtils;

public class Record extends AbstractRecord {
    /**
     * isExpired reports a contract as expired when its underlying equals this mark.
     */
    private static final String EXPIRED_CONTRACT_MARK = "-";

    /**
     * Prefixed to server ids on tablet builds, so id 3 becomes "Q3".
     */
    public static final char TAB_PREFIX = 'Q';
    /**
     * Counter shared by all records. generateServerId increments it before use, so the first
     * record gets id 1, the next 2, and so on.
     */
    private static int s_server = 0;

    private String m_changePrice;
    /**
     * Cached result of calcChangePriceFormatted. It is set back to null when a change price,
     * rendering hint or security type arrives, or on clear, so changePriceFormatted recomputes it
     * lazily.
     */
    private String m_changePriceFormatted;
    private String m_changePercent;
    private String m_bidPrice;
    private String m_bidSize;
    private String m_askPrice;
    private String m_askSize;
    private String m_volume;
    private String m_high;
    private String m_low;
    private String m_open;
    private String m_close;
    private String m_avgDailyVolume;
    private String m_pe;     // price to earnings rate
    private String m_eps;    // earnings per share

    private String m_52weekHigh;
    private String m_52weekLow;
    private String m_dividend;
    private String m_dividendYield;
    private String m_exDate;
    private String m_pcratio;
    private String m_marketcap;
    private String m_industry;
    private String m_category;

    private String   m_histVol;
    private String   m_optImpVol;
	private String	 m_costBasis;
    private String	 m_position;
    private String	 m_formattedPosition;

	private String	 m_marketValue;
	private String	 m_averagePrice;
	private String	 m_unrealizedPnl;
    private String	 m_formattedUnrealizedPnl;

    /**
     * Integer.MAX_VALUE means no hint has been received. onMarketData treats the same value from
     * getInt as an absent tag.
     */
    private int m_priceRenderingHint  = Integer.MAX_VALUE;
    /**
     * Null until the first subscribe, and again after the last listener leaves or after a deep
     * clear. Every method that uses it tests for null first.
     */
    private MktDataListeners m_listeners;

    /**
     * Package-private, so records are built inside this package, for example by RecordManager,
     * which indexes each one by its conidExch string and by its generated server id.
     */
    Record(ConidEx conidExch) {
        super(conidExch, generateServerId());
    }

    public String changePrice() { return m_changePrice; }
    public String changePercent() { return m_changePercent; }
    public String bidPrice() { return m_bidPrice; }
    public String bidSize() { return m_bidSize; }
    public String askPrice() { return m_askPrice; }
    public String askSize() { return m_askSize; }
    public String volume() { return m_volume; }

    public String high() { return m_high; }
    public String low() { return m_low; }
    public String high52week() { return m_52weekHigh; }
    public String low52week() { return m_52weekLow; }

    public String open() { return m_open; }
    public String close() { return m_close; }
    public String avgDailyVolume() { return m_avgDailyVolume; }
    public String pe() { return m_pe; }
    public String eps() { return m_eps; }

    public String optImpVol() { return m_optImpVol; }
    public String histVol() { return m_histVol; }

	public String costBasis() { return m_costBasis; }
    public String position() { return m_position; }
    public String formattedPosition() { return m_formattedPosition; }
    public String marketValue() { return m_marketValue; }
	public String averagePrice() { return m_averagePrice; }
	public String unrealizedPnl() { return m_unrealizedPnl; }
    public String formattedUnrealizedPnl() { return m_formattedUnrealizedPnl; }

    public int priceRenderingHint() { return m_priceRenderingHint; }
    public String dividend() { return m_dividend; }
    public String dividendYield() {return m_dividendYield; }
    public String exDate() {return m_exDate; }

    public String pcratio(){ return m_pcratio; }
    public String marketcap(){ return m_marketcap; }
    public String industry(){ return m_industry; }
    public String category(){ return m_category; }

    /**
     * Expiry type, either stored from market data or set directly. createMktDataRequest sends it
     * only when the combined listener mask includes the expiry-type bit.
     */
    public Integer expiryType() { return m_expiryType; }
    public void expiryType(Integer expiryType) { m_expiryType = expiryType; }
    private Integer m_expiryType;

    /**
     * Increments the shared counter and turns it into the server id string, adding TAB_PREFIX on
     * tablet builds.
     */
    private static String generateServerId() {
        s_server++;
        if (BuildId.IS_TABLET) {
            return TAB_PREFIX + String.valueOf(s_server);
        } else {
            return String.valueOf(s_server);
        }
    }

    /**
     * Returns false when no contract details are loaded yet, instead of failing.
     */
    public boolean isExpired() {
        return contractDetails() !=null && S.equals(EXPIRED_CONTRACT_MARK, contractDetails().underlying());
    }

    /**
     * Merges one market data message into the record. Each tag that is present overwrites its
     * field and ORs its own bit into flags. Absent tags leave the old values, so messages can
     * carry partial updates. Listing exchange, symbol and company name go into contract details,
     * which are created on demand. Listeners are then told which bits changed. When the message
     * carried market data availability, they are notified without a mask instead.
     */
    @Override
    public void onMarketData(BaseMessage data) {
        // Collects the bits of the fields updated by this message.
        long flags = 0L;

        String lastPrice = FixTags.LAST_PRICE.get(data);
        if (lastPrice != null) {
            lastPrice(lastPrice);
            flags |= 1L;
        }

        String changePrice = FixTags.CHANGE_PRICE.get(data);
        if (changePrice != null) {
            m_changePrice = changePrice;
            flags |= 2L;
            // The formatted change price is derived from this value, so the cached form is
            // dropped.
            m_changePriceFormatted = null;
        }

        String changePercent = FixTags.CHANGE_PERCENT.get(data);
        if (changePercent != null) {
            m_changePercent = changePercent;
            flags |= 4L;
        }

        String bidPrice = FixTags.BID_PRICE.get(data);
        if (bidPrice != null) {
            m_bidPrice = bidPrice;
            flags |= 0x10L;
        }

        String bidSize = FixTags.BID_SIZE.get(data);
        if (bidSize != null) {
            m_bidSize = bidSize;
            flags |= 8L;
        }

        String askPrice = FixTags.ASK_PRICE.get(data);
        if (askPrice != null) {
            m_askPrice = askPrice;
            flags |= 0x40L;
        }

        String askSize = FixTags.ASK_SIZE.get(data);
        if (askSize != null) {
            m_askSize = askSize;
            flags |= 0x20L;
        }

        String volume = FixTags.VOLUME.get(data);
        if (volume != null) {
            m_volume = volume;
            flags |= 0x80L;
        }

        String high = FixTags.HIGH.get(data);
        if (high != null) {
            m_high = high;
            flags |= 0x100L;
        }

        String low = FixTags.LOW.get(data);
        if (low != null) {
            m_low = low;
            flags |= 0x200L;
        }

        String high52 = FixTags.HIGH_52_WEEK.get(data);
        if (high52 != null) {
            m_52weekHigh = high52;
            flags |= 0x20000000000L;
        }

        String low52= FixTags.LOW_52_WEEK.get(data);
        if (low52 != null) {
            m_52weekLow = low52;
            flags |= 0x40000000000L;
        }

        String open = FixTags.OPEN.get(data);
        if (open != null) {
            m_open = open;
            flags |= 0x80000000000L;
        }

        String close = FixTags.CLOSE.get(data);
        if (close != null) {
            m_close = close;
            flags |= 0x100000000000L;
        }
        String position = FixTags.POSITION.get(data);
        if (position != null) {
            m_position = position;
            flags |= 0x400L;
        }
        String formattedPosition = FixTags.FORMATTED_POSITION.get(data);
        if (formattedPosition != null) {
            m_formattedPosition = formattedPosition;
            flags |= 0x200000000000L;
        }
        String marketValue = FixTags.MARKET_VALUE.get(data);
        if (marketValue != null) {
            m_marketValue = marketValue;
            flags |= 0x800L;
        }
        String averagePrice = FixTags.AVERAGE_PRICE.get(data);
        if (averagePrice != null) {
            m_averagePrice = averagePrice;
            flags |= 0x1000L;
        }
        String unrealizedPnl = FixTags.UNREALIZED_PNL.get(data);
        if (unrealizedPnl != null) {
            this.m_unrealizedPnl = unrealizedPnl;
            flags |= 0x2000L;
        }
        String formattedUnrealizedPnl = FixTags.FORMATTED_UNREALIZED_PNL.get(data);
        if (formattedUnrealizedPnl != null) {
            this.m_formattedUnrealizedPnl = formattedUnrealizedPnl;
            flags |= 0x800000000000L;
        }
        // The comparison below treats Integer.MAX_VALUE as a missing tag.
        int priceRenderingHint = FixTags.PRICE_RENDIRING_HINT.getInt(data);
        if (priceRenderingHint != Integer.MAX_VALUE) {
            m_priceRenderingHint = priceRenderingHint;
            flags |= 0x400000000000L;
            // Change price formatting takes the hint as input, so the cache is invalidated.
            m_changePriceFormatted = null;
        }

        // Sets no flag bit. Its presence instead switches the final notification to the unmasked
        // form.
        String mktDataAvailability = FixTags.MARKET_DATA_AVAILABILITY.get(data);
        if (mktDataAvailability != null) {
            mktDataAvailability(mktDataAvailability);
        }

        String listingExchange = FixTags.LISTING_EXCHANGE.get(data);
        if (listingExchange != null) {
            // Writes into contract details, creating them if none are loaded, so these fields are
            // kept even when no details request has completed.
            getOrCreateContractDetails().listingExchange(listingExchange);
            flags |= 0x80000L;
        }

        String symbol = FixTags.SYMBOL.get(data);
        if (symbol != null) {
            getOrCreateContractDetails().underlying(symbol);
            flags |= 0x4000L;
        }

        String companyName = FixTags.COMPANY_NAME.get(data);
        if (companyName != null) {
            getOrCreateContractDetails().companyName(companyName);
            flags |= 0x20000L;
        }

        String descr1 = FixTags.CONTRACT_DESCRIPTION_1.get(data);
        if (descr1 != null) {
            contractDescription1(descr1);
            flags |= 0x8000L;
        }

        String descr2 = FixTags.CONTRACT_DESCRIPTION_2.get(data);
        if (descr2 != null) {
            contractDescription2(descr2);
            flags |= 0x10000L;
        }

        String availChartPeriods = FixTags.AVAILABLE_CHART_PERIODS.get(data);
        if (availChartPeriods != null) {
            setChartCapabilities(availChartPeriods);
            flags |= 0x800000L;
        }

        String avgDailyVolume = FixTags.AVG_DAILY_VOL.get(data);
        if (avgDailyVolume != null) {
            m_avgDailyVolume = avgDailyVolume;
            flags |= 0x40000000L;
        }

        String pe = FixTags.PE.get(data);
        if (pe != null) {
            m_pe = pe;
            flags |= 0x4000000000L;
        }

        String eps = FixTags.EPS.get(data);
        if (eps != null) {
            m_eps = eps;
            flags |= 0x8000000000L;
        }

        String pcratio = FixTags.PCRATIO.get(data);
        if (pcratio != null) {
            m_pcratio = pcratio;
            flags |= 0x200000000L;
        }

        String marketcap = FixTags.MARKETCAP.get(data);
        if (marketcap != null) {
            m_marketcap = marketcap;
            flags |= 0x2000000000L;
        }

        String industry = FixTags.INDUSTRY.get(data);
        if (industry != null) {
            m_industry = industry;
            flags |= 0x10000000L;
        }

        String category = FixTags.CATEGORY.get(data);
        if (category != null) {
            m_category = category;
            flags |= 0x20000000L;
        }

        String dividend = FixTags.DIVIDEND.get(data);
        if (dividend != null) {
            m_dividend = dividend;
            flags |= 0x400000000L;
        }
        String dvdyield = FixTags.DIVIDEND_YIELD.get(data);
        if (dvdyield != null) {
            m_dividendYield = dvdyield;
            flags |= 0x800000000L;
        }
        String dvdexdate = FixTags.EX_DATE.get(data);
        if (dvdexdate != null) {
            m_exDate = dvdexdate;
            flags |= 0x1000000000L;
        }

        String optImpVol = FixTags.OPTIONS_IMPL_VOLATILITY.get(data);
        if (optImpVol != null) {
            m_optImpVol = optImpVol;
            flags |= 0x80000000L;
        }

        String histVol = FixTags.HISTORIC_VOL.get(data);
        if (histVol != null) {
            m_histVol = histVol;
            flags |= 0x100000000L;
        }
	    String costBasis = FixTags.COST_BASIS.get(data);
        if (costBasis != null) {
            m_costBasis = costBasis;
            flags |= 0x10000000000L;
        }

	    String secType = FixTags.SEC_TYPE.get(data);
        if (secType != null) {
            secType(secType);
            flags |= 0x40000L;
            // Formatting strips zeros only for CASH, so a new security type invalidates the cache.
            m_changePriceFormatted = null;
        }

        // This tag yields a Long mask rather than a string.
        Long widePriceAttrMask = FixTags.WIDE_PRICE_ATTRIBUTES.get(data);
        if (widePriceAttrMask != null) {
            processWhitePriceAttribs(widePriceAttrMask);
            flags |= 0x1000000000000L;
        }
        String descr3 = FixTags.CONTRACT_DESCRIPTION_3.get(data);
        if (descr3 != null) {
            contractDescription3(descr3);
        }

         String descr4 = FixTags.CONTRACT_DESCRIPTION_4.get(data);
        if (descr4 != null) {
            contractDescription4(descr4);
            flags |= 0x8000000000000L;
        }

        String comboTypes = FixTags.AVAILABLE_COMBO_TYPES.get(data);
        if (comboTypes != null) {
            availComboTypes(comboTypes);
            flags |= 0x4000000000000L;
        }

        // Stored here and sent back in later market requests through createMktDataRequest.
        Integer expiryType = FixTags.EXPIRY_TYPE.get(data);
        if(expiryType != null) {
            m_expiryType = expiryType;
            flags |= 0x2000000000000L;
        }

        // With no listeners, the update is stored without notifying anyone.
        if (m_listeners != null) {
            if (mktDataAvailability != null) {
                m_listeners.notifyListeners(this);
            } else {
                m_listeners.notifyListeners(flags, this);
            }
        }
    }

    /**
     * Resets the snapshot fields to null, then reports the reset with mask 16383. That value is
     * 0x3FFF, the union of the bits 0x1 through 0x2000 that onMarketData sets for last price
     * through unrealized PnL. A shallow clear keeps historic and implied volatility and the
     * listeners. A deep clear also drops them.
     */
    @Override
    public void clear(boolean deep) {
        super.clear(deep);

        m_changePrice = null;
        m_changePriceFormatted = null;
        m_changePercent = null;
        m_bidPrice = null;
        m_bidSize = null;
        m_askPrice = null;
        m_askSize = null;
        m_volume = null;
        m_high = null;
        m_low = null;
        m_open = null;
        m_close = null;
        m_avgDailyVolume = null;
        m_pe = null;
        m_eps = null;
	    m_costBasis = null;
        m_position = null;
        m_formattedPosition = null;
	    m_marketValue = null;
	    m_averagePrice = null;
	    m_unrealizedPnl = null;
        m_formattedUnrealizedPnl = null;
        m_52weekHigh = null;
        m_52weekLow = null;

        m_dividend = null;
        m_dividendYield = null;
        m_exDate = null;

        m_pcratio = null;
        m_marketcap = null;
        m_industry = null;
        m_category = null;

        if (deep) {
            m_histVol = null;
            m_optImpVol = null;
            m_listeners = null;
        }
        // After a deep clear m_listeners is null, so only a shallow clear sends this notification.
        if (m_listeners != null) {
            m_listeners.notifyListeners(16383L, this);
        }
    }

    /**
     * Passes inCycle as false, so Control is asked for new market data whenever the mask changes.
     */
    public void subscribe(IRecordListener listener) {
        subscribe(listener, false);
    }
    /**
     * Adds a listener and merges its flags into the set's combined mask. A new set starts with a
     * shallow clear, so values from an earlier subscription are not delivered. The new listener
     * gets onRecordChanged at once if the set already had flags or contract details are known. The
     * availability listener then gets the current state. Exceptions from these callbacks are
     * logged, not thrown.
     */
    public synchronized void subscribe(IRecordListener listener,  boolean inCycle) {
        if (m_listeners == null) {
            clear(false);
            m_listeners = new MktDataListeners();
        }
        if (Control.logAll()) {
            S.log("Record lst BEFORE ADD " + (m_listeners == null ? "EMPTY" : String.valueOf(m_listeners.flags())), true);
        }

        long oldFlags = m_listeners.flags();
        long flags =  m_listeners.add(listener);
        Control instance = Control.instance();

        // With inCycle true, no request is sent here even when the mask changed.
        if (!inCycle && flags != oldFlags) {
            instance.requestMktData();
        }

        logContractNewsSubscription(oldFlags, flags);

        IMarketDataAvailabilityListener mktListener = instance.marketDataAvailabilityListener();
        // A zero old mask with no details means there is nothing to show yet, so the initial
        // callback is skipped.
        if ((oldFlags != 0L) || (contractDetails() != null)) {
            try {
                listener.onRecordChanged(this);
                if (mktListener != null) {
                    mktListener.onUpdated(mktDataAvailability());
                }
            } catch (Throwable t) {
                S.err("record notify error: " + Log.errorDetails(t), t );
            }
        }
        if (Control.logAll()) {
            S.log("Record lst " + listener.flags() + " ADDED  " + (m_listeners == null ? "EMPTY" : String.valueOf(m_listeners.flags())), true);
        }
    }

    /**
     * Checks the news bit 0x10000000000000. "subscribed" is logged whenever the new mask has the
     * bit, even if it was already set. "unsubscribed" is logged only when the bit was set before
     * and is now clear.
     */
    private void logContractNewsSubscription(long oldFlags, long flags) {
        // news subscription bit
        long newsSubscribed = flags & 0x10000000000000L;
        long newsSubscribedOld = oldFlags & 0x10000000000000L;
        if (newsSubscribed > 0) {
            S.log("Contract news subscribed  for " + conidExch(), true);
        } else if (newsSubscribedOld > 0) {
            S.log("Contract news unsubscribed  for " + conidExch(), true);
        }
    }

    public synchronized void unsubscribe(IRecordListener listener) {
        unsubscribe(listener, false);
    }

    /**
     * Removes a listener and recomputes the combined mask. Control is asked for new requests when
     * the mask changed and inCycle is false. Returns at once if no set exists. Once the mask
     * reaches zero, the record is cleared shallowly while the set still exists, then the set is
     * discarded, so the next subscribe starts fresh.
     */
    public synchronized void unsubscribe(IRecordListener listener, boolean inCycle) {
        if (m_listeners == null) {
            return;
        }
        if (Control.logAll()) {
            S.log("Record lst BEFORE REMOVE " + (m_listeners == null ? "EMPTY" : String.valueOf(m_listeners.flags())), true);
        }
        long oldFlags = m_listeners.flags();

        long flags = m_listeners.remove(listener);
        if (!inCycle && flags != oldFlags) {
             Control.instance().requestMktData();
        }
        logContractNewsSubscription(oldFlags, flags);


        if (flags == 0) {
            clear(false);
            m_listeners = null;
        }
        if (Control.logAll()) {
            S.log("Record lst " + listener.flags() + " Removed  " + (m_listeners == null ? "EMPTY" : String.valueOf(m_listeners.flags())), true);
        }
    }

    /**
     * Returns null when there are no listeners or their combined mask is zero. For example, a mask
     * of 0x2000000000001 carries m_expiryType, while a mask of 0x1 sends null for it.
     */
    public synchronized MarketRequest createMktDataRequest() {
        if (m_listeners == null) { return null; }

        long flags = m_listeners.flags();
        MarketRequest request = null;
        if (flags != 0) {
            Integer expiryType = (0x2000000000000L & flags) != 0 ? m_expiryType: null;
            request = new MarketRequest(serverId(), conidExch(), flags, expiryType);
        }
        return request;
    }

    /**
     * Answers synchronously from cached contract details when they are present. Otherwise it asks
     * Control, and on success stores the details on this record before forwarding them, so later
     * calls take the cached path. Failure reasons are passed to the processor unchanged.
     */
    public void requestContractDetails(final IContractDetailsProcessor processor) {
        if (contractDetails() != null ) {
            processor.onTypeMenu(contractDetails());
        } else {
            Control.instance().requestContractDetails(conidExch(), new IContractDetailsProcessor(){
                @Override
                public void onTypeMenu(final ContractDetails contractDetails) {
                    // Stored before the processor runs, so the processor sees the record already
                    // updated.
                    Record.this.contractDetails(contractDetails);

                    if (S.debugEnabled()) {
                         StringBuffer sb = new StringBuffer(100);
                        sb.append("ContractDetails OK:")
                            .append("underlying=").append(contractDetails.underlying()).append("; ")
                            .append("description=").append(contractDetails.description()).append("; ")
                            .append("companyName=").append(contractDetails.companyName()).append("; ")
                            .append("listingExchange=").append(contractDetails.listingExchange()).append("; ")
                            .append("availableChartPeriods=").append(contractDetails.availableChartPeriods());
                        S.debug(sb.toString());
                    }
                    processor.onTypeMenu(contractDetails);
                }

                @Override
                public void fail(String reason) {
                    if (S.extLogEnabled()) {
                        S.log(StringUtils.concatAll("ContractDetails FAIL: ", reason));
                    }
                    processor.fail(reason);
                }
            });
        }
    }

    @Override
    public String toString() {
        return "Record[" +
                "m_conidExch=" + conidExch() +
                ", " + String.valueOf(contractDetails()) +
                "]";
    }
    /**
     * Computed on the first call after each invalidation, then reused until the change price,
     * rendering hint or security type changes.
     */
    public String changePriceFormatted() {
        if (m_changePriceFormatted == null) {
            m_changePriceFormatted = calcChangePriceFormatted(m_changePrice, secType(), m_priceRenderingHint);
        }
        return m_changePriceFormatted;
    }
    /**
     * For CASH contracts, removes the zeros and dots that follow an optional sign, keeping the
     * sign and everything from the first significant character on. "-0.00012" has a sign, so start
     * is 1; the loop stops at index 6 on '1', giving "-12". "+1.5" stops at once, start equals
     * end, and it is unchanged. "0.00" never breaks, end becomes the last index 3, giving "0".
     * Other security types, one-character strings, and inputs rejected by the S checks are
     * returned as they are.
     */
    public static String calcChangePriceFormatted(String changePrice, String secType, int priceRenderingHint) {
        int start = 1;
        String changePriceFormatted = changePrice;
        if (SecType.CASH.key().equals(secType) && !S.isNull(priceRenderingHint) && S.isNotNull(changePrice)) {
            int len = changePrice.length();
            if (len > 1) {
                boolean hasSign = changePrice.startsWith("-") || changePrice.startsWith("+");
                start = hasSign? 1 : 0;
                int end = start;
                // skip leading zeros and dots after the sign
                for (int index = start; index < len; index++) {
                    // end is set before the test, so it ends at the first significant character,
                    // or at the last character when all of them are zeros or dots.
                    end = index;
                    char ch = changePrice.charAt(index);
                    if (ch != '0' && ch != '.') {
                        break;
                    }
                }
                if (start != end) {
                    changePriceFormatted = changePrice.substring(0, start) + changePrice.substring(end);
                }
            }
        }
        return changePriceFormatted;
    }
}
