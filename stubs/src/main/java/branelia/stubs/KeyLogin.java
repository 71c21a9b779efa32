// Stand-in for the trading server, which can't be had here: the steps of login protocol 1 that agree
// or prove a session key. The password step, class 777, is SRP-6a over
// SHA-1 as auth2/AuthenticationMessageXYZ computes it; the read-only access key (35=E) gives the pc
// with which the client stores the permanent token it derives from that key
// (auth2/AuthenticationHandler.producePermanentToken); the express login proves that token with the
// soft-token step, class 772 (auth2/AuthenticationMessageST).
package branelia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

final class KeyLogin {

    static final int XYZ_CLASS = 777;
    static final int ST_CLASS = 772;
    /** Message ids of both classes. */
    private static final int START = 1;
    private static final int CHALLENGE = 2;
    private static final int RESPONSE = 3;
    private static final int RESULT = 4;

    /** Tag 7003 of the password step: version 8, protocol 1, config 1 = password, no soft token, no token. */
    private static final String PASSWORD_PARAMS = "8;1;1";
    /**
     * Tag 7003 of the express login, to which the pc is added: version 8 (from which the client reads
     * the pc), protocol 1, config 0x40 = soft token 4 (auth2/AuthTokenType.PERMANENT) and no password,
     * then the password's time to expiry in ms (a year: no expiry notice).
     */
    private static final String EXPRESS_PARAMS = "8;1;64;31536000000;";
    /** auth2/AuthenticationHandler: the permanent token is the key's last 20 bytes XOR 0x34. */
    private static final int TOKEN_LENGTH = 20;
    private static final byte TOKEN_XOR = 0x34;
    private static final int PC_BITS = 62;
    private static final int SECRET_LENGTH = 32;
    private static final int SALT_LENGTH = 16;

    /** The 1024-bit SRP group of RFC 5054, appendix A, generator 2. */
    private static final BigInteger N = new BigInteger(
            "EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C9C256576D674DF7496EA81D3383B4813D692C6E0"
            + "E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B297BCF1885C529F566660E57"
            + "EC68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3", 16);
    private static final BigInteger G = BigInteger.valueOf(2);

    private static final SecureRandom s_random = new SecureRandom();

    private final Users.User m_user;
    /** the express login (soft-token step with the stored key), else the password step */
    private final boolean m_express;
    private BigInteger m_verifier;
    private BigInteger m_secret;
    private BigInteger m_b;
    private BigInteger m_challenge;
    private byte[] m_key;
    private boolean m_failed;

    KeyLogin(Users.User user, boolean express) {
        m_user = user;
        m_express = express;
    }

    /** Tag 7003 that starts the step on the client. */
    String authParams() {
        return m_express ? EXPRESS_PARAMS + m_user.expressPc() : PASSWORD_PARAMS;
    }

    /** The session key agreed (the password step) or proved (the permanent token), once the step passed. */
    byte[] key() {
        return m_key;
    }

    boolean failed() {
        return m_failed;
    }

