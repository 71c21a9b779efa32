/*
 * Exposes one integer hint used when rendering a price.
 */
package branelia.shared.ui.table;

public interface ICashPriceSupport {
	int getPriceRenderingHint();
}
