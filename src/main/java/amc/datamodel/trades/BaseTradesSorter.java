/*
 * Supplies three shared comparators for sorting trades: by trade time alone, by side then time,
 * and by symbol then time. Trade time is a String here, so ties are broken by its string ordering.
 */
package amc.datamodel.trades;

import trades.Trade;

import utils.IComparator;

public class BaseTradesSorter {
    
    public static final IComparator BY_TIME_COMPARATOR = new IComparator() {
        
        public int compare(Object o1, Object o2) {
            // Both arguments must be Trade instances; anything else throws ClassCastException.
            Trade t1 = (Trade)o1;
            Trade t2 = (Trade)o2;
            return t1.tradeTime().compareTo(t2.tradeTime());
        }
    };
    
    public static final IComparator BY_ACTION_COMPARATOR = new IComparator() {
        
        public int compare(Object o1, Object o2) {
            Trade t1 = (Trade)o1;
            Trade t2 = (Trade)o2;
            // Subtracting the two side chars gives the sign of their order directly, and two chars
            // cannot overflow an int.
            int diff = t1.side().charValue() - t2.side().charValue(); 
            if (diff == 0) {
                diff = t1.tradeTime().compareTo(t2.tradeTime());
            }
            return diff;
        }
    };
    
    public static final IComparator BY_SYMBOL_COMPARATOR =new IComparator() {
        
        public int compare(Object o1, Object o2) {
            Trade t1 = (Trade)o1;
            Trade t2 = (Trade)o2;
            int diff = t1.symbol().compareTo(t2.symbol());
            if (diff == 0) {
                diff = t1.tradeTime().compareTo(t2.tradeTime());
            }
            return diff;
        }
    };

}
