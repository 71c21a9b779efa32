/*
 * A dialog callback that also supplies challenge bytes for the dialog.
 */
package auth2;

public interface IBingoProcessor extends IAuthProcessor {
	byte[] challenge();
}
