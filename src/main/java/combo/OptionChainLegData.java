/*
 * Mutable holder for one option chain cell or stock row. The strike is fixed at construction,
 * while conidex, multiplier, quotes and selected side are set and changed through setters that
 * share the getters' names. A null strike marks a stock leg, and OptionChainSelectedLeg uses that
 * to choose display text and default size. The selected side is shared state, written by both
 * OptionChainSelectedLeg and SelectedLegsModel.
 */
package combo;

import control.Side;

public final class OptionChainLegData {

    private final String m_strike;

    /**
     * SelectedLegsModel.getLegIndex compares this value by reference. The same String instance
     * must therefore be kept, or a second click on the leg will not find it.
     */
    private String m_legConidex;
    private String m_legMultiplier;
    private String m_last;
    private String m_bidSize;
    private String m_askSize;
    private String m_bid;
    private String m_ask;
    private String m_change;
    /**
     * Null means the leg is not selected. SelectedLegsModel sets it when a leg is selected and
     * clears it when the leg is deselected, and OptionChainSelectedLeg reads null as NO_SIDE.
     */
    private Side m_selectedSide;
    private String m_mktDataAvailability;

    
    public String strike() {
        return m_strike;
    }

    
    public String legConidex() {
        return m_legConidex;
    }
    
    
    public String legMultiplier() {
        return m_legMultiplier;
    }

    public String last() {
        return m_last;
    }

    
    public String bidSize() {
        return m_bidSize;
    }

    
    public String askSize() {
        return m_askSize;
    }

    public String change() {
        return m_change;
    }

    
    public String bid() {
        return m_bid;
    }

    
    public String ask() {
        return m_ask;
    }

    
    public Side selectedSide() {
        return m_selectedSide;
    }
    
    
    public String mktDataAvailability() {
        return m_mktDataAvailability;
    }

    
    public void legConidex(String conidEx) {
        m_legConidex = conidEx;
    }

    public void legMultiplier(String multiplier) {
        m_legMultiplier = multiplier;
    }

    public void last(String last) {
        m_last = last;
    }

    
    public void bid(String bid) {
        m_bid = bid;
    }

    
    public void ask(String ask) {
        m_ask = ask;
    }

    
    public void bidSize(String bidSize) {
        m_bidSize = bidSize;
    }

    
    public void askSize(String askSize) {
        m_askSize = askSize;
    }

    
    public void change(String change) {
        m_change = change;
    }

    
    public void selectedSide(Side selectedSide) {
        m_selectedSide = selectedSide;
    }

    
    public void mktDataAvailability(String availability) {
        m_mktDataAvailability = availability;
    }

    
    /**
     * The no-argument form leaves the strike null, which is how a stock leg is created.
     */
    public OptionChainLegData() {
        this(null);
    }

    public OptionChainLegData(String strikePrice) {
        m_strike = strikePrice;
    }

    public boolean isStockLeg() {
        return m_strike == null;
    }

    @Override
    public String toString() {
        return "OptionChainLegData["
                + "strike=" + m_strike
                + ", legConidex=" + m_legConidex
                + ", selectedSide=" + m_selectedSide
               + "]";
    }
    
}
