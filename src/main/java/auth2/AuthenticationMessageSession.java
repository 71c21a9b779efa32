/*
 * Carries the final session message, whose result decides whether authentication succeeded. The
 * byte layout is three integers, the message id, then the user name and result strings. On a
 * received FINISH, processMessage marks the shared AuthenticationProtocol as completed and records
 * whether it passed.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.Log;
import utils.S;

public class AuthenticationMessageSession extends AuthenticationMessage {
	public static final int MESSAGE_CLASS_ID = 771;

	/**
	 * FINISH is the only id processMessage acts on. Any other id is logged as unknown.
	 */
	private interface IMsgId {
		int NULL = 0;
		int FINISH = 3;
	}
	
	private int m_messageID = IMsgId.NULL;
	private String m_result;
	private String m_userName;
	
	public AuthenticationMessageSession() {
	}
	
	public AuthenticationMessageSession(int id, String user_name) {
		m_messageID = id;
		m_userName = user_name;
	}

	public int messageID() {
		return m_messageID;
	}
	public String result() {
		return m_result;
	}
	@Override
	public String userName() {
		return m_userName;
	}
	@Override
	public int messageClassID() {
		return MESSAGE_CLASS_ID;
	}
	
	public void result(String result) {
		m_result = result;
	}
	public void messageID(int id) {
		m_messageID = id;
	}
	
	public void userName(String username) {
		m_userName = username;
	}

	@Override
	public void clear() {
		m_messageID = IMsgId.NULL;
		m_userName = null;
		m_result = null;
	}

	@Override
	public String toString() {
		return toMsgString();
	}
	
	@Override
	public void fromByteArray(byte[] message) {
		ByteArrayInputStream stream = new ByteArrayInputStream(message);
        try {

        	// The first and third integers are skipped, matching the constant 1 that toByteArray
        	// writes in those slots.
        	xdr_int(stream);
        	xdr_int(stream); //msgClassID
        	xdr_int(stream);
        	m_messageID = xdr_int(stream); //msgID
        	m_userName = xdr_string(stream);
        	m_result = xdr_string(stream);
        	
        } catch (Exception e) {
            S.err(e);
        }		
	}

	@Override
	public byte[] toByteArray() {
		ByteArrayOutputStream msg = new ByteArrayOutputStream(2000);

		try {

			xdr_int(msg, 1);
			xdr_int(msg, MESSAGE_CLASS_ID);
			xdr_int(msg, 1);
			xdr_int(msg, m_messageID);
			xdr_string(msg, m_userName);
			xdr_string(msg, m_result);

		} catch (Throwable t) {
			S.err("AuthenticationMessageSession.toByteArray: "
					+ Log.errorDetails(t));
		}
		return msg.toByteArray();
		
	}

	@Override
	public void processMessage(
			AuthenticationProtocol protocol,
			AuthenticationProtocol.IMessageProcessor processor) throws Exception {

		AuthenticationMessage outgoingMsg = null;
		int msg_id = messageID();
		// completed is set to true before the result is checked. authenticated is true only when
		// the result equals PASSED exactly, so a null or any other result gives false.
		if (msg_id == IMsgId.FINISH) {
			outgoingMsg = null;
			protocol.completed(true);
			String result = result();
            boolean authenticated = "PASSED".equals(result);
	
			if (S.extLogEnabled())
				S.log("Received Finish. Finished authentication. authenticated=" + authenticated);

			protocol.authenticated(authenticated);
			
		} else {
			S.err("Received unknown msg id " + msg_id);
		}
		// process receives null on every path.
		processor.process(outgoingMsg);
		
	}

}
