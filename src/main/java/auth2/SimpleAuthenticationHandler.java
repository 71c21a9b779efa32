/*
 * Runs the client side of farm authentication. processData dispatches each packet by its class id:
 * it answers challenges with a digest built from the password, ignores result packets and feeds
 * every other message to the AuthenticationProtocol. Outgoing protocol messages are sent through
 * the controller by m_processor, which also reports completion. Server-supplied parameters set
 * m_authStartedOnServer, so startXYZAuthenticationImpl then only configures the protocol. While a
 * permanent token is in use and the protocol is unverified, incoming packets are dropped.
 */
package auth2;

import control.ErrorReason;

import java.io.IOException;

import login.UserCredentials;

import utils.BigInteger;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;

public class SimpleAuthenticationHandler extends BaseAuthenticationHandler {

	private final ISimpleAuthenticationController m_controller;
	private final AuthenticationProtocol m_authenticationProtocol;
	private final AuthenticationMessageReceiver m_msgReceiver = new AuthenticationMessageReceiver();
	private final Integer m_sessionId;
	private boolean m_authStartedOnServer;

	public SimpleAuthenticationHandler( ISimpleAuthenticationController contr, Integer sessionId) {
		m_controller = contr;
		m_authenticationProtocol = new AuthenticationProtocol( m_controller.userCredentials() );
		m_sessionId = sessionId;
	}

	public Integer sessionId() {
		return m_sessionId;
	}

	private boolean jamAuthentication() {
		// permanent token authentication is jammed until the protocol is verified
		return m_controller.tokenType() == AuthTokenType.PERMANENT && !protocolVerified();
	}

	/**
	 * The parameters are handled before the packet, so the server-started flag and the protocol
	 * settings are already in place when the packet is dispatched.
	 */
	public void processData( byte[] data, String extraAuthParams) {
		if( !S.isNull( extraAuthParams) ) {
			m_authStartedOnServer = true;
			processAuthParams( extraAuthParams);
		}
		processData( data);
	}

	private void processData( byte[] data) {
		int classid = AuthMsg.bytesToInt( data);
		if( S.extLogEnabled()) {
			S.log( StringUtils.concatAll( "Received MD auth msg classid = ", Integer.toString( classid)));
		}
		if( jamAuthentication() ) {
			S.warning( "Farm authentication protocol not verified! Jamming authentication to retry!");
			return;
		}
		if( classid == AuthenticationHandler.AUTH_CHALLENGE_PACKET) {
			ChallengePacket challenge = new ChallengePacket();
			// A challenge that fails to parse is dropped, with no reply and no error.
			if( challenge.parseIt( data.length, data, 0) ) {
				challengeAnswer( challenge);
			}
		} else if( classid == AuthenticationHandler.AUTH_RES) {
			AuthRes resp = new AuthRes();
			resp.parseIt( data.length, data, 0);
			if( resp.isGo()) {
				return;
			}
		} else {
			AuthenticationMessage msg = m_msgReceiver.fromByteArray( data);
			try {
				msg.processMessage( m_authenticationProtocol, m_processor);
			}
			catch( Exception e) {
				S.err( e);
			}
		}
	}

	/**
	 * The answer is the MD5 of the first 16 challenge bytes XORed with the MD5 of the password.
	 * Completion is reported as soon as the answer is sent, and any exception goes to the
	 * controller as an error.
	 */
	private void challengeAnswer( ChallengePacket challange) {
		try {
			byte[] b = challange.encryption();
			BaseMD5DigestWrapper md = BaseMD5DigestWrapper.instance();
			byte[] p = md.digest( m_controller.userCredentials().password().getBytes() );
			byte[] o = new byte[ 16];
			for( int i=0; i<16; i++) {
				o[i] = (byte) ( b[i] ^ p[i]);
			}
			byte[] a = md.digest( o);

			ChallengeAnswer answer = new ChallengeAnswer( a, challange.tag() );
			AuthMsg msg = new AuthMsg( AuthenticationHandler.AUTH_CHALLENGE_ANSWER, answer.toBytes() );
			byte[] m = msg.toBytes();
			m_controller.sendChallengeAnswer( m);
			m_controller.onAuthenticationCompleted();
		} catch( Exception e) {
			S.err( "fail to send ChallengeAnswer", e);
			fail( "fail to send ChallengeAnswer", e);
		}
	}

