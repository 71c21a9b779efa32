/*
 * Keeps the ordered list of selected legs for an option chain. A click toggles a leg in or out,
 * with a cap of 4 legs in combo builder mode and 10 otherwise, and the combo premium is recomputed
 * after changes. Two optional listeners are told of changes: the dialog listener after a selection
 * or mode change, and the combo dialog listener when one leg's data is updated. Selection state
 * lives partly in this list and partly in each leg's selected side, which this class sets and
 * clears to keep the two in step. createComboConidEx turns the current legs into one combo key
 * string.
 */
package combo;

import contract.ConidEx;
import contract.Right;

import control.Side;

import utils.ArrayList;

/*
 * Handles operations with selected legs
 */
public final class SelectedLegsModel {
    public static final int MAX_SELECTED_CONTRACTS_QTY = 10;
    public static final int MAX_LEGS_QTY = 4;

    /**
     * The sum of the leg premiums is divided by this value. For example, legs worth 250 and -100
     * give (250 - 100) / 100 = 1.5.
     */
    public static final double COMBO_MULTIPLIER_DEFAULT = 100.0;

    public interface IDialogListener {

        void onSelectionChanged();
    }

    public interface IComboDialogListener {

        void onLegDataChanged(OptionChainSelectedLeg leg);

        void onDialogHIghtChanged(int height);
    }

    // ########## Properties
    private IComboDialogListener m_comboDialogListener;
    private final ArrayList m_legs = new ArrayList();     // <OptionChainSelectedLeg>
    private String m_comboKey;
    private IDialogListener m_dialogListener;
    private double m_comboMultiplier = COMBO_MULTIPLIER_DEFAULT;
    /**
     * Double.MAX_VALUE here means the premium is unknown. It is set when builder mode is left and
     * when any leg's premium cannot be computed.
     */
    private double m_premium;


    public IComboDialogListener comboDialogListener() {
        return m_comboDialogListener;
    }
    
    
    public ArrayList legs() {
        return m_legs;
    }

    
    public double comboPremium() {
        return m_premium;
    }


    public String comboKey() {
        return m_comboKey;
    }

    
    public boolean isEmpty() {
        return m_legs.isEmpty();  // isEmpty() == (size() == 0)
    }
    // ###########

    
    public void dialogListener(IDialogListener dialogListener) {
        m_dialogListener = dialogListener;
    }

    public void comboDialogListener(IComboDialogListener listener) {
        m_comboDialogListener = listener;
    }

    public void comboKey(String comboKey) {
        m_comboKey = comboKey;
    }

    // returns true if specified leg was handled in some way, false - means
    // quantity of legs exceeded
    public boolean onLegClick(OptionChainLegData legData, Right right, String expiry, boolean comboBuilderMode) {
        boolean result = false;
        String legConidex = legData.legConidex();
        // linear search, the list is small
        int index = getLegIndex(legConidex);
        if (index == -1) {  // not selected earlier, insert
            // The cap is checked only when adding, so deselecting still works at the limit. For
            // example, a fifth leg in builder mode is refused: the method returns false and
            // changes no state.
            if ((comboBuilderMode && m_legs.size() >= MAX_LEGS_QTY)
                || (comboBuilderMode == false && m_legs.size() >= MAX_SELECTED_CONTRACTS_QTY)) {
                return result;
            }
            OptionChainSelectedLeg newLeg = new OptionChainSelectedLeg(legData, right, expiry);
            // This replaces the buy side set by the new leg's constructor, so a selection made
            // outside builder mode has NO_SIDE.
            legData.selectedSide(comboBuilderMode ? Side.BUY_SIDE : Side.NO_SIDE);
            m_legs.add(newLeg);
        }
        else {
            // Has already been selected, deselect.
            // Reset click effects flag.
            legData.selectedSide(null);
            // Remove from selection list.
            m_legs.removeElementAt(index);
        }
        // Both a selection and a deselection end here, so the premium and the dialog listener are
        // updated once for each accepted click.
        updateComboPremium();
        notifyDialogListener();
        return true;
    }

