/*
 * Receives a pips count; FixedColumnTextView switches to custom price drawing when it is set.
 */
package branelia.shared.ui.table;

public interface ICashPriceTextView {
	void pips( int pips);
}
