/*
 * Thin helper around java.security.MessageDigest that fixes the algorithm and its output length at
 * construction; update feeds input and digest finishes the hash.
 */
package amc.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class MessageDigestWrapper {
    static final String MD5 = "MD5";
    static final String SHA1 = "SHA-1";
    static final int MD5_SIZE = 16;
    static final int SHA1_SIZE = 20;

    private final int m_hashSize;
    private final MessageDigest m_digest;

    public MessageDigestWrapper(String algorithm, int size) throws NoSuchAlgorithmException {
        m_hashSize = size;
        m_digest = MessageDigest.getInstance(algorithm);
    }

    public void update(byte[] bytes) {
        m_digest.update(bytes, 0, bytes.length);
    }

    public byte[] digest() throws Exception {
        byte[] res = new byte[m_hashSize];
        // Finishing resets the MessageDigest, so the next update starts a new hash; a size below
        // the algorithm's output length makes this throw.
        m_digest.digest(res, 0 , m_hashSize);
        return res;
    }
}
