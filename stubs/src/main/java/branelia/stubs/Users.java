// Stand-in for the trading server, which can't be had here: its user table (stubs/users.txt), the
// legacy MD5 challenge that auth2/AuthenticationHandler answers and the
// second-factor code step of auth2/AuthenticationProtocol (protocol 1, soft token 4).
package branelia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Users {

    static final int AUTH_REQ = 1690;
    static final int AUTH_CHALLENGE_PACKET = 1691;
    static final int AUTH_CHALLENGE_ANSWER = 1692;
    static final int AUTH_RES = 1693;

    /** XDR auth messages (auth2/AuthenticationMessage*): class ids and the message ids used here. */
    static final int SESSION_CLASS = 771;
    static final int SESSION_FINISH = 3;
    static final int SWTK_CLASS = 774;
    static final int SWTK_TOKEN = 1;
    static final int SWTK_RESULT = 2;
    /**
     * Tag 7003 that asks for the second factor: version 8, protocol 1, config 0x400 = no password
     * (already checked by the MD5 step), no soft token, token protocol 4, which opens the code entry
     * form (auth2/AuthenticationProtocol.startTokenAuthentication, AuthActivity type 3).
     */
    static final String SECOND_FACTOR_PARAMS = "8;1;1024";

    /** Time-based codes (RFC 6238): 30 s steps, 6 digits, HMAC-SHA1; one step either side is accepted. */
    private static final int CODE_STEP_SECONDS = 30;
    private static final int CODE_DIGITS = 6;
    private static final int CODE_WINDOW = 1;
    /** Allowed-features bit 2 (control/AllowedFeatures): a read-only session. */
    static final long READ_ONLY = 2;

    /** The client sends at most 8 characters of a password (login/UserCredentials). */
    private static final int MAX_PASSWORD_LENGTH = 8;
    private static final int CHALLENGE_LENGTH = 16;
    private static final String FREE_NAME = "-";

    private static final SecureRandom s_random = new SecureRandom();

    static final class User {
        private final String m_name;
        private final String m_password;
        private final String m_type;
        private final String m_accounts;
        private final String m_features;
        private final int m_heartbeat;
        private final int m_timeout;
        private final byte[] m_codeSecret;
        /** login/IUpgradeType: n normal, f forced, sn silent; null when the user's app is up to date */
        private String m_upgrade;
        /** tag 7012, express (read-only) login on the account: 1 can be seen, 2 can be used; null when none */
        private String m_express;
        /** the express login key issued last (35=E, KeyLogin): its pc and the permanent token; null until then */
        private java.math.BigInteger m_expressPc;
        private byte[] m_expressToken;

        User(String name, String password, String type, String accounts, String features, int heartbeat, int timeout, byte[] codeSecret) {
            m_name = name;
            m_password = password;
            m_type = type;
            m_accounts = accounts;
            m_features = features;
            m_heartbeat = heartbeat;
            m_timeout = timeout;
            m_codeSecret = codeSecret;
        }

        String name() { return m_name; }
        String accounts() { return m_accounts; }
        int heartbeat() { return m_heartbeat; }
        int timeout() { return m_timeout; }
        boolean paid() { return "paid".equals(m_type); }
        boolean secondFactor() { return m_codeSecret != null; }
        String upgrade() { return m_upgrade; }
        String express() { return m_express; }
        synchronized java.math.BigInteger expressPc() { return m_expressPc; }
        synchronized byte[] expressToken() { return m_expressToken; }

        synchronized void expressKey(java.math.BigInteger pc, byte[] token) {
            m_expressPc = pc;
            m_expressToken = token;
        }

        /** The password as the client has it (at most 8 characters), for the password step of KeyLogin. */
        String password() {
            return m_password.length() > MAX_PASSWORD_LENGTH ? m_password.substring(0, MAX_PASSWORD_LENGTH) : m_password;
        }

        /** The features of a login; one that asks to switch to read-write (7013=2) gets them without read-only. */
        String features(boolean switchToReadWrite) {
            return switchToReadWrite ? Long.toString(Long.parseLong(m_features) & ~READ_ONLY) : m_features;
        }

        @Override
        public String toString() {
            return FREE_NAME.equals(m_name) ? "free user" : m_name;
        }

        boolean hasFeature(long flag) {
            return (Long.parseLong(m_features) & flag) != 0;
        }

        /** MD5(challenge XOR MD5(password)), as auth2/AuthenticationHandler.challengeAnswer computes it. */
        boolean checkAnswer(byte[] challenge, byte[] answer) {
            String password = m_password.length() > MAX_PASSWORD_LENGTH ? m_password.substring(0, MAX_PASSWORD_LENGTH) : m_password;
            byte[] p = md5(password.getBytes(StandardCharsets.UTF_8));
            byte[] o = new byte[16];
            for (int i = 0; i < 16; i++) {
                o[i] = (byte) (challenge[i] ^ p[i]);
            }
            return MessageDigest.isEqual(md5(o), answer);
        }

        /** True when code is the time-based code of the user's secret for now, or a step before or after. */
        boolean checkCode(String code, long nowMillis) {
            if (m_codeSecret == null || code == null) {
                return false;
            }
            long step = nowMillis / 1000 / CODE_STEP_SECONDS;
            for (long s = step - CODE_WINDOW; s <= step + CODE_WINDOW; s++) {
                if (MessageDigest.isEqual(timeCode(m_codeSecret, s).getBytes(StandardCharsets.US_ASCII),
                        code.trim().getBytes(StandardCharsets.US_ASCII))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Map<String, User> m_byName = new HashMap<>();
    private User m_free;

    /**
     * One user a line: name password type accounts features heartbeat timeout [code secret
     * [upgrade]]. The name "-" is the free user, taken for logins that carry no name; the optional
     * code secret (base32, "-" for none) makes the login ask for a second-factor code; the optional
     * upgrade type (n, f, sn, "-" for none) and express login state (1, 2, "-") go with the login reply.
     */
    static Users load(Path file) throws IOException {
        Users users = new Users();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cols = line.split("\\s+");
            if (cols.length < 7 || cols.length > 10) {
                throw new IOException(file + ":" + (i + 1) + ": 7 to 10 columns expected");
            }
            String type = cols[2];
            if (!type.equals("paid") && !type.equals("demo") && !type.equals("free")) {
                throw new IOException(file + ":" + (i + 1) + ": type must be paid, demo or free");
            }
            Long.parseLong(cols[4]);
            int heartbeat = Integer.parseInt(cols[5]);
            int timeout = Integer.parseInt(cols[6]);
            if (heartbeat <= 0 || timeout <= 0) {
                throw new IOException(file + ":" + (i + 1) + ": heartbeat and timeout must be > 0");
            }
            byte[] codeSecret = null;
            if (cols.length == 8 && !cols[7].equals("-")) {
                try {
                    codeSecret = fromBase32(cols[7]);
                } catch (IllegalArgumentException e) {
                    throw new IOException(file + ":" + (i + 1) + ": " + e.getMessage());
                }
            }
            String upgrade = cols.length == 9 && !cols[8].equals("-") ? cols[8] : null;
            if (upgrade != null && !upgrade.equals("n") && !upgrade.equals("f") && !upgrade.equals("sn")) {
                throw new IOException(file + ":" + (i + 1) + ": upgrade must be n, f, sn or -");
            }
            String name = cols[0].toLowerCase(Locale.US);
            User user = new User(name, cols[1], type, cols[3], cols[4], heartbeat, timeout, codeSecret);
            user.m_upgrade = upgrade;
            user.m_express = cols.length == 10 && !cols[9].equals("-") ? cols[9] : null;
            if (user.m_express != null && !user.m_express.equals("1") && !user.m_express.equals("2")) {
                throw new IOException(file + ":" + (i + 1) + ": express must be 1, 2 or -");
            }
            if (FREE_NAME.equals(name)) {
                users.m_free = user;
            } else {
                users.m_byName.put(name, user);
            }
        }
        return users;
    }

    User find(String name) {
        return m_byName.get(name.toLowerCase(Locale.US));
    }

    User free() {
        return m_free;
    }

    static byte[] newChallenge() {
        byte[] challenge = new byte[CHALLENGE_LENGTH];
        s_random.nextBytes(challenge);
        return challenge;
    }

    static int newTag() {
        return s_random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * The shape tag 7006 carries in the main handler: int len(M) | M, M = int classId | int
     * payload length | payload, all ints big-endian.
     */
    static byte[] envelope(int classId, byte[] payload) {
        ByteBuffer buf = ByteBuffer.allocate(12 + payload.length);
        buf.putInt(8 + payload.length).putInt(classId).putInt(payload.length).put(payload);
        return buf.array();
    }

    /** AUTH_CHALLENGE_PACKET payload: int 2 | int tag | int n | n challenge bytes. */
    static byte[] challengePacket(int tag, byte[] challenge) {
        ByteBuffer buf = ByteBuffer.allocate(12 + challenge.length);
        buf.putInt(2).putInt(tag).putInt(challenge.length).put(challenge);
        return envelope(AUTH_CHALLENGE_PACKET, buf.array());
    }

    /** AUTH_RES payload: int 2 | int tag | int response | int err1 | int err2 | int ulen | user. */
    static byte[] authResult(int tag, boolean passed, String user) {
        byte[] userBytes = user.getBytes(StandardCharsets.UTF_8);
        ByteBuffer buf = ByteBuffer.allocate(24 + userBytes.length);
        buf.putInt(2).putInt(tag).putInt(passed ? 0 : 1).putInt(0).putInt(0).putInt(userBytes.length).put(userBytes);
        return envelope(AUTH_RES, buf.array());
    }

    /** SWTK RESULT (auth2/AuthenticationMessageSWTK): int 1 | int 774 | int 1 | int 2 | user | error text | result. */
    static byte[] tokenResult(String user, boolean passed) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        xdrHeader(m, SWTK_CLASS, SWTK_RESULT);
        xdrString(m, user);
        xdrString(m, "");
        xdrString(m, passed ? "PASSED" : "FAILED");
        return xdrEnvelope(m.toByteArray());
    }

    /** Session FINISH (auth2/AuthenticationMessageSession): int 1 | int 771 | int 1 | int 3 | user | result. */
    static byte[] sessionFinish(String user, boolean passed) {
        ByteArrayOutputStream m = new ByteArrayOutputStream();
        xdrHeader(m, SESSION_CLASS, SESSION_FINISH);
        xdrString(m, user);
        xdrString(m, passed ? "PASSED" : "FAILED");
        return xdrEnvelope(m.toByteArray());
    }

    /** Protocol version 1, class id, progress 1, message id. */
    static void xdrHeader(ByteArrayOutputStream m, int classId, int msgId) {
        m.writeBytes(ByteBuffer.allocate(16).putInt(1).putInt(classId).putInt(1).putInt(msgId).array());
    }

    /** int length | US-ASCII bytes | zero padding to a multiple of 4. */
    static void xdrString(ByteArrayOutputStream m, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        m.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        m.writeBytes(bytes);
        m.writeBytes(new byte[(4 - bytes.length % 4) % 4]);
    }

    static String xdrString(ByteBuffer buf) {
        int len = buf.getInt();
        if (len < 0 || len > buf.remaining()) {
            throw new IllegalArgumentException("bad XDR string length " + len);
        }
        byte[] bytes = new byte[len];
        buf.get(bytes);
        buf.position(buf.position() + Math.min((4 - len % 4) % 4, buf.remaining()));
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /** In tag 7006 an XDR message goes as int len(M) | M (auth2/AuthenticationHandler.encodeMessage less its 4-byte prefix). */
    static byte[] xdrEnvelope(byte[] m) {
        return ByteBuffer.allocate(4 + m.length).putInt(m.length).put(m).array();
    }

    /** RFC 6238/4226: HMAC-SHA1 of the big-endian step count, dynamically truncated to CODE_DIGITS digits. */
    static String timeCode(byte[] secret, long step) {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        int offset = hash[hash.length - 1] & 0xF;
        int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16) | ((hash[offset + 2] & 0xFF) << 8)
                | (hash[offset + 3] & 0xFF);
        int modulus = 1;
        for (int i = 0; i < CODE_DIGITS; i++) {
            modulus *= 10;
        }
        String code = Integer.toString(binary % modulus);
        while (code.length() < CODE_DIGITS) {
            code = "0" + code;
        }
        return code;
    }

    /** RFC 4648 base32 (A-Z, 2-7), as authenticator apps and oathtool take secrets; '=' padding is ignored. */
    static byte[] fromBase32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase(Locale.US).toCharArray()) {
            if (c == '=') {
                continue;
            }
            int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= '2' && c <= '7' ? c - '2' + 26 : -1;
            if (v < 0) {
                throw new IllegalArgumentException("code secret is not base32: " + text);
            }
            buffer = (buffer << 5) | v;
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xFF);
                bits -= 8;
            }
        }
        if (out.size() == 0) {
            throw new IllegalArgumentException("empty code secret");
        }
        return out.toByteArray();
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return sb.toString();
    }

    static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            ret[i] = (byte) ((hi << 4) | lo);
        }
        return ret;
    }

    private static byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
