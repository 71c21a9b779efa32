/*
 * Holds the state of one login: the user's credentials, the protocol numbers chosen by the server,
 * a set of BigInteger values, and the completed and authenticated flags. Message classes read and
 * set this state through the paired getters and setters. startAuthentication picks the first
 * message from the protocol numbers, and startTokenAuthentication the token step. The version, the
 * protocol numbers and pc should be set before either start method is called, since both read
 * them.
 */
package auth2;

import login.UserCredentials;

import utils.BigInteger;
import utils.S;
import utils.StringUtils;

public class AuthenticationProtocol {
	private int m_version = 0;
	private boolean m_completed = false;
	private boolean m_authenticated = false;
    /**
     * Zero means the protocol is not in use, and startAuthentication tests it that way.
     */
    private int m_pwdProtocol = 0;
    private int m_tokenProtocol = 0;
    private int m_softProtocol = 0;
    /**
     * Each stays null until set through its setter, except m_k, which setReadOnlyKifNeccessary can
     * also fill.
     */
    private BigInteger m_n = null;
    private BigInteger m_g = null;
    private BigInteger m_ra = null;
    private BigInteger m_a = null;
    private BigInteger m_b = null;
    private BigInteger m_s = null;
    private BigInteger m_k = null;
    private BigInteger m_pc = null;

	/**
	 * The only source of userName, password and pst.
	 */
	private final UserCredentials m_userCredentials;

	
	/**
	 * The callbacks through which messages and dialogs reach the caller. process may receive null
	 * when there is nothing to send.
	 */
	public interface IMessageProcessor {
		void error(String error);
		void authError(String error);
		void wrongPassword();
		void process(AuthenticationMessage amsg);
		void showBingoDialog(IBingoProcessor bingoProcessor);
		void showPlatinumDialog(IPlatinumProcessor platinumProcessor);
		void showAlpineDialog(IAuthProcessor alpineProcessor);
		void showTemporaryDialog(IAuthProcessor temporaryProcessor);
	}
	
	public AuthenticationProtocol(final UserCredentials userCredentials) {
		m_userCredentials = userCredentials;
	}
	
	public String userName() {
		return m_userCredentials.loginName();
	}
	public String password() {
		return m_userCredentials.password();
	}

	public BigInteger n() {
		return m_n;
	}

	public BigInteger g() {
		return m_g;
	}

	public BigInteger ra() {
		return m_ra;
	}

	public BigInteger a() {
		return m_a;
	}

	public BigInteger b() {
		return m_b;
	}

	public BigInteger s() {
		return m_s;
	}

	public BigInteger k() {
		return m_k;
	}

	public BigInteger pc() {
		return m_pc;
	}

	public int version() {
		return m_version;
	}

	public int pwdProtocol() {
		return m_pwdProtocol;
	}

	public int tokenProtocol() {
		return m_tokenProtocol;
	}

	public int softProtocol() {
		return m_softProtocol;
	}

	public boolean completed() {
		return m_completed;
	}

	public boolean authenticated() {
		return m_authenticated;
	}
	
	public void n(BigInteger n) {
		m_n = n;
	}

	public void g(BigInteger g) {
		m_g = g;
	}

	public void ra(BigInteger ra) {
		m_ra = ra;
	}

	public void a(BigInteger a) {
		m_a = a;
	}

	public void b(BigInteger b) {
		m_b = b;
	}

	public void s(BigInteger s) {
		m_s = s;
	}

	public void k(BigInteger k) {
		m_k = k;
	}

	public void pc(BigInteger pc) {
		m_pc = pc;
	}
	
	public void version(int value) {
		m_version = value;
	}

	public void tokenProtocol(int value) {
		m_tokenProtocol = value;
	}

	public void softProtocol(int value) {
		m_softProtocol = value;
	}

	public void pwdProtocol(int value) {
		m_pwdProtocol = value;
	}
	
	public void completed(boolean value) {
		m_completed = value;
	}
	
	public void authenticated(boolean value) {
		m_authenticated = value;
	}
	
	
	/**
	 * The choice follows a fixed order. A non-zero soft protocol wins and sends an ST START.
	 * Otherwise a zero pwd protocol skips straight to the token step. Any other case sends an XYZ
	 * START.
	 */
	public void startAuthentication(final IMessageProcessor processor) throws Exception {
		AuthenticationMessage outgoingMsg;
		if (m_softProtocol != 0) {
			// Done before the ST START is built, so m_k is available when that exchange goes on.
			setReadOnlyKifNeccessary();
			outgoingMsg = new AuthenticationMessageST(AuthenticationMessageST.IMsgId.START, userName());
		} else if (m_pwdProtocol == 0) {
			// skip start message and immediately proceed with token authentication
			startTokenAuthentication(processor);
			// Returns here because startTokenAuthentication has already called process.
			return;
		} else {
			outgoingMsg = new AuthenticationMessageXYZ(AuthenticationMessageXYZ.IMsgId.START, userName());
		}
		processor.process(outgoingMsg);
	}

	private void setReadOnlyKifNeccessary() throws SessionCoding.CodingException {
		// m_k is derived only once, and only when both pc and the credentials' pst exist. A later
		// call with m_k set changes nothing.
		if (roReady() && m_k == null) {
			m_k = Util.decryptSessionCoding(m_userCredentials.pst(), m_pc);
			if (AuthenticationHandler.logAuthSecrets())
				S.log("Permanent set:" + m_k.toString(16), true);
		}
	}

	private boolean roReady() {
		return m_pc != null && m_userCredentials.pst() != null;
	}

	public void startTokenAuthentication(final IMessageProcessor processor) throws Exception {
		AuthenticationMessage outgoingMsg = null;
		// Protocol 4 opens the Alpine dialog and sends nothing now. For it and for any number
		// other than 3, 5 and 6, process receives null.
		if (m_tokenProtocol == 3) {
			outgoingMsg = new AuthenticationMessageBingo(AuthenticationMessageBingo.IMsgId.START, userName());
		} else if (m_tokenProtocol == 4) {
			showAlpineDialog(processor);
		} else if (m_tokenProtocol == 5) {
			outgoingMsg = new AuthenticationMessageSWCR(
					AuthenticationMessageSWCR.IMsgId.START, userName());
		} else if (m_tokenProtocol == 6) {
			outgoingMsg = new AuthenticationMessageIBTK(AuthenticationMessageIBTK.IMsgId.START, userName());
		}
		processor.process(outgoingMsg);
	}
	
	/**
	 * The dialog's answer becomes a TOKEN message, and a null answer is sent as the empty string.
	 */
	private void showAlpineDialog(final IMessageProcessor processor) {
		processor.showAlpineDialog(new IAuthProcessor() {
			
			@Override
			public void onResponse(String response) {
				String securityCode = response;
				if (S.extLogEnabled())
					S.log(StringUtils.concatAll("securityCode: ", securityCode));
				
				if (securityCode == null)
					securityCode = "";
				
				AuthenticationMessageSWTK amsg = new AuthenticationMessageSWTK(
						AuthenticationMessageSWTK.IMsgId.TOKEN, userName());
				amsg.token(securityCode);
				processor.process(amsg);
			}
		});
				
	}
	
}
