/*
 * Stores configuration as key=value pairs separated by fieldSeparator(). The constructor and
 * decode pass text through parseData to the parser from getParser(), which uses integer keys by
 * default. encode writes the entries back in the same format. Subclasses choose the parser and
 * separator by overriding those two methods. The constructor calls them before any subclass fields
 * are set, so overrides must not read such fields.
 */
package persistent;

import java.util.Enumeration;

import messages.AbstractMapIntToString;

import utils.CoreSettings;
import utils.S;
import utils.StringTokenizer;

public class AbstractConfigMap
    extends AbstractMapIntToString implements IEncodable, IDecodable
{
    public static String FIELD_SEPARATOR = CoreSettings.configMapSeparator();

    protected static interface IParser
    {
        public void parce(String data, AbstractMapIntToString storage, String separator);
    }

    /**
     * Each token is split at its first '=', so "5=a=b" stores key 5 with value "a=b". Tokens
     * without '=' or with an empty key are skipped. A non-numeric key makes Integer.parseInt
     * throw, leaving the entries before it stored.
     */
    protected static IParser INTEGER_PARSER = new IParser() {
        @Override
        public void parce(String data, AbstractMapIntToString storage, String separator)
        {
            StringTokenizer st = new StringTokenizer(data, separator);
            while (st.hasMoreTokens())
            {
                String s = st.nextToken();
                int idx = s.indexOf('=');
                if (idx > 0)
                {
                    String keyStr = s.substring(0, idx);
                    int keyInt = Integer.parseInt(keyStr);
                    String val = s.substring(idx + 1);
                    storage.put(keyInt, val);
                }
            }
        }
    };

    protected static IParser STRING_PARSER = new IParser() {
        @Override
        public void parce(String data, AbstractMapIntToString storage, String separator)
        {
            StringTokenizer st = new StringTokenizer(data, separator);
            while (st.hasMoreTokens())
            {
                String s = st.nextToken();
                int idx = s.indexOf('=');
                if (idx > 0)
                {
                    String keyStr = s.substring(0, idx);
                    String val = s.substring(idx + 1);
                    storage.put(keyStr, val);
                }
            }
        }
    };

    /**
     * Trims the whole token before splitting, so " k=v " gives key "k", but spaces next to '=' are
     * kept.
     */
    protected static IParser STRING_TRIM_PARSER = new IParser() {
        @Override
        public void parce(String data, AbstractMapIntToString storage, String separator)
        {
            StringTokenizer st = new StringTokenizer(data, separator);
            while (st.hasMoreTokens())
            {
                String s = st.nextToken().trim();
                int idx = s.indexOf('=');
                if (idx > 0)
                {
                    String keyStr = s.substring(0, idx);
                    String val = s.substring(idx + 1);
                    storage.put(keyStr, val);
                }
            }
        }
    };

    protected IParser getParser() { return INTEGER_PARSER; }

    public AbstractConfigMap()
    {
        this(null);
    }

    public AbstractConfigMap(String data)
    {
        if (S.isNotNull(data))
            parseData(data);
    }

    protected String fieldSeparator() { return FIELD_SEPARATOR; }

    /**
     * this method implements default behavior for this kind of configuration.
     */
    @Override
    protected void parseData(String data)
    {
        getParser().parce(data, this, fieldSeparator());
    }

    @Override
    public String encode()
    {
        // Writes no trailing separator; a value containing the separator would be split apart
        // again by decode.
        StringBuffer b = new StringBuffer();
        Enumeration e = keys();
        while (e.hasMoreElements())
        {
            Object key = e.nextElement();
            Object value = get(key);
            b.append(key);
            b.append('=');
            b.append(value);
            if (e.hasMoreElements())
                b.append(fieldSeparator());
        }
        return b.toString();
    }

    @Override
    public void decode(String data)
    {
        // Clearing first makes decode replace the contents rather than merge into them.
        clear();
        parseData(data);
    }

    @Override
    public synchronized Object put(int key, Object value)
    {
        // A null value is ignored: the existing entry for key stays and null is returned.
        return value != null ? super.put(key, value) : null;
    }
}
