// Stand-in for the trading server, which can't be had here: the FIX frames the client writes
// (messages/BaseMessage.encodeMessage) and reads (connect/Dispatcher.processMsg).
package branelia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 8=FIX.4.1 SOH 9=LLLL SOH 35=T SOH {tag=value SOH} 10=CCC SOH: the body length counts the bytes
 * from 35= up to and including the SOH before 10=, the checksum is the sum of all bytes before 10=
 * modulo 256.
 */
final class Fix {

    static final char SOH = '\001';
    static final String BEGIN_STRING = "FIX.4.1";
    private static final int MAX_HEADER = 32;

    private Fix() {
    }

    /** One message: its type (35) and the other fields in the order they were written. */
    static final class Msg {
        private final String m_type;
        private final List<String[]> m_fields = new ArrayList<>();

        Msg(String type) {
            m_type = type;
        }

        String type() {
            return m_type;
        }

        /** Like the client, a null or empty value leaves the tag out. */
        Msg add(int tag, Object value) {
            if (value != null) {
                String str = value.toString();
                if (!str.isEmpty()) {
                    m_fields.add(new String[] {Integer.toString(tag), str});
                }
            }
            return this;
        }

        /** The last value of the tag, as the client's id map keeps it; null when absent. */
        String get(int tag) {
            String key = Integer.toString(tag);
            String ret = null;
            for (String[] field : m_fields) {
                if (field[0].equals(key)) {
                    ret = field[1];
                }
            }
            return ret;
        }

        /** {tag, value} pairs in the order they stand, for requests that repeat groups of tags. */
        List<String[]> fields() {
            return m_fields;
        }

        boolean has(int tag) {
            return get(tag) != null;
        }

        byte[] encode() {
            StringBuilder body = new StringBuilder();
            body.append("35=").append(m_type).append(SOH);
            for (String[] field : m_fields) {
                body.append(field[0]).append('=').append(field[1]).append(SOH);
            }
            byte[] bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
            String len = Integer.toString(bodyBytes.length);
            while (len.length() < 4) {
                len = "0" + len;
            }
            byte[] header = ("8=" + BEGIN_STRING + SOH + "9=" + len + SOH).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream out = new ByteArrayOutputStream(header.length + bodyBytes.length + 7);
            out.write(header, 0, header.length);
            out.write(bodyBytes, 0, bodyBytes.length);
            String sum = Integer.toString((checksum(header) + checksum(bodyBytes)) % 256);
            while (sum.length() < 3) {
                sum = "0" + sum;
            }
            byte[] trailer = ("10=" + sum + SOH).getBytes(StandardCharsets.UTF_8);
            out.write(trailer, 0, trailer.length);
            return out.toByteArray();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("35=").append(m_type);
            for (String[] field : m_fields) {
                sb.append('|').append(field[0]).append('=').append(field[1]);
            }
            return sb.toString();
        }
    }

    private static int checksum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        return sum;
    }

    /**
     * Reads one frame. Returns null at the end of the stream before a frame starts; a broken
     * header, length, trailer or checksum throws, since the stream can't be followed after it.
     */
    static Msg read(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream(MAX_HEADER);
        int separators = 0;
        while (separators < 2) {
            int b = in.read();
            if (b == -1) {
                if (head.size() == 0) {
                    return null;
                }
                throw new EOFException("stream ended inside a FIX header");
            }
            head.write(b);
            if (b == SOH) {
                separators++;
            }
            if (head.size() > MAX_HEADER) {
                throw new IOException("not a FIX header: " + printable(head.toByteArray()));
            }
        }
        byte[] headBytes = head.toByteArray();
        String[] headFields = new String(headBytes, StandardCharsets.US_ASCII).split(String.valueOf(SOH));
        if (!headFields[0].equals("8=" + BEGIN_STRING) || !headFields[1].startsWith("9=")) {
            throw new IOException("not a FIX header: " + printable(headBytes));
        }
        int bodyLen;
        try {
            bodyLen = Integer.parseInt(headFields[1].substring(2));
        } catch (NumberFormatException e) {
            throw new IOException("bad body length: " + printable(headBytes));
        }
        byte[] body = in.readNBytes(bodyLen);
        byte[] trailer = in.readNBytes(7);
        if (body.length != bodyLen || trailer.length != 7) {
            throw new EOFException("stream ended inside a FIX frame");
        }
        String trailerStr = new String(trailer, StandardCharsets.US_ASCII);
        if (!trailerStr.startsWith("10=") || trailer[6] != SOH) {
            throw new IOException("bad FIX trailer: " + printable(trailer));
        }
        int sum = (checksum(headBytes) + checksum(body)) % 256;
        if (Integer.parseInt(trailerStr.substring(3, 6)) != sum) {
            throw new IOException("bad FIX checksum " + trailerStr.substring(3, 6) + ", computed " + sum);
        }
        return parseBody(new String(body, StandardCharsets.UTF_8));
    }

    private static Msg parseBody(String body) throws IOException {
        if (!body.startsWith("35=") || body.charAt(body.length() - 1) != SOH) {
            throw new IOException("bad FIX body: " + printable(body.getBytes(StandardCharsets.UTF_8)));
        }
        String[] tokens = body.substring(0, body.length() - 1).split(String.valueOf(SOH), -1);
        Msg msg = new Msg(tokens[0].substring(3));
        for (int i = 1; i < tokens.length; i++) {
            int eq = tokens[i].indexOf('=');
            if (eq <= 0) {
                throw new IOException("bad FIX field: " + tokens[i]);
            }
            int tag;
            try {
                tag = Integer.parseInt(tokens[i].substring(0, eq));
            } catch (NumberFormatException e) {
                throw new IOException("bad FIX tag: " + tokens[i]);
            }
            msg.m_fields.add(new String[] {Integer.toString(tag), tokens[i].substring(eq + 1)});
        }
        return msg;
    }

    static String printable(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).replace(SOH, '|');
    }
}
