/*
 * Parses ticker descriptions of the form conId/underlying@exchange/companyName into read-only
 * objects. prepareNewsTickerDataList splits a "|"-separated list and builds one object per entry.
 * Missing parts become null instead of failing.
 */
package news;

import utils.ArString;
import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public class NewsTickerData {
    protected static final String DATA_LIST_SEPARATOR = "|";
    protected static final String DATA_SEPARATOR = "/";
   private static final String NEWS_EXCHANGE = "NEWS";
   protected static final String UNDER_EXCH_SEPARATOR = "@";
   
   private final String m_originalData;
   private final String m_conId;
   private final String m_underlying;
   private final String m_exchange;
   private final String m_companyName;
   private final String m_stringForDisplay;       
 
    public String conId() {
        return m_conId;
    }

    public String underlying() {
        return m_underlying;
    }

    public String exchange() {
        return m_exchange;
    }

    public String companyName() {
        return m_companyName;
    }

    public String originalData() {
        return  m_originalData;
    }

    public String stringForDisplay() {
        return m_stringForDisplay;
    }

    public boolean isNewsExchange() {
        return NEWS_EXCHANGE.equalsIgnoreCase(S.notNull(m_exchange));
    }

    /**
     * Parsing "123/ABC@SMART/Acme" gives conId "123", underlying "ABC", exchange "SMART", company
     * "Acme" and display text "Acme(ABC)". "123/ABC" gives no exchange or company, and the display
     * text is just "ABC".
     */
    private NewsTickerData(String tickerData) {
        m_originalData = tickerData;
        ArString data = StringUtils.stringSplit(tickerData, DATA_SEPARATOR);
        final int size = data.size();
        m_conId = size > 0 ? (String) data.get(0) : null;
        final String underExch = size > 1 ? (String) data.get(1) : null;
        ArString underExcData =
                S.isNotNull(underExch) ? StringUtils.stringSplit(underExch,
                        UNDER_EXCH_SEPARATOR) : new ArString();
        m_underlying = underExcData.size() > 0 ? (String) underExcData.get(0) : null;
        m_exchange = underExcData.size() > 1 ? (String) underExcData.get(1) : null;
        m_companyName = size > 2 ? (String) data.get(2) : null;
        m_stringForDisplay = S.isNotNull(m_companyName) ? m_companyName + "("
                + m_underlying + ")" : m_underlying;
    }

    /**
     * Entries that S.isNull rejects are skipped. An entry whose parsing throws is logged and left
     * out, so one bad entry does not lose the rest of the list.
     */
    public static ArrayList prepareNewsTickerDataList(String tickerDatList) {
        ArrayList list = new ArrayList();
        ArString data = StringUtils.stringSplit(tickerDatList, DATA_LIST_SEPARATOR);
        for (int i = 0; i < data.size(); i++) {

            String dataStr = data.getString(i);
            if (!S.isNull(dataStr)) {
                try {
                    list.add(new NewsTickerData(dataStr));
                } catch (Exception e) {
                    S.err("Failed to parse News Ticker="+dataStr, e);
                }
            }
        }
        return list;
    }
    
    public String toStringForDebug() {
        return "NewsTickerData [ m_conId=" + m_conId
          + (S.isNotNull(m_underlying) ? ", m_underlying=" + m_underlying : "")
          + (S.isNotNull(m_exchange) ? ", m_exchange=" + m_exchange : "")
          + (S.isNotNull(m_companyName) ? ", m_companyName=" + m_companyName  : "")
          + "]";
    }

    @Override
    public String toString() {
        return m_stringForDisplay;
    }

  
}
