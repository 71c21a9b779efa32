/*
 * Names the data fields a market data request can ask for, each as one bit in a long mask, and
 * builds a numbered list of them. The static block creates one MktDataField per flag, and each
 * takes the next number from a shared counter. MAX_MKT_DATA_FIELDS_NUM then records the list size
 * once that block has run.
 */
package mktdata;

import utils.ArrayList;

public class MktDataField extends BaseFlagMask
{
    /**
     * Flags 1 through 8192 fill bits 0 to 13, which are the bits ALL_REALTIME combines, giving it
     * the value 16383. Other flags use higher bits up to 52, and each flag must keep its own
     * single bit so that masks can be combined with OR.
     */
    public static final long LAST_PRICE	= 1;
    public static final long CHANGE_PRICE = 2;
    public static final long CHANGE_PERCENT	= 4;
    public static final long BID_SIZE	= 8;
    public static final long BID_PRICE	= 16;
    public static final long ASK_SIZE	= 32;
    public static final long ASK_PRICE	= 64;
    public static final long VOLUME = 128;
    public static final long HIGH	= 256;
    public static final long LOW = 512;
    public static final long HIGH_52_WEEK = 1L << 41;
    public static final long LOW_52_WEEK = 1L << 42;
    public static final long OPEN	= 1L << 43;
    public static final long CLOSE = 1L << 44;

    public static final long AVG_DAILY_VOL = 1L << 30;
    public static final long PCRATIO = 1L << 33;
    public static final long DIVIDEND = 1L << 34;
    public static final long DIVIDEND_YIELD = 1L << 35;
    public static final long EX_DATE = 1L << 36;
    public static final long MARKETCAP = 1L << 37;
    public static final long INDUSTRY = 1L << 28;
    public static final long CATEGORY = 1L << 29;
    public static final long PE = 1L << 38;
    public static final long EPS = 1L << 39;
    public static final long OPT_IMPL_VOL = 1L << 31;
    public static final long HISTORIC_VOL = 1L << 32;
    public static final long COST_BASIS	= 1L << 40;

    public static final long POSITION = 1024;
    public static final long FORMATTED_POSITION	= 1L << 45;
    public static final long MARKET_VALUE = 2048;
    public static final long AVERAGE_PRICE = 4096;
    public static final long UNREALIZED_PNL	= 8192;
    public static final long FORMATTED_UNREALIZED_PNL = 1L << 47;

    /**
     * These three shifts are done in int and then widened to long, which is correct only for
     * shifts below 31. A shift of 31 would give a negative int that widens with all of its high
     * bits set.
     */
    public static final long SYMBOL = 1 << 14;
    public static final long CONTRACT_DESCRIPTION_1	= 1 << 15;
    public static final long CONTRACT_DESCRIPTION_2	= 1 << 16;
    public static final long CONTRACT_DESCRIPTION_4	= 1L << 51;
    public static final long COMPANY_NAME = 1L << 17;
    public static final long SEC_TYPE = 1L << 18;
    public static final long LISTING_EXCHANGE = 1L << 19;
    public static final long MARKET_DATA_AVAILABILITY = 0L;

    public static final long PRICE_RENDIRING_HINT = 1L << 46;
    public static final long AVAILABLE_CHART_PERIODS = 1L << 23;
    public static final long WIDE_PRICE_ATTRIBUTES = 1L << 48;
    public static final long EXPIRY_TYPE = 1L << 49;
    public static final long COMBO_CAPABILITIES = 1L << 50;
    public static final long CONTRACT_NEWS = 1L << 52;

    // ------------------
	// Preset to all real-time
    // 0011 1111 1111 1111
    // ------------------
    public static final long ALL_REALTIME 	=
            LAST_PRICE
                    | CHANGE_PRICE
                    | CHANGE_PERCENT
                    | BID_SIZE
                    | BID_PRICE
                    | ASK_SIZE
                    | ASK_PRICE
                    | VOLUME
                    | HIGH
                    | LOW
                    | POSITION
                    | MARKET_VALUE
                    | AVERAGE_PRICE
                    | UNREALIZED_PNL;

    /**
     * Holds one MktDataField per flag, in the order the static block adds them, so each field's
     * number matches its index in this list.
     */
    public static final ArrayList ALL_FIELDS;

    /**
     * Must stay declared above the static block, because static initializers run in text order. If
     * it were moved below the block, the reset to 0 would run after the 47 fields were numbered,
     * and later fields would repeat numbers from 0 onward.
     */
    private static int s_counter = 0;

