/*
 * Shared base for authentication handlers. processProtocolConfig unpacks the server's protocol
 * number into its parts, rejects or holds back unexpected ones, and then hands off to the
 * subclass's startXYZAuthentication. s_authK and s_authPC are static, so every handler instance
 * shares them until reset or clearK clears them.
 */
package auth2;

import control.ErrorReason;

import utils.BigInteger;
import utils.S;
import utils.StringUtils;

public abstract class BaseAuthenticationHandler {
	protected static final int AUTH_PREFIX = 4;
	protected static final int MSG_LENGTH = 4;
	protected static final int MSG_HEADER = AUTH_PREFIX + MSG_LENGTH;
	protected static final boolean DEBUG_LOG = true;
	
	protected static BigInteger s_authK;
	protected static BigInteger s_authPC;
	/**
	 * Becomes true only when processProtocolConfig reaches startXYZAuthentication.
	 */
	private boolean m_protocolVerified = false;


	protected boolean protocolVerified() {
		return m_protocolVerified;
	}
	
	protected void processProtocolConfig(int version, int config, BigInteger pc, AuthTokenType initialTokenType, boolean jamOnPermanentTokenFail, boolean failDuplicatePwd) {
		// Each protocol takes four bits. For config 1329 (0x531), pwd is 1, soft is 3 and token is
		// 5.
		int pwd = config & 15;
		int soft = (config / 16) & 15;
		int token = (config / 256) & 15;

		S.log(StringUtils.concatAll(
			" NS_AUTH_START config: " + config,
			"; soft=" + soft,
			", token=" + token,
			", initialToken=",
			initialTokenType.toString()));

		if (AuthTokenType.isPermanent(initialTokenType) && !AuthTokenType.isPermanent(soft)) {
			// With jamOnPermanentTokenFail set, the mismatch is only logged. Nothing fails or
			// starts, and protocolVerified stays false.
			if (!jamOnPermanentTokenFail) {
				S.err(StringUtils.concatAll(
						"Soft token=" + soft, " received instead of expected permanent!"));
				fail(ErrorReason.READ_ONLY_LOGIN_FAILED);
			} else {
				S.err(StringUtils.concatAll(
						"Soft token=" + soft, " received instead of expected permanent! Jamming authentication to retry"));
			}
		} else {
			// A second password login is refused while a K value from an earlier one is still
			// held.
			if (failDuplicatePwd && s_authK != null && pwd != 0) {
				S.err("Interrupting session due to duplicate PWD auth requested !");
				fail(ErrorReason.DISCONNECTED_BY_CONCURRENT);
				return;
			}

			m_protocolVerified = true;
			startXYZAuthentication(version, pwd, token, soft, pc);
		}
	}	
	
	protected void fail(String message) {
		fail(message, null);
	}
	
	protected abstract void fail(ErrorReason reason);
	protected abstract void fail(String message, Exception e);
	
	protected abstract void startXYZAuthentication(int version, int pwd, int token, int soft, BigInteger pc);


	public static void reset() {
		s_authK = null;
		s_authPC = null;
	}

	/**
	 * Fills both statics with fixed byte patterns in place of values from a real exchange.
	 */
	public static void emulateKandPC() {
		s_authK = new BigInteger(1,new byte[] {
				   1,2,3,4,5,6,7,8,9,0
			,1,2,3,4,5,6,7,8,9,0
		});

		s_authPC = new BigInteger(1,new byte[] {
				1,2,3,4,5,6,7,8
		});
	}

	public static void clearK() {
		s_authK = null;
	}

}
