/*
 * Checked exception raised when the text of a FIX field cannot be parsed.
 */
package messages;

public class InvalidDataException extends Exception {

    public InvalidDataException(String message) {
        super(message);
    }
}
