/*
 * Adapts one DataRow for display as a table row. The price and its colours are read straight from
 * the data row. The bid and ask sides are exposed through two SizeInfo views that read the row on
 * every call. Their default background colours are not in the data row and come from setDefaultBg,
 * which AlraFenLogic.recreateRows calls right after creating each row.
 */
package amc.datamodel.alrafen;

import amc.table.BaseTableRow;

import alrafen.DataRow;

/**
 * Represents one row in AlraFen window
 */
public class AlraFenBaseRow extends BaseTableRow {
    /**
     * Stays zero until setDefaultBg runs. It is returned by the bid view's defaultBg.
     */
    private int m_defaultBidBg;
    private int m_defaultAskBg;
    
    
    /**
     * The accessors dereference m_data only when called, so each call reflects the current DataRow
     * contents. That is why m_data can be assigned in the constructor, after this initializer
     * runs.
     */
    private final SizeInfo m_bidInfo = new SizeInfo() {
        protected String valueImpl() {
            return m_data.rowBid();
        }

        public int color1() {
            return m_data.bidColor1();
        }
        
        public int color2() {
            return m_data.bidColor2();
        }
        
        public int defaultBg() {
            return m_defaultBidBg;
        }
    };
    
    private final SizeInfo m_askInfo = new SizeInfo() {
        public String valueImpl() {
            return m_data.rowAsk();
        }

        public int color1() {
            return m_data.askColor1();
        }
        
        public int color2() {
            return m_data.askColor2();
        }

        public int defaultBg() {
            return m_defaultAskBg;
        }
    };
    
    private DataRow m_data;
    
    public void actionPerformed(Object source) { }
    
    public AlraFenBaseRow(DataRow data) {
        m_data = data;
    }

    public boolean focused() {
        return m_data.focus();
    }
    
    public SizeInfo bidInfo() {
        return m_bidInfo;
    }
    
    public SizeInfo askInfo() {
        return m_askInfo;
    }
    
    /**
     * A missing price shows as an empty cell rather than null.
     */
    public String price() {
        return (m_data.rowPrice() != null) ? m_data.rowPrice() : "";                               
    }
    
    public int priceBGColor() {
        return m_data.priceBGColor();
    }
    
    public int priceFGColor() {
        return m_data.priceFGColor();
    }
    
    public void setDefaultBg(int defaultBidBg, int defaultAskBg) {
        m_defaultBidBg = defaultBidBg;
        m_defaultAskBg = defaultAskBg;
    }
    
    /**
     * This is an inner class rather than a static one, so its subclasses can read the enclosing
     * row's m_data and default colours.
     */
    public abstract class SizeInfo {
        protected abstract String valueImpl();
        
        /**
         * A null side value becomes an empty string, so the callers never see null.
         */
        public String getValue() {
            String s = valueImpl();
            if (s == null) s = "";
            return s;
        }
            
        public abstract int color1();
        public abstract int color2();
        public abstract int defaultBg();
        public String getOrderTypeString() {
            String sRet = "";
            int color = color1();
            // The mask drops the top byte, so only the low 24 bits of color1 are matched. For
            // example, 0x0100F000 masks to 61440 and yields LMT, and any value not listed yields
            // an empty string.
            int value = color & 0x00FFFFFF;  
            switch (value) {
                case 15073300: sRet = "STP"; break;
                case 61440: sRet = "LMT"; break;
                case 8508029: sRet = "SLMT"; break;
            }
            return sRet;
        }
    }
}
