/*
 * A dialog callback that also supplies challenge text for the dialog to show.
 */
package auth2;

public interface IPlatinumProcessor extends IAuthProcessor {
	String challenge();
}