    /**
     * One XDR message of the client (after its length): int 1 | int class | int progress | int msg id |
     * user | the class's strings. Returns the XDR replies, the Session FINISH after a passed RESULT.
     */
    List<byte[]> answer(ByteBuffer buf) throws IOException {
        List<byte[]> replies = new ArrayList<>();
        try {
            buf.getInt();
            int classId = buf.getInt();
            buf.getInt();
            int msgId = buf.getInt();
            String user = Users.xdrString(buf);
            if (!m_user.name().equals(user) || classId != (m_express ? ST_CLASS : XYZ_CLASS)) {
                throw new IOException("unexpected auth message " + classId + "/" + msgId + " for " + user);
            }
            if (msgId == START && !m_express) {
                replies.add(passwordChallenge());
            } else if (msgId == START) {
                m_challenge = new BigInteger(1, random(SALT_LENGTH));
                replies.add(message(ST_CLASS, CHALLENGE, m_challenge.toString(16), "", ""));
            } else if (msgId == RESPONSE) {
                // XYZ: n g s a b response result; ST: challenge response result
                String[] fields = new String[m_express ? 3 : 7];
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = Users.xdrString(buf);
                }
                boolean passed = m_express ? checkToken(fields[1]) : checkProof(new BigInteger(fields[3], 16), fields[5]);
                m_failed = !passed;
                String result = passed ? "PASSED" : "FAILED";
                replies.add(m_express ? message(ST_CLASS, RESULT, "", "", result) : message(XYZ_CLASS, RESULT, "", "", "", "", "", "", result));
                if (passed) {
                    replies.add(Users.sessionFinish(user, true));
                }
            } else {
                throw new IOException("unexpected auth message id " + msgId);
            }
        } catch (IllegalArgumentException | java.nio.BufferUnderflowException e) {
            throw new IOException("bad auth message: " + e);
        }
        return replies;
    }

    /** SRP-6a: a fresh salt s, v = g^x with x = H(s | H(user ":" password)), B = H(N | g) * v + g^b. */
    private byte[] passwordChallenge() {
        BigInteger salt = new BigInteger(1, random(SALT_LENGTH));
        BigInteger p = new BigInteger(1, sha1((m_user.name() + ":" + m_user.password()).getBytes(StandardCharsets.US_ASCII)));
        m_verifier = G.modPow(hash(salt, p), N);
        m_secret = new BigInteger(1, random(SECRET_LENGTH));
        m_b = hash(N, G).multiply(m_verifier).add(G.modPow(m_secret, N)).mod(N);
        return message(XYZ_CLASS, CHALLENGE, N.toString(16), G.toString(16), salt.toString(16), "", m_b.toString(16), "", "");
    }

    /** S = (A * v^u)^b with u = H(A | B); the client's proof must be H(A | B | k), k = H(S). */
    private boolean checkProof(BigInteger a, String proof) {
        if (m_b == null || a.mod(N).signum() == 0) {
            return false;
        }
        BigInteger u = hash(a, m_b);
        BigInteger shared = a.multiply(m_verifier.modPow(u, N)).modPow(m_secret, N);
        byte[] key = sha1(trim(shared));
        boolean passed = hash(a, m_b, new BigInteger(1, key)).equals(new BigInteger(proof, 16));
        m_key = passed ? key : null;
        return passed;
    }

    /** The ST response must be H(challenge | permanent token), the token the client stored with the pc. */
    private boolean checkToken(String response) {
        byte[] token = m_user.expressToken();
        if (m_challenge == null || token == null) {
            return false;
        }
        boolean passed = hash(m_challenge, new BigInteger(1, token)).equals(new BigInteger(response, 16));
        m_key = passed ? token : null;
        return passed;
    }

    /**
     * The read-only access key (35=E 7013=1): a new pc in 7006, and the permanent token that the client
     * derives from this session's key, kept for the user's express logins. Only an account whose
     * express login can be used (7012 = 2) and a session with a key get one.
     */
    static Fix.Msg accessKey(Users.User user, Fix.Msg request, byte[] sessionKey) {
        Fix.Msg reply = new Fix.Msg("E").add(320, request.get(320));
        if (!"1".equals(request.get(7013)) || sessionKey == null || !"2".equals(user.express())) {
            return reply.add(7000, "0").add(58, "Express login is not available for this session");
        }
        BigInteger pc = new BigInteger(PC_BITS, s_random).setBit(PC_BITS - 1);
        byte[] token = new byte[TOKEN_LENGTH];
        for (int i = 0; i < TOKEN_LENGTH; i++) {
            token[i] = (byte) (sessionKey[sessionKey.length - TOKEN_LENGTH + i] ^ TOKEN_XOR);
        }
        user.expressKey(pc, token);
        return reply.add(7006, pc.toString());
    }

    /** int 1 | int class | int 1 | int msg id | user | fields, in 7006's int len | M. */
    private byte[] message(int classId, int msgId, String... fields) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        Users.xdrHeader(m, classId, msgId);
        Users.xdrString(m, m_user.name());
        for (String field : fields) {
            Users.xdrString(m, field);
        }
        return Users.xdrEnvelope(m.toByteArray());
    }

    /** SHA-1 of the numbers' bytes without leading zeros (auth2/Util.trim). */
    private static BigInteger hash(BigInteger... values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (BigInteger value : values) {
            bytes.writeBytes(trim(value));
        }
        return new BigInteger(1, sha1(bytes.toByteArray()));
    }

    private static byte[] trim(BigInteger value) {
        byte[] bytes = value.toByteArray();
        int i = 0;
        while (i < bytes.length - 1 && bytes[i] == 0) {
            i++;
        }
        byte[] ret = new byte[bytes.length - i];
        System.arraycopy(bytes, i, ret, 0, ret.length);
        return ret;
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        s_random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] sha1(byte[] input) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
