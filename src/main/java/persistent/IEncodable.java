package persistent;

/**
 * Gives the string form that the persistent storages save.
 */
public interface IEncodable {
    String encode();
}