	private void sendXYZMessage( AuthenticationMessage msg) {
		try {
			m_controller.sendAuthMessage( msg.toByteArray() );
		}
		catch( Exception e) {
			S.err("Failed to send XYZ message - " + e);
		}
	}

	/**
	 * Every process call where the protocol reports completed or authenticated calls
	 * onAuthenticationCompleted again. Dialog requests are ignored.
	 */
	AuthenticationProtocol.IMessageProcessor m_processor = new AuthenticationProtocol.IMessageProcessor() {
		public void process( AuthenticationMessage outgoingMsg) {
			if( outgoingMsg != null ) {
				sendXYZMessage( outgoingMsg);
			}
			if( m_authenticationProtocol.completed() || m_authenticationProtocol.authenticated() ) {
				m_controller.onAuthenticationCompleted();
			}
		}

		public void authError( String reason) {
			S.err( reason);
		}

		public void showBingoDialog( IBingoProcessor processor) {
			// do nothing
		}
		
		public void showAlpineDialog( IAuthProcessor processor) {
			// do nothing
		}
		
		public void showPlatinumDialog( IPlatinumProcessor processor) {
			// do nothing
		}
		
		public void showTemporaryDialog( IAuthProcessor authProcessor) {
			// do nothing
		}

		@Override
		public void wrongPassword() {
			m_controller.wrongPassword();
		}

		@Override
		public void error( String reason) {
			m_controller.error( new ErrorReason( reason));
		}
	};

	public interface ISimpleAuthenticationController {
		void sendAuthMessage( byte[] message) throws IOException;
		void sendChallengeAnswer( byte[] message) throws IOException;
		void onAuthenticationCompleted();
		AuthTokenType tokenType();
		UserCredentials userCredentials();
		void wrongPassword();
		void error( ErrorReason reason);
	}

	/**
	 * Expects at least three semicolon-separated fields: the version, an ignored field and the
	 * config. A non-numeric version or config throws NumberFormatException.
	 */
	public void processAuthParams( String authParams) {
		StringTokenizer st = new StringTokenizer( authParams, ";");
		String versionStr = st.nextToken();			// version
		st.nextToken();											// skipped
		int config = Integer.parseInt( st.nextToken() );
		int version = Integer.parseInt( versionStr);

		processProtocolConfig( version, config, null, m_controller.tokenType(), jamAuthentication(), false);
	}

	@Override
	protected void startXYZAuthentication( int version, int pwd, int token, int soft, BigInteger pc) {
		BigInteger ccp_k = 
			AuthenticationHandler.k();

		// Session-token mode needs both a nonzero soft flag and a key from
		// AuthenticationHandler.k(). Otherwise the protocol falls back to password mode, with
		// token and soft turned off and no key.
		if( soft != 0 && ccp_k != null ) {
			S.log( "authenticating to mkt farm with session token", true);
			startXYZAuthenticationImpl( version, pwd, soft, token, ccp_k, null);
		} else {
			S.log( "authenticating to mkt farm with pwd", true);
			// switch to password protocol
			startXYZAuthenticationImpl( version, 1, 0, 0, null, null);
		}
	}

	protected void startXYZAuthenticationImpl( int version, int pwd, int soft, int token, BigInteger k, BigInteger pc) {
		try {
			m_authenticationProtocol.k( k);
			m_authenticationProtocol.version( version);
			m_authenticationProtocol.pwdProtocol( pwd);
			m_authenticationProtocol.tokenProtocol( token);
			m_authenticationProtocol.softProtocol( soft);

			// If the server already started the exchange, the protocol is only configured here and
			// is not started a second time.
			if( !m_authStartedOnServer) {
				m_authenticationProtocol.startAuthentication( m_processor);
			} 
		}
		catch( Exception e) {
			S.err("Failed to send AUTH_QUERY - " + e);
		}
	}
	
	
	@Override
	protected void fail( String message, Exception e) {
		fail( new ErrorReason( message) );
	}

	@Override
	protected void fail( ErrorReason reason) { 
		m_controller.error( reason);
	}
}
