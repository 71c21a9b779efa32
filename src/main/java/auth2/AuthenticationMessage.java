/*
 * Base of the authentication messages, with the XDR-style codecs they share: big-endian 4- and
 * 8-byte integers, and length-prefixed strings and byte arrays padded to 4-byte boundaries. The
 * base header is three ints (version, class id, progress); fromByteArray keeps only the class id,
 * and toByteArray writes fixed values. Subclasses supply processMessage, which works with
 * AuthenticationProtocol and its IMessageProcessor.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import utils.Log;
import utils.S;

public abstract class AuthenticationMessage {

    protected static final String FAILED = "FAILED";
    protected static final String PASSED = "PASSED";
    protected static final String VERSION_ONE = "0001";
    protected static final String SEPARATOR = "|";
    protected static final String EXPIRED = "EXPIRED";

    static final String US_ASCII = "US-ASCII";

    private static final int MESSGE_CLASS_ID = 0;

    int m_messageClassID;

    /**
     * Returns the class constant 0; the id read from a stream is kept in m_messageClassID.
     */
    public int messageClassID() {
    	return MESSGE_CLASS_ID;
    }

    public String userName() { return null; }
    
    protected AuthenticationMessage() {
    };

    public void clear() {
    }

    public int authProgress() {
        return 0;
    }

    public String toString() {
        return toMsgString();
    }

    public abstract void processMessage(
			AuthenticationProtocol authProtocol, 
			AuthenticationProtocol.IMessageProcessor processor) 
					throws Exception;

    /**
     * Reads three 4-byte ints and keeps only the second; a read error is logged and left unthrown,
     * so the id may stay at its previous value.
     */
    public void fromByteArray(byte[] message) {
            ByteArrayInputStream stream = new ByteArrayInputStream(message);
            try {
                    xdr_int(stream); // version one
                    m_messageClassID = xdr_int(stream);
                    xdr_int(stream);  // authProgress
            } catch (Exception e) {
                    S.err("AuthenticationMessage.fromByteArray: " + Log.errorDetails(e), e);
            }
    }

    /**
     * Always yields 12 bytes: version 1, class id 0 and progress 1.
     */
    public byte[] toByteArray() {
            ByteArrayOutputStream msg = new ByteArrayOutputStream( 8000);

            try {
                    xdr_int( msg, 1); // version one
                    xdr_int( msg, 0); // messge class ID (of derived class)
                    xdr_int( msg, 1);  // authProgress
            } catch (Exception e) {
                    S.err(e);
            }
            return msg.toByteArray();
    }

    static public int xdr_int(java.io.InputStream in) throws Exception {
        byte b[] = new byte[4];
        in.read(b, 0, 4);
        return bytesToInt(b);
    }

    static public void xdr_int(java.io.OutputStream out, int value) throws Exception {
        byte b[] = intToBytes(value);
        out.write(b);
    }

    static public long xdr_long(java.io.InputStream in) throws Exception {
        byte b[] = new byte[8];
        in.read(b, 0, 8);
        return bytesToLong(b);
    }

    static public void xdr_long(java.io.OutputStream out, long value) throws Exception {
        byte b[] = longToBytes(value);
        out.write(b);
    }

    /**
     * Reads a length, checks it against the bytes remaining, reads that many ASCII bytes, then
     * skips padding to a 4-byte boundary: "abcde" has length 5, so 3 padding bytes follow, 12
     * bytes in all.
     */
    static public String xdr_string(java.io.InputStream in) throws Exception {
        byte l[] = new byte[4];
        in.read(l, 0, 4);
        int len = bytesToInt(l);
        checkLength(in, len);

        byte b[] = new byte[len];
        in.read(b, 0, len);
        String value = new String(b, US_ASCII);

        int padding = len % 4;
        if (padding > 0) {
            in.read(l, 0, 4 - padding);
        }
        return value;
    }

    static public void xdr_string(java.io.OutputStream out, String value) throws Exception {
        String tempStr = value;
        // Null is written as an empty string: a zero length and no padding.
        if (null == tempStr) {
            tempStr = "";
        }

        byte s[] = tempStr.getBytes(US_ASCII);
        byte l[] = intToBytes(s.length);
        out.write(l);
        out.write(s);
        // Pads with zeros to a 4-byte boundary; 5 bytes get 3 zeros and 8 bytes get none.
        int padding = s.length % 4;
        if (padding > 0) {
            byte p[] = {0, 0, 0, 0};
            out.write(p, 0, 4 - padding);
        }
    }


    /**
     * Same layout as xdr_string but returns the raw bytes, with no character decoding.
     */
    static public byte[] xdr_bytes(java.io.InputStream in) throws Exception {
        byte l[] = new byte[4];
        in.read(l, 0, 4);
        int len = bytesToInt(l);
        checkLength(in, len);

        byte b[] = new byte[len];
        in.read(b, 0, len);

        int padding = len % 4;
        if (padding > 0) {
            in.read(l, 0, 4 - padding);
        }
        return b;
    }

    private static void checkLength(java.io.InputStream in, int len) throws IOException {
        // Rejects a negative length or one larger than the stream's remaining bytes before
        // anything is allocated.
        if (len < 0 || len > in.available()) {
            throw new IOException("Invalid length: " + len);
        }
    }

    static public void xdr_bytes(java.io.OutputStream out, byte value[]) throws Exception {
        byte[] tempBytes = value;
        // Null is written like an empty array: a zero length and no padding.
        if (null == tempBytes) {
            tempBytes = new byte[0];
        }

        byte[] s = tempBytes;
        byte l[] = intToBytes(s.length);
        out.write(l);
        out.write(s);
        int padding = s.length % 4;
        if (padding > 0) {
            byte p[] = {0, 0, 0, 0};
            out.write(p, 0, 4 - padding);
        }
    }

	/**
	 * Big-endian: 258 becomes {0, 0, 1, 2}.
	 */
	public static byte[] intToBytes(int i) {
		byte b[] = { (byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF),
				(byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF) };
		return b;
	}

	public static int bytesToInt(byte[] b) {
		// Masking with 0xFF stops negative bytes from sign-extending; {0xFF, 0xFF, 0xFF, 0xFE}
		// decodes to -2.
		int i = b[0] & 0xFF;
		i = (i << 8) + (b[1] & 0xFF);
		i = (i << 8) + (b[2] & 0xFF);
		i = (i << 8) + (b[3] & 0xFF);
		return i;
	}

	/**
	 * Same big-endian layout as intToBytes, over 8 bytes.
	 */
	public static byte[] longToBytes(long i) {
		byte b[] = { (byte) ((i >> 56) & 0xFF), (byte) ((i >> 48) & 0xFF),
				(byte) ((i >> 40) & 0xFF), (byte) ((i >> 32) & 0xFF),
				(byte) ((i >> 24) & 0xFF), (byte) ((i >> 16) & 0xFF),
				(byte) ((i >> 8) & 0xFF), (byte) (i & 0xFF) };
		return b;
	}

	public static long bytesToLong(byte[] b) {
		long i = b[0] & 0xFF;
		i = (i << 8) + (b[1] & 0xFF);
		i = (i << 8) + (b[2] & 0xFF);
		i = (i << 8) + (b[3] & 0xFF);
		i = (i << 8) + (b[4] & 0xFF);
		i = (i << 8) + (b[5] & 0xFF);
		i = (i << 8) + (b[6] & 0xFF);
		i = (i << 8) + (b[7] & 0xFF);
		return i;
	}

    public void fromMsgString(String message) {
    }

    /**
     * Produces just "0001|", the version prefix followed by the separator.
     */
    public String toMsgString() {
        StringBuffer msg = new StringBuffer();
        msg.append(VERSION_ONE);
        msg.append(SEPARATOR);

        return msg.toString();
    }
}
