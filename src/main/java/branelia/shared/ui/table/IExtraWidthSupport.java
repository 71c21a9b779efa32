/*
 * Takes an extra pixel amount that is added to a computed column width.
 */
package branelia.shared.ui.table;

public interface IExtraWidthSupport {
	void extraWidth( int extraWidth);

}
