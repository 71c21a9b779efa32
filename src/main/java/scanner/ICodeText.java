/*
 * Read access to an item's code and its display text.
 */
package scanner;

public interface ICodeText {
	String code();
	String text();
}
