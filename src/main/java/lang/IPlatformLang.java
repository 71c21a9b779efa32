/*
 * One-method lookup that maps a phrase string to a String.
 */
package lang;

public interface IPlatformLang {
	String get(String phrase);
}
