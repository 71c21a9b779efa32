// Stand-in for the trading server, which can't be had here: its user table (stubs/users.txt) and
// the legacy MD5 challenge that auth2/AuthenticationHandler answers (PROTOCOL.md §2.4.1).
package branelia.stubs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Users {

    static final int AUTH_REQ = 1690;
    static final int AUTH_CHALLENGE_PACKET = 1691;
    static final int AUTH_CHALLENGE_ANSWER = 1692;
    static final int AUTH_RES = 1693;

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

        User(String name, String password, String type, String accounts, String features, int heartbeat, int timeout) {
            m_name = name;
            m_password = password;
            m_type = type;
            m_accounts = accounts;
            m_features = features;
            m_heartbeat = heartbeat;
            m_timeout = timeout;
        }

        String name() { return m_name; }
        String accounts() { return m_accounts; }
        String features() { return m_features; }
        int heartbeat() { return m_heartbeat; }
        int timeout() { return m_timeout; }
        boolean paid() { return "paid".equals(m_type); }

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
    }

    private final Map<String, User> m_byName = new HashMap<>();
    private User m_free;

    /**
     * One user a line: name password type accounts features heartbeat timeout. The name "-" is the
     * free user, taken for logins that carry no name.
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
            if (cols.length != 7) {
                throw new IOException(file + ":" + (i + 1) + ": 7 columns expected");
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
            String name = cols[0].toLowerCase(Locale.US);
            User user = new User(name, cols[1], type, cols[3], cols[4], heartbeat, timeout);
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
