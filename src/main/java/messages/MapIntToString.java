package messages;

import utils.ArString;
import utils.S;
import utils.StringTokenizer;

public class MapIntToString extends AbstractMapIntToString {

    /**
     * Input that S.isNotNull rejects gives an empty map.
     */
    public static MapIntToString parse(String s) {
        MapIntToString map = new MapIntToString();
        if (S.isNotNull(s)) {
            map.parseData(s);
        }
        return map;
    }

    @Override
    protected void parseData(String msg) {
        StringTokenizer st = new StringTokenizer(msg, FixConstants.FIELDSEPARATOR);
        int nextMinLength = 0;
        for (; st.hasMoreTokens();) {
            String s = st.nextToken();
            int idx = s.indexOf('=');
            // Fields with no '=' or an empty tag part are skipped.
            if (idx > 0) {
                String keyStr = s.substring(0, idx);
                int keyInt = Integer.parseInt(keyStr);
                String val = s.substring(idx + 1);
                // skip tokens belonging to raw data announced by the preceding length tag
                int length = val.getBytes().length;
                // After a raw data length tag, following tokens are consumed while the summed byte
                // count differs from the announced length.
                for (; nextMinLength != 0 && length != nextMinLength && st.hasMoreTokens(); length += st.nextToken().getBytes().length) {
                }
                if (keyInt == BaseMessage.rawdatalength) {
                    nextMinLength = Integer.parseInt(val);
                } else {
                    nextMinLength = 0;
                }
                // The raw data field itself is never stored, and a later single-valued tag
                // overwrites an earlier one.
                if (keyInt != BaseMessage.rawdata) {
                    String val1 = new String(val);
                    if (BaseMessage.couldHaveMultipleValues(keyInt)) {
                        ArString l = (ArString) get(keyInt);
                        if (l == null) {
                            l = new ArString();
                            put(keyInt, l);
                        }
                        l.addString(val1);
                    } else {
                        put(keyInt, val1);
                    }
                }
            }
        }
    }

}