    private int getLegIndex(String legConidex) {
        int size = m_legs.size();
        // Legs are compared by reference, so a conidex that is an equal but distinct String counts
        // as not selected and its leg would be added a second time.
        for (int i = 0; i < size; i++) {
            OptionChainSelectedLeg leg = (OptionChainSelectedLeg) m_legs.get(i);
            //must be ==
            if (leg.legData().legConidex() == legConidex) {
                return i;
            }
        }
        return -1;
    }

    public void changeMode(boolean comboBuilderMode) {
        // same logic is applied to all cases
        // just set click effects
        for (int i = 0; i < m_legs.size(); i++) {
            OptionChainSelectedLeg leg = (OptionChainSelectedLeg) m_legs.get(i);
            // When leaving builder mode each side is cleared to null here, and the list is then
            // emptied below.
            leg.legData().selectedSide(comboBuilderMode ? Side.BUY_SIDE : null);
        }
        // if builder mode remove all legs except first MAX_LEGS_QTY first
        // premium should be updated here too
        if (comboBuilderMode) {
            // The loop runs from the end so that removals do not shift the indexes still to be
            // visited. For example, with 6 legs, indexes 5 and 4 are removed and 0 to 3 stay.
            for (int i = m_legs.size() - 1; i >= MAX_LEGS_QTY; i--) {
                OptionChainSelectedLeg leg = (OptionChainSelectedLeg) m_legs.get(i);
                leg.legData().selectedSide(null);  // remove click effects
                m_legs.removeElementAt(i);
            }
            updateComboPremium();
        }
        else {
            // just remove all
            m_legs.removeAllElements();
            m_premium = Double.MAX_VALUE;
        }
        notifyDialogListener();
    }

    // combine selected legs into a combo conidex string
    public String createComboConidEx()
    {
        // Each leg becomes a ComboLeg whose ratio is its quantity, negated for a side that is not
        // a buy; selling 2, for example, gives -2.
        ConidEx conidEx = new ConidEx(m_comboKey);
        ArrayList comboLegs = conidEx.legs();
        for (int i = 0; i < m_legs.size(); i++) {
            OptionChainSelectedLeg leg = (OptionChainSelectedLeg) m_legs.get(i);
            OptionChainLegData legData = leg.legData();
            ConidEx.ComboLeg comboLeg = new ConidEx.ComboLeg(new ConidEx(legData.legConidex(), false), 
                    leg.isBuy() ? leg.quantity() : -leg.quantity());
            comboLegs.add(comboLeg);
        }
        return ConidEx.createComboConIdExchangeKey(conidEx);
    }

    public void onLegDataUpdated(OptionChainSelectedLeg leg) {
        if (m_comboDialogListener != null) {
            m_comboDialogListener.onLegDataChanged(leg);  // update screen
        }
        updateComboPremium();
    }


    private void updateComboPremium() {
        final double invalidPremium = Double.MAX_VALUE;
        // With no legs the previous premium is kept as it was, including after the last leg is
        // deselected.
        if (m_legs.size() == 0) return;
        double premium = 0.0;
        boolean premiumValid = true;
        for (int i = 0; i < m_legs.size(); i++) {
            OptionChainSelectedLeg selectedLeg = (OptionChainSelectedLeg) m_legs.get(i);
            double legPremium = selectedLeg.premium();
            // A single leg that cannot be priced makes the whole combo premium unknown, rather
            // than leaving a partial sum.
            if (legPremium == invalidPremium) {
                premiumValid = false;
                break;
            }
            premium += legPremium;
        }
        m_premium = premiumValid ? premium / m_comboMultiplier : invalidPremium;
    }

    private void notifyDialogListener() {
        if (m_dialogListener != null) {
            m_dialogListener.onSelectionChanged();
        }
    }
}
