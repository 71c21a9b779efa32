/*
 * Drives client-side login over one of two wire protocols, chosen by the server's start
 * parameters. Protocol 0 exchanges AuthMsg request, challenge and result packets and answers the
 * challenge with a password-derived digest; protocol 1 passes each incoming message to an
 * AuthenticationProtocol and sends whatever it produces through an anonymous processor. Every
 * outgoing payload is framed by encodeMessage and sent through the IAuthenticationController,
 * which also supplies credentials and receives dialogs, errors and completion.
 * processProtocolParams must run before processProtocolData, because it sets the m_protocol value
 * that routes the data. A successful protocol-1 run stores k and pc statically, and
 * producePermanentToken later reads them.
 */
package auth2;

import control.ErrorReason;

import java.io.IOException;

import login.UserCredentials;

import utils.BigInteger;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class AuthenticationHandler extends BaseAuthenticationHandler {

	// max days in advance to notify about password expiry
	private static final int PWD_EXPIRY_NOTICE_DAYS_MAX = 14;

	/**
	 * Class ids for protocol 0: AUTH_REQ and AUTH_CHALLENGE_ANSWER are sent, while
	 * AUTH_CHALLENGE_PACKET and AUTH_RES are the only ids processAuthMsg accepts.
	 */
	static final int AUTH_REQ = 1690;

	static final int AUTH_CHALLENGE_PACKET = 1691;
	static final int AUTH_CHALLENGE_ANSWER = 1692;
	static final int AUTH_RES = 1693;

	/**
	 * The permanent token is built from exactly this many trailing bytes of k.
	 */
	private static final int PERMANENT_KEY_LENGTH = 20;
	private static final byte PERMANENT_TOKEN_XOR = (byte)0x34;
	/**
	 * When true, producePermanentToken logs both the token and k in hex.
	 */
	private static boolean s_logAuthSecrets;
	
	private AuthenticationProtocol m_authenticationProtocol;
	private int m_protocol;
	private final AuthenticationMessageReceiver m_msgReceiver = new AuthenticationMessageReceiver();

	/**
	 * Callback that AuthenticationProtocol uses for protocol 1; process sends each message it is
	 * given, and it is also where a completed run is detected.
	 */
	private final AuthenticationProtocol.IMessageProcessor m_XYZprocessor = new AuthenticationProtocol.IMessageProcessor() {

		@Override
		public void process( AuthenticationMessage outgoingMsg) {
			if( outgoingMsg != null) {
				sendXYZMessage( outgoingMsg);
				client().authProgress( outgoingMsg.authProgress());
			}

			// The client is told authentication started for every non-null outgoing message except
			// those of the AuthenticationMessageST class.
			if( outgoingMsg != null && outgoingMsg.m_messageClassID != AuthenticationMessageST.MESSAGE_CLASS_ID) {
				client().startAuthentication();
			}

			// On success k and pc are saved before the controller is notified, so the controller
			// can already read k() and pc(); on failure the shared state is reset first, and the
			// client is cleared only after the controller is notified.
			if( m_authenticationProtocol.completed()) {
				if( S.extLogEnabled())
					S.log( "Authentication completed.");
				if( m_authenticationProtocol.authenticated()) {
					s_authK = m_authenticationProtocol.k();
					s_authPC = m_authenticationProtocol.pc();
					m_controller.onAuthenticationCompleted();
				} else {
					BaseAuthenticationHandler.reset();
					m_controller.onAuthenticationCompleted();
					client().clear();
				}
			}
		}

		@Override
		public void wrongPassword() {
			client().wrongPassword();
		}

		@Override
		public void error( String errorMsg) {
			client().error( errorMsg);
		}

		@Override
		public void showBingoDialog( IBingoProcessor bingoProcessor) {
			m_controller.showBingoDialog( bingoProcessor);
		}

		@Override
		public void showAlpineDialog( IAuthProcessor processor) {
			m_controller.showAlpineDialog( processor);
		}

		@Override
		public void showPlatinumDialog( IPlatinumProcessor processor) {
			m_controller.showPlatinumDialog( processor);
		}

		@Override
		public void showTemporaryDialog( IAuthProcessor processor) {
			m_controller.showTemporaryDialog( processor);
		}
		@Override
		public void authError(String reason) {
			if (S.debugEnabled())
				S.debug(StringUtils.concatAll("authError: ",reason));
			m_controller.authError(reason);
		}
	};

	private final IAuthenticationController m_controller;

	public static boolean logAuthSecrets() { return s_logAuthSecrets; }
	public static void logAuthSecrets( boolean v) { s_logAuthSecrets = v; }
	
	private IAuthClient client() { return m_controller.client(); }
	private UserCredentials userCredentials() { return m_controller.userCredentials(); }

	
	public AuthenticationHandler( IAuthenticationController controller) {
		m_controller = controller;
	}

	public static BigInteger k() {
		return s_authK;
	}

	public static BigInteger pc() {
		return s_authPC;
	}

	/**
	 * Replaces the shared pc and returns the new value.
	 */
	public static BigInteger pc( BigInteger pc) {
		return s_authPC = pc;
	}

	/**
	 * params is a ';'-separated list: protocol, then config, password time to expiry in
	 * milliseconds, and pc when version is 8 or more; each missing token keeps its default.
	 */
	public void processProtocolParams( String versionStr, String params) {
		StringTokenizer st = new StringTokenizer(params, ";");
		m_protocol = 0;
		if (st.hasMoreTokens()) {
			m_protocol = Integer.parseInt(st.nextToken());
		}

		if (S.extLogEnabled()) { S.log("Received NS_AUTH_START: "+ m_protocol); }

		if (0 == m_protocol) {
			// Protocol 0 starts at once with an AUTH_REQ; any other protocol decodes its settings
			// and passes them to processProtocolConfig.
			authenticationRequest();
		} else {
			int config = 1;
			if (st.hasMoreTokens()) {
				config = Integer.parseInt(st.nextToken());
			}
			// Config packs one 4-bit field per method: for example 0x121 (289) gives pwd 1, soft
			// 2, token 1; the default 1 gives pwd 1 and the others 0.
			int pwd = config & 0x0F;
			int soft = (config / 0x10) & 0x0F;
			int token = (config / 0x100) & 0x0F;
				
			if (S.debugEnabled())
			{
				StringBuffer sb = new StringBuffer();
				sb.append(" NS_AUTH_START config: ").append(config).append(", pwd: ").append(pwd).append(" soft: ")
						.append(soft).append(", token: ").append(token);
				S.debug(sb.toString());
			}

			if (st.hasMoreTokens()) {
				long pwdTimeToExpiry = Long.parseLong(st.nextToken());
				// Integer division then +1: 1 ms gives 1 day and 36 hours gives 2, but exactly 24
				// hours also gives 2.
				long pwdDaysToExpiry = (pwdTimeToExpiry / (24L * 60L * 60L * 1000L) + 1L); // round up
				// A zero or negative time is reported as -1 (already expired); positive times are
				// reported only when 14 days or fewer remain, so later expiries stay silent.
				if( pwdTimeToExpiry <= 0) {
					m_controller.passwordExpiry(-1L);
				} else if( pwdDaysToExpiry <= PWD_EXPIRY_NOTICE_DAYS_MAX ) {
					m_controller.passwordExpiry(pwdDaysToExpiry);
				}
			}

			int version = Integer.parseInt(versionStr);
			BigInteger pc = null;
			// A pc that cannot be parsed is logged and left null, and authentication continues
			// without it.
			if (version >= 8) {
				if (st.hasMoreTokens()) {
					String pcStr = st.nextToken();
					try {
						pc = new BigInteger(pcStr);
					} catch (Exception e) {
						S.err("Failed to decode pc:"+ pcStr);
					}
				}
			}
			processProtocolConfig( version, config, pc, m_controller.tokenType(), false, !m_controller.allowCompetition());
		}
	}

	/**
	 * Only protocols 0 and 1 are handled; data arriving under any other protocol value is ignored.
	 */
	public void processProtocolData(byte data[], int totalLen) throws Exception {
		if (0 == m_protocol) {
			processAuthMsg(data,totalLen);
		} else if (1 == m_protocol) {
			processXYZMessage( data, totalLen);
		}
	}

	@Override
	protected void startXYZAuthentication(int version, int p, int t, int s, BigInteger ps) {
		try {
			m_authenticationProtocol = new AuthenticationProtocol( userCredentials());
			m_authenticationProtocol.version( version);
			// Seeds the protocol with the k saved by an earlier successful run, if there was one.
			m_authenticationProtocol.k( k());
			m_authenticationProtocol.pwdProtocol(p);
			m_authenticationProtocol.tokenProtocol(t);
			m_authenticationProtocol.softProtocol(s);
			m_authenticationProtocol.pc( ps);
			m_authenticationProtocol.startAuthentication( m_XYZprocessor);
		} catch ( Exception e) {
			fail( "Failed to send AUTH_QUERY - " + e);
		}
	}

	private void authenticationRequest() {
		try {

			// Protocol 0 opens by sending just the user name; the server answers with a challenge
			// packet.
			AuthenticationRequest authReq = new AuthenticationRequest( userCredentials().sUserName());

			AuthMsg msg = new AuthMsg( AUTH_REQ, authReq.toBytes());
			byte[] m = msg.toBytes();
			encodeAndSendMessage( m);
		} catch( Exception e) {
			fail( "Failed to send AuthenticationRequest - " + e);
		}
	}

	/**
	 * Derives the permanent token from the saved k: the last 20 bytes of k's two's-complement
	 * form, passed with 0x34 through Util.xor. A 21-byte form, as when a leading sign byte is
	 * present, loses its first byte; fewer than 20 bytes, or a missing k, throws.
	 */
	public static BigInteger producePermanentToken() throws IllegalStateException {
		BigInteger k = s_authK;
		if( k==null) {
			throw new IllegalStateException( "Attempt to produce pst while k is empty!");
		}

		byte[] source = k.toByteArray();
		byte[] arrayToUse;
		if( source.length == PERMANENT_KEY_LENGTH) {
			arrayToUse = source;
		} else if( source.length > PERMANENT_KEY_LENGTH) {
			arrayToUse = new byte[PERMANENT_KEY_LENGTH];
			System.arraycopy( source, source.length - PERMANENT_KEY_LENGTH, arrayToUse, 0, PERMANENT_KEY_LENGTH);
		} else {
			throw new IllegalStateException( "k is too short to produce pst:" + k.toString( 16));
		}

		byte[] xor = Util.xor( arrayToUse, PERMANENT_TOKEN_XOR);
		// Rejects a result whose trimmed length is under 16 bytes.
		if( Util.trim(xor).length < 16) {
			throw new IllegalStateException( StringUtils.concatAll( "Generated pst is too short:", StringUtils.toString(xor)));
		}
		// Signum 1 makes the token non-negative whatever its top bit is.
		BigInteger result = new BigInteger( 1, xor );
		if( s_logAuthSecrets) S.log( "Pernament produced:" + result.toString( 16) + " k:" + k.toString( 16), true);
		return result;
	}

	private void processAuthMsg(byte data[], int totalLen) {
		byte[] classBuff = new byte[4];
		// The 4-byte class id sits right after the framing header that encodeMessage writes.
		for( int k=0; k<4; k++) classBuff[k] = data[k+MSG_HEADER];

		int classid = AuthMsg.bytesToInt( classBuff);

		switch( classid) {
			case AUTH_CHALLENGE_PACKET: {
				if (S.extLogEnabled()) { S.log("Received AUTH_CHALLENGE_PACKET"); }
				ChallengePacket challenge = new ChallengePacket();
				if( challenge.parseIt( totalLen, data, MSG_HEADER)) {
					challengeAnswer( challenge);
				} else {
					fail( "Parsit() failed");
				}
				break; }
			case AUTH_RES: {
				if (S.extLogEnabled()) { S.log("Received AUTH_RES"); }
				AuthRes resp = new AuthRes();
				// isGo is true only when the parsed response is zero; any other value is reported
				// to the client as a wrong password.
				resp.parseIt( totalLen, data, MSG_HEADER);
				if( resp.isGo()) {
					m_controller.onAuthenticationCompleted();
				} else {
					client().wrongPassword();
				}

				break;
			}
			default:
				fail( "Received unknown class id " + classid);
		}
	}

	/**
	 * Hashes the password, combines its first 16 bytes one by one with the challenge's encryption
	 * bytes, hashes that result, and sends the answer tagged with the challenge's own tag. Only
	 * this derived hash, not the password, goes into the answer. Any exception becomes a failure
	 * report instead of leaving the method.
	 */
	private void challengeAnswer(ChallengePacket challenge) {
		try {
			byte[] b = challenge.encryption();
			BaseMD5DigestWrapper md = BaseMD5DigestWrapper.instance();
			byte[] p = md.digest( userCredentials().password().getBytes());
			byte[] o = new byte[16];

			for( int i=0; i<16; i++) o[i] = (byte) (b[i]^p[i]);

			byte[] answerHash = md.digest( o);

			ChallengeAnswer answer = new ChallengeAnswer( answerHash, challenge.tag());
			AuthMsg msg = new AuthMsg( AUTH_CHALLENGE_ANSWER, answer.toBytes());
			byte[] m = msg.toBytes();
			encodeAndSendMessage( m);
		} catch( Exception e) {
			fail( "Failed to send challenge answer - " + e);
		}
	}

	/**
	 * Needs startXYZAuthentication to have created m_authenticationProtocol; progress is reported
	 * to the client before the message is processed.
	 */
	private void processXYZMessage( byte[] data, int totalLen)  throws Exception {
		byte[] bmsg = removeMsgHeader( data, totalLen);
		AuthenticationMessage msg = m_msgReceiver.fromByteArray( bmsg);
		
		if( S.extLogEnabled())
			S.log( "processXYZMessage: " + msg.messageClassID() 
				+ " protocol version: " + m_authenticationProtocol.version()
				+ ", #" + msg.authProgress());
		
		client().authProgress( msg.authProgress());
		msg.processMessage( m_authenticationProtocol, m_XYZprocessor);
	}

	private static byte[] removeMsgHeader(byte[] data, int totalLen) {
		// totalLen, not data.length, decides how many payload bytes are copied after the header.
		byte[] bmsg = new byte[totalLen - MSG_HEADER];

		System.arraycopy(data, MSG_HEADER, bmsg, 0, bmsg.length);
		return bmsg;
	}

	/**
	 * Send errors are reported through fail, so the protocol callback never sees an exception from
	 * here.
	 */
	private void sendXYZMessage( AuthenticationMessage msg) {
		try {
			byte[] m = msg.toByteArray();
			encodeAndSendMessage( m);
		} catch( Exception e) {
			fail( "Failed to send XYZ message - " + e);
		}

	}

	private void encodeAndSendMessage(byte[] m) throws Exception {
		byte[] r = encodeMessage( m);
		m_controller.sendMessage( r);
	}

	/**
	 * Frames a payload as AUTH_PREFIX fixed marker bytes, then the payload length in MSG_LENGTH
	 * bytes, then the payload at MSG_HEADER; the result is always MSG_HEADER bytes longer than m.
	 */
	public static byte[] encodeMessage(byte[] m) {
		int len = m.length;
		byte[] r = new byte[len + MSG_HEADER];
		byte[] s = {0x23, 0x25, 0x23, 0x25};
		System.arraycopy(s, 0, r, 0, AUTH_PREFIX);
		byte[] n = AuthMsg.intToBytes(len);
		System.arraycopy(n, 0, r, AUTH_PREFIX, MSG_LENGTH);
		System.arraycopy(m, 0, r, MSG_HEADER, len);
		return r;
	}
	
    @Override
    protected void fail(String message, Exception e) {
		// Appends the exception text only when an exception is given, then reports through the
		// ErrorReason overload to the client.
		String err = message + ((e==null)? "" : " - " + e); 
		fail( new ErrorReason( err));
    }

    @Override
	protected void fail( ErrorReason reason) {
		client().error(reason);
	}

	/**
	 * Everything the handler needs from its host: credentials and settings in, and dialogs, expiry
	 * notices, outgoing bytes, completion and errors out.
	 */
	public interface IAuthenticationController {
		IAuthClient client();
		UserCredentials userCredentials();
		AuthTokenType tokenType();
		boolean allowCompetition();

		void showBingoDialog( IBingoProcessor bingoProcessor);
		void showAlpineDialog( IAuthProcessor processor);
		void showPlatinumDialog( IPlatinumProcessor processor);
		void showTemporaryDialog(IAuthProcessor processor);
		
		void passwordExpiry( long daysLeft);

		void sendMessage(byte[] m) throws IOException ;

		void onAuthenticationCompleted();
		void authError(String reason);
	}
}
