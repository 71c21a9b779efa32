/*
 * Wraps a selected OptionChainLegData together with the chosen right, expiry and quantity, and
 * computes the leg's signed premium. The side is not stored here but in the wrapped leg data, so
 * every side read and write goes through that shared object, and construction marks it as a buy.
 * Stock legs, recognised by a null strike, show a fixed stock label and no expiry, and default to
 * a size of 100 instead of 1.
 */
package combo;

import contract.Right;

import control.Side;

import lang.CL;

import utils.NumberUtils;
import utils.S;

public final class OptionChainSelectedLeg {

    private static final int DEFAULT_SIZE = 1;
    private static final int DEFAULT_SIZE_STK = 100;
    private static char PRICE_PREFIX = 'C';

    private final OptionChainLegData m_legData; // interrelated with this object
    private final String m_expiry;
    private final Right m_right;
    private int m_quantity;

    public OptionChainLegData legData() {
        return m_legData;
    }

    
    public Right right() {
        return m_right;
    }

    
    /**
     * For an option leg the right must not be null, because its name is read.
     */
    public String rightToDisplay() {
        return m_legData.isStockLeg() 
                ? CL.get(CL.STK)
                : right().name()
                ;
    }

    
    public String expiry() {
        return m_expiry;
    }

    
    public String expiryToDisplay() {
        return m_legData.isStockLeg()
                ? ""
                : expiry()
                ;
    }

    
    public int quantity() {
        return m_quantity;
    }

    
    public char side() {
        return selectedSide().code();
    }

    
    public boolean isBuy() {
        return selectedSide().isBuySide();
    }

    /*
     * The typical default value is just 1, but for stock is 100.
     */
    public int defaultSize() {
        return m_legData.isStockLeg()
                ? DEFAULT_SIZE_STK
                : DEFAULT_SIZE;
    }

    /**
     * Missing leg data and an unset side both fall back to NO_SIDE, so side and isBuy never get
     * null.
     */
    private Side selectedSide() {
        Side side = m_legData != null ? m_legData.selectedSide() : null;
        return side == null ? Side.NO_SIDE : side;
    }

    public void quantity(int quantity) {
        m_quantity = quantity;
    }

    public void side(char side) {
        m_legData.selectedSide(Side.get(side));
    }

    public OptionChainSelectedLeg(OptionChainLegData legData, Right right, String expiry) {
        m_legData = legData;
        m_right = right;
        m_expiry = expiry;
        // Quantity starts at the default size: 1 for an option, 100 for stock.
        m_quantity = defaultSize();
        m_legData.selectedSide(Side.BUY_SIDE);
    }

    @Override
    public String toString() {
        return "OptionChainSelectedLeg["
                + "expiry=" + m_expiry
                + ", quantity=" + m_quantity
                + ", right=" + m_right
                + ", legData=" + m_legData
              + "]";
    }

    public double premium() {
        boolean isBuy = isBuy();
        // A buy uses the ask and any other side uses the bid; when that quote is missing, the last
        // price is used instead.
        String price = isBuy ? m_legData.ask() : m_legData.bid();
        if (S.isNull(price)) {
            price = m_legData.last();
        }
        boolean priceConsumed = false;
        double value = 0.0;
        if (S.isNull(price) == false) {
            // Any text up to and including the first PRICE_PREFIX character is dropped before the
            // number is parsed.
            int prefInd = price.indexOf(PRICE_PREFIX);
            String strValue = prefInd >= 0
                    ? price.substring(prefInd + 1)
                    : price;
            try {
                value = NumberUtils.parseNumber(strValue); 
                priceConsumed = true;
            }
            catch (NumberFormatException e) {
                S.err("Unknown price format:" + price, e);
            }
            if (!isBuy) {
                value = -value;
            }
        }
        String strMultiplier = m_legData.legMultiplier();
        boolean multiplierConsumed = false;
        double multiplier = 0.0;
        if (S.isNull(strMultiplier) == false) {
            try {
                multiplier = NumberUtils.parseNumber(strMultiplier); 
                multiplierConsumed = true;
            }
            catch (NumberFormatException e) {
                S.err("Unknown price format:" + price, e);
            }
        }
        // The result is quantity times signed price times multiplier. For example, buying 2 at an
        // ask of 1.50 with multiplier 100 gives 300, and selling the same gives -300.
        // Double.MAX_VALUE means the premium could not be computed because the price or multiplier
        // was missing or could not be parsed, and SelectedLegsModel checks for that value.
        return (priceConsumed && multiplierConsumed)
                ? m_quantity * value * multiplier
                : Double.MAX_VALUE
              ;
    }
}
