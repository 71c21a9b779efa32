/*
 * Computes SHA-1 hashes like the MD5 class, through one owned MessageDigestWrapper, and registers
 * with the auth2 base class through a factory.
 */
package amc.encryption;

import auth2.BaseSHA1DigestWrapper;

import java.security.NoSuchAlgorithmException;

public class SHA1DigestWrapper extends BaseSHA1DigestWrapper {
    private final MessageDigestWrapper m_digest = new MessageDigestWrapper(
            MessageDigestWrapper.SHA1, MessageDigestWrapper.SHA1_SIZE);

    public static void initFactory() {
        // The factory's instance() returns a new SHA1DigestWrapper on every call, so callers never
        // share digest state.
        setFactory(new BaseSHA1DigestWrapper.IFactory() {
            @Override
            public BaseSHA1DigestWrapper instance() throws Exception {
                return new SHA1DigestWrapper();
            }
        });
    }

    public SHA1DigestWrapper() throws NoSuchAlgorithmException {
    }

    @Override
    public void update(byte[] bytes) {
        m_digest.update(bytes);
    }

    @Override
    public void update(byte b) {
        m_digest.update(new byte[] {b});
    }

    @Override
    public byte[] digest() throws Exception {
        return m_digest.digest();
    }

    @Override
    public byte[] digest(byte[] bytes) throws Exception {
        // This is update(bytes) followed by digest(), so the 20-byte result also covers input from
        // earlier update calls.
        m_digest.update(bytes);
        return m_digest.digest();
    }
}
