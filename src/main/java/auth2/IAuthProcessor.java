/*
 * Receives the text the user entered in a dialog.
 */
package auth2;

public interface IAuthProcessor {
	void onResponse(String response);	
}
