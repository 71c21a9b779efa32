/*
 * Turns a string into scrambled bytes and back using an 8-byte key and chaining. encrypt puts four
 * random bytes in front; each output byte is then the input byte minus the previous output byte,
 * XORed with the key byte at position i mod 8. decrypt undoes this and drops the four prefix
 * characters, and the random prefix makes repeated encryptions of one string differ. The hex
 * helpers turn the byte results into text and back.
 */
package utils;

import java.util.Random;

public class KsmaCrypt {

    private KsmaCrypt() {
    }

    public static byte[] encrypt(final String clean, final byte[] key) {
        // The key must hold at least eight bytes; its last byte seeds the chain for the first
        // byte, and decrypt starts from the same seed.
        byte prev = key[7];
        byte[] tmp = new byte[clean.length()];
        for (int i = 0; i < clean.length(); i++) {
            // Only the low 8 bits of each char are kept, so characters above 255 do not survive a
            // round trip.
            tmp[i] = (byte) clean.charAt(i);
        }
        byte[] dirty = add4Bytes(tmp);
        int size = dirty.length;
        byte[] result = new byte[size];
        for (int i = 0; i < size; i++) {
            // Subtraction binds tighter than XOR, so this is (dirty - prev) ^ key; decrypt
            // reverses it as (value ^ key) + prev, chaining on the scrambled byte.
            byte value = (byte) (dirty[i] - prev ^ key[i % 8]);
            prev = value;
            result[i] = prev;
        }
        return (result);
    }

    public static String decrypt(final byte[] dirty, final byte[] key) {
        final int size = dirty.length;
        final StringBuffer sb = new StringBuffer(size * 2);
        byte prev = key[7];
        for (int i = 0; i < size; i++) {
            byte value = dirty[i];
            byte clean = (byte) (((value ^ key[i % 8]) + prev));
            prev = value;
            sb.append((char) (clean & 0xFF));

        }
        // Removes the characters that came from the four random bytes added by add4Bytes.
        sb.delete(0, 4);
        return (sb.toString());
    }

    private static final int INTEGER_IN_BYTES = 4;
    private static final int BYTE_SIZE = 8;
    private static final int INTEGER_SIZE = INTEGER_IN_BYTES * BYTE_SIZE;
    private static final Random RANDOM = new Random();
    private static final boolean USE_PADDING = true;

    public static byte[] add4Bytes(final byte[] in) {
        byte[] tmp = new byte[INTEGER_IN_BYTES];
        nextBytes(tmp);
        byte[] result = new byte[in.length + tmp.length];

        System.arraycopy(tmp, 0, result, 0, tmp.length);
        System.arraycopy(in, 0, result, tmp.length, in.length);
        return result;
    }

    public static void nextBytes(final byte[] bytes) {
        int len = bytes.length;
        int i = 0;
        while (i < len) {
            // Each random int yields up to four bytes, lowest byte first; with padding on, the
            // last int fills only the bytes that remain.
            for (int rnd = RANDOM.nextInt(),
                         n = USE_PADDING ? Math.min(len - i, INTEGER_IN_BYTES) : INTEGER_IN_BYTES;
                 n-- > 0; rnd >>= BYTE_SIZE) {
                bytes[i++] = (byte) rnd;
            }
        }
    }

    /**
     * Transforms from hex representation to byte buffer.
     * It is assumed that each byte is represented by 2 chars.
     */
    public static byte[] hexToBytes(String str) {
        byte[] buffer = null;

        // Null or one-character input returns null, and an odd trailing character is ignored, e.g.
        // "0AF" yields the single byte 0x0A.
        if (str != null && str.length() >= 2) {
            int len = str.length() / 2;
            buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
            }
        }
        return (buffer);
    }


    /**
     * Transforms from byte buffer to hex representation
     */
    public static String bytesToHex(byte[] data) {
        String result = null;
        if (data != null) {
            int len = data.length;
            StringBuffer str = new StringBuffer(len);
            for (int i = 0; i < len; i++) {
                // Values below 16 get a leading zero so each byte always takes two hex digits, as
                // hexToBytes expects.
                if ((data[i] & 0xff) < 16) {
                    str.append('0');
                }
                str.append(Integer.toHexString(data[i] & 0xff));
            }
            result = str.toString().toUpperCase();
        }
        return (result);
    }

}