    static {
        // Adds 47 fields, numbered 0 to 46 by count(), so the order of these add calls fixes each
        // field's number.
        ALL_FIELDS = new ArrayList();
        ALL_FIELDS.add( new MktDataField( LAST_PRICE, "Last"));
        ALL_FIELDS.add( new MktDataField( CHANGE_PRICE, "Change Price"));
        ALL_FIELDS.add( new MktDataField( CHANGE_PERCENT, "Change Percent"));
        ALL_FIELDS.add( new MktDataField( BID_SIZE, "Bid Size"));
        ALL_FIELDS.add( new MktDataField( BID_PRICE, "Bid Price"));
        ALL_FIELDS.add( new MktDataField( ASK_SIZE, "Ask Size"));
        ALL_FIELDS.add( new MktDataField( ASK_PRICE, "Ask Price"));
        ALL_FIELDS.add( new MktDataField( VOLUME, "Volume"));
        ALL_FIELDS.add( new MktDataField( HIGH, "High"));
        ALL_FIELDS.add( new MktDataField( LOW, "Low"));
        ALL_FIELDS.add( new MktDataField( HIGH_52_WEEK, "52 Week High"));
        ALL_FIELDS.add( new MktDataField( LOW_52_WEEK, "52 Week Low"));
        ALL_FIELDS.add( new MktDataField( OPEN, "Open"));
        ALL_FIELDS.add( new MktDataField( CLOSE, "Close"));
        ALL_FIELDS.add( new MktDataField( AVG_DAILY_VOL, "Avg Daily Volume"));
        ALL_FIELDS.add( new MktDataField( PCRATIO, "P/C ratio"));
        ALL_FIELDS.add( new MktDataField( DIVIDEND, "dividend"));
        ALL_FIELDS.add( new MktDataField( DIVIDEND_YIELD, "dividend yield"));
        ALL_FIELDS.add( new MktDataField( EX_DATE, "Ex-date"));
        ALL_FIELDS.add( new MktDataField( MARKETCAP, "market cap"));
        ALL_FIELDS.add( new MktDataField( INDUSTRY, "industry"));
        ALL_FIELDS.add( new MktDataField( CATEGORY, "category"));
        ALL_FIELDS.add( new MktDataField( PE, "P/E"));
        ALL_FIELDS.add( new MktDataField( EPS, "EPS"));
        ALL_FIELDS.add( new MktDataField( OPT_IMPL_VOL, "Opt Implied Volatility"));
        ALL_FIELDS.add( new MktDataField( HISTORIC_VOL, "Historic Volatility"));
        ALL_FIELDS.add( new MktDataField( COST_BASIS, "Cost Basis"));
        ALL_FIELDS.add( new MktDataField( POSITION, "Position"));
        ALL_FIELDS.add( new MktDataField( FORMATTED_POSITION, "Formatted Position"));
        ALL_FIELDS.add( new MktDataField( MARKET_VALUE, "Market Value"));
        ALL_FIELDS.add( new MktDataField( AVERAGE_PRICE, "Average Price"));
        ALL_FIELDS.add( new MktDataField( UNREALIZED_PNL, "Unrealized Pnl"));
        ALL_FIELDS.add( new MktDataField( FORMATTED_UNREALIZED_PNL, "Formatted Unrealized Pnl"));
        ALL_FIELDS.add( new MktDataField( SYMBOL, "Symbol"));
        ALL_FIELDS.add( new MktDataField( CONTRACT_DESCRIPTION_1, "Contract Description 1"));
        ALL_FIELDS.add( new MktDataField( CONTRACT_DESCRIPTION_2, "Contract Description 2"));
        ALL_FIELDS.add( new MktDataField( CONTRACT_DESCRIPTION_4, "Contract Description 4"));
        ALL_FIELDS.add( new MktDataField( COMPANY_NAME, "Company Name"));
        ALL_FIELDS.add( new MktDataField( SEC_TYPE, "Security Type"));
        ALL_FIELDS.add( new MktDataField( LISTING_EXCHANGE, "Listing Exchange"));
        ALL_FIELDS.add( new MktDataField( MARKET_DATA_AVAILABILITY, "Market Data Availability"));
        ALL_FIELDS.add( new MktDataField( PRICE_RENDIRING_HINT, "price rendering hint"));
        ALL_FIELDS.add( new MktDataField( AVAILABLE_CHART_PERIODS, "avail chart periods"));
        ALL_FIELDS.add( new MktDataField( WIDE_PRICE_ATTRIBUTES, "Wide Price Attributes"));
        ALL_FIELDS.add( new MktDataField( EXPIRY_TYPE, "Future Contract Roll Type"));
        ALL_FIELDS.add( new MktDataField( COMBO_CAPABILITIES, "Combo capabilities"));
        ALL_FIELDS.add( new MktDataField( CONTRACT_NEWS, "Contract News"));
    }

    /**
     * Position of this field in creation order, taken from s_counter at construction.
     */
    private int m_number;

    /**
     * Declared after the static block so that it reads the filled list and equals 47. If it were
     * placed before the block, ALL_FIELDS would still be null and class initialization would fail.
     */
    public static final int MAX_MKT_DATA_FIELDS_NUM = ALL_FIELDS.size();

    public int number()
    {
        return m_number;
    }

    public MktDataField( long flag, String name)
    {
        super( flag, name);
        m_number = count();
    }

    /**
     * Post-increments the shared counter, so the first field gets 0. It is called from the
     * constructor, so an override in a subclass runs before that subclass's own fields are set.
     */
    protected int count()
    {
        return s_counter++;
    }


    /**
     * The > 0 test works for CONTRACT_NEWS because bit 52 gives a positive AND result. For bit 63
     * the result would be negative, and the test would report false.
     */
    public static void main(String args[])
    {
        // checks whether the contract news flag is set in a sample mask
        long mask = 5024500777492479L;
        long tag = CONTRACT_NEWS;

        System.out.println( "Tag set="+( (mask & tag) > 0 ));
    }
}
