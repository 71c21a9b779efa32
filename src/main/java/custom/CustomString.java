/*
 * Holds one custom string key together with either the value the server returned for it or an
 * error text. The value is null when only a key was given, as in requests.
 */
package custom;

public class CustomString {
    private String m_error;
    private final String m_key, m_value;

    public String key() {
        return m_key;
    }

    public String value() {
        return m_value;
    }

    public String error() {
        return m_error;
    }

    public void error(String error) {
        m_error = error;
    }

    public CustomString(String key, String value) {
        m_key = key;
        m_value = value;
    }

    public CustomString(String key) {
        this(key, null);
    }

    public String toString() {
        return "CustomString[key=" + m_key + (m_value == null ? "" : ",value=" + m_value) + (m_error == null ? "" : ",error=" + m_error) + "]";
    }
}
