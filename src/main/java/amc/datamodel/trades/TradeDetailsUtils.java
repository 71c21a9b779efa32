/*
 * Formats single fields of a Trade as display strings, each helper returning null instead of a
 * string when the trade lacks that field.
 */
package amc.datamodel.trades;

import java.util.Calendar;

import trades.Trade;

import utils.NumberUtils;
import utils.S;
import utils.TimeUtilities;

public class TradeDetailsUtils {
    
    public static final int TRADE_DETAILS_FLAGS = 15604;

    public static String getNetAmountStr(Trade trade) {
        Double netAmt = trade.netAmount();
        // The commission and realized P&L helpers below follow the same pattern: check for null,
        // then format.
        return netAmt != null ? NumberUtils.toString(netAmt.doubleValue(), 2) : null;
    }
    
    public static String getComissionStr(Trade trade) {
        Double comission = trade.comission();
        return comission != null ? NumberUtils.toString(comission.doubleValue(), 2) : null;
    }
    
    public static String getTradeTimeStr(Trade trade, Calendar temp) {
        String time = trade.tradeTime();
        // The caller's Calendar is handed to the time conversion, so callers can reuse one
        // instance across many trades.
        return S.isNotNull(time) ? TimeUtilities.toLocalTimeZoneHHMMSS(time, temp) : null;
    }
    
    public static String getRealizedPnlStr(Trade trade) {
        Double realPnl = trade.realizedPnl();
        return realPnl != null ? NumberUtils.toString(realPnl.doubleValue(), 2) : null;
    }
}
