/*
 * Drives AuthenticationHandler through the legacy password handshake with a fake controller and
 * checks the bytes it sends. The controller stores each sent frame in m_sent and counts
 * wrong-password and completion calls, and any error callback throws. Each test first calls
 * processProtocolParams, then feeds server frames to processProtocolData with their full length.
 * The first test checks the request and the hashed answer, and the second checks how the server's
 * result code is handled.
 */
package auth2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import amc.encryption.MD5DigestWrapper;

import control.ErrorReason;

import login.UserCredentials;

import org.junit.Test;

/**
 * Protocol 0: request, challenge, answer = MD5(challenge XOR MD5(password)),
 * and the server's AUTH_RES. Server frames are built here with ByteBuffer, big-endian.
 */
public class LegacyChallengeAnswerTest {
    /**
     * JUnit builds a new instance for each test, so the list and the counters start empty in every
     * test.
     */
    private final List<byte[]> m_sent = new ArrayList<byte[]>();
    private int m_wrongPassword;
    private int m_completed;

    @Test
    public void answersChallengeWithMd5OfXoredPasswordHash() throws Exception {
        MD5DigestWrapper.initFactory();
        // the password is cut to 8 characters before hashing
        AuthenticationHandler handler = new AuthenticationHandler(controller(new UserCredentials("User1", "longpassword")));

        handler.processProtocolParams("6", "0");
        ByteBuffer request = sentMessage(0);
        assertEquals(1690, request.getInt());
        request.getInt(); // payload length
        assertEquals(3, request.getInt());
        assertEquals(0, request.getInt());
        byte[] user = new byte[request.getInt()];
        request.get(user);
        // The user name is sent lowercased with an S in front, so "User1" becomes "Suser1".
        assertEquals("Suser1", new String(user, "US-ASCII"));

        byte[] challenge = new byte[16];
        // Each challenge byte is i*37+5 cut to a byte, so i=7 gives 264, which is sent as 8.
        for (int i = 0; i < 16; i++) challenge[i] = (byte) (i * 37 + 5);
        ByteBuffer payload = ByteBuffer.allocate(12 + 16).putInt(2).putInt(42).putInt(16).put(challenge);
        // The length given covers the whole frame: 16 header bytes plus the 28-byte payload, 44 in
        // all.
        handler.processProtocolData(serverFrame(1691, payload.array()), 8 + 8 + payload.capacity());

        ByteBuffer answer = sentMessage(1);
        assertEquals(1692, answer.getInt());
        // The 28 is three ints plus the 16-byte hash, and the 42 below is echoed from the
        // challenge's second int.
        assertEquals(12 + 16, answer.getInt());
        assertEquals(3, answer.getInt());
        assertEquals(42, answer.getInt());
        assertEquals(16, answer.getInt());
        byte[] hash = new byte[16];
        answer.get(hash);

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Only the first eight characters, "longpass", are hashed; that hash is XORed byte by byte
        // with the challenge and then hashed again.
        byte[] p = md5.digest("longpass".getBytes("US-ASCII"));
        byte[] o = new byte[16];
        for (int i = 0; i < 16; i++) o[i] = (byte) (challenge[i] ^ p[i]);
        assertArrayEquals(md5.digest(o), hash);
    }

    @Test
    public void authResultOtherThanZeroIsWrongPassword() throws Exception {
        AuthenticationHandler handler = new AuthenticationHandler(controller(new UserCredentials("user1", "pw")));
        handler.processProtocolParams("6", "0");

        byte[] user = "user1".getBytes("US-ASCII");
        // The payload's third int, at byte 8, is the result code, which is 1 here.
        ByteBuffer res = ByteBuffer.allocate(24 + user.length)
            .putInt(2).putInt(42).putInt(1).putInt(0).putInt(0).putInt(user.length).put(user);
        handler.processProtocolData(serverFrame(1693, res.array()), 16 + res.capacity());
        assertEquals(1, m_wrongPassword);
        assertEquals(0, m_completed);

        // An absolute put rewrites the result code to 0 without moving the buffer's position, so
        // the same array is sent again as a success.
        res.putInt(8, 0);
        handler.processProtocolData(serverFrame(1693, res.array()), 16 + res.capacity());
        assertEquals(1, m_wrongPassword);
        assertEquals(1, m_completed);
    }

    /** 4 zero bytes | int len(M) | M, M = int classId | int payload length | payload */
    private static byte[] serverFrame(int classId, byte[] payload) {
        // The second int counts the class id and length ints plus the payload, so it is 8 plus the
        // payload length.
        return ByteBuffer.allocate(16 + payload.length)
            .putInt(0).putInt(8 + payload.length).putInt(classId).putInt(payload.length).put(payload).array();
    }

    /** The client frame is "#%#%" | int len(M) | M; returns M. */
    private ByteBuffer sentMessage(int index) {
        assertTrue(m_sent.size() > index);
        ByteBuffer frame = ByteBuffer.wrap(m_sent.get(index));
        byte[] marker = new byte[4];
        frame.get(marker);
        assertArrayEquals(new byte[] {'#', '%', '#', '%'}, marker);
        int length = frame.getInt();
        // The length must cover exactly the rest of the frame, and the slice then starts reading
        // at the class id.
        assertEquals(frame.remaining(), length);
        return frame.slice();
    }

    private AuthenticationHandler.IAuthenticationController controller(final UserCredentials credentials) {
        final IAuthClient client = new IAuthClient() {
            public void authProgress(int reason) {}
            public void error(String errorStr) { throw new AssertionError(errorStr); }
            public void error(ErrorReason errorReason) { throw new AssertionError(errorReason); }
            public void clear() {}
            public void wrongPassword() { m_wrongPassword++; }
            public void startAuthentication() {}
        };
        return new AuthenticationHandler.IAuthenticationController() {
            public IAuthClient client() { return client; }
            public UserCredentials userCredentials() { return credentials; }
            public AuthTokenType tokenType() { return AuthTokenType.PWD; }
            public boolean allowCompetition() { return true; }
            public void showBingoDialog(IBingoProcessor bingoProcessor) {}
            public void showAlpineDialog(IAuthProcessor processor) {}
            public void showPlatinumDialog(IPlatinumProcessor processor) {}
            public void showTemporaryDialog(IAuthProcessor processor) {}
            public void passwordExpiry(long daysLeft) {}
            // Frames are kept in send order, so sentMessage(0) is the request and sentMessage(1)
            // is the answer.
            public void sendMessage(byte[] m) throws IOException { m_sent.add(m); }
            public void onAuthenticationCompleted() { m_completed++; }
            public void authError(String reason) { throw new AssertionError(reason); }
        };
    }
}
