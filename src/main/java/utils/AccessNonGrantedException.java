/*
 * Checked exception thrown when a device value such as the phone number may not be read.
 */
package utils;

public class AccessNonGrantedException extends Exception {

	public AccessNonGrantedException() {
	}

	public AccessNonGrantedException(String message) {
		super(message);
	}
}
