package persistent;

/**
 * Restores its state from the string that IEncodable.encode() gave.
 */
public interface IDecodable {
    void decode(String data);
}
