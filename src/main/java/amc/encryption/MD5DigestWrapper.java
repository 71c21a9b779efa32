/*
 * Computes MD5 hashes through one owned MessageDigestWrapper and plugs into the auth2 base class
 * through its factory. Update calls accumulate input until a digest call returns the 16-byte hash
 * and resets the state for the next hash.
 */
package amc.encryption;

import auth2.BaseMD5DigestWrapper;

import java.security.NoSuchAlgorithmException;

public class MD5DigestWrapper extends BaseMD5DigestWrapper {
    private MessageDigestWrapper m_digest = new MessageDigestWrapper(
            MessageDigestWrapper.MD5, MessageDigestWrapper.MD5_SIZE);

    public static void initFactory() {
        setInstance(new BaseMD5DigestWrapper.IFactory() {
            @Override
            public BaseMD5DigestWrapper instance() throws Exception {
                return new MD5DigestWrapper();
            }
        });
    }

    public MD5DigestWrapper() throws NoSuchAlgorithmException {
    }

    @Override
    public byte[] digest() throws Exception {
        return m_digest.digest();
    }

    @Override
    public byte [] digest(byte[] bytes) throws Exception {
        // The result also covers any input passed to earlier update calls, not only these bytes.
        m_digest.update(bytes);
        return m_digest.digest();
    }

    @Override
    public void update(byte[] bytes) {
        m_digest.update(bytes);
    }

    @Override
    public void update(byte b) {
        // A lone byte is wrapped in a one-element array because the helper accepts only arrays.
        m_digest.update(new byte[] {b});
    }
}
