/*
 * Carries a token entered by the user and the server's result for it, in a fixed byte layout of
 * three integers, the message id, then user name, token and result strings. AuthenticationProtocol
 * builds the TOKEN message from its Alpine dialog. processMessage handles only a received RESULT,
 * reporting failures through the processor.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lang.CL;

import utils.Log;
import utils.S;

/** Soft Alpine */
public class AuthenticationMessageSWTK extends AuthenticationMessage {
	/**
	 * Written as the second integer of every encoded message.
	 */
	public static final int MESSAGE_CLASS_ID = 774;

	protected interface IMsgId {
		int NULL = 0;
		int TOKEN = 1;
		int RESULT = 2;
	}
	
	private int m_messageID = IMsgId.NULL;

	private String m_userName;
	private String m_token;
	private String m_result;
	
	public AuthenticationMessageSWTK() {
	}
	
	public AuthenticationMessageSWTK(int id, String user_name) {
		m_messageID = id;
		m_userName = user_name;
	}

	public void messageID(int id) {
		m_messageID = id;
	}
	
	public void userName(String username) {
		m_userName = username;
	}
	
	@Override
	public int messageClassID() {
		return MESSAGE_CLASS_ID;
	}
	
	public String token() {
		return m_token;
	}
	public String result() {
		return m_result;
	}
	public int messageID() {
		return m_messageID;
	}
	@Override
	public String userName() {
		return m_userName;
	}
	public void token(String token) {
		m_token = token;
	}
	
	public void result(String result) {
		m_result = result;
	}

	@Override
	public void clear() {
		m_messageID = IMsgId.NULL;
		m_userName = null;
		m_token = null;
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

        	// The first and third integers are skipped. Reads must mirror the write order in
        	// toByteArray exactly.
        	xdr_int(stream);
        	xdr_int(stream); //msgClassID
        	xdr_int(stream);
        	m_messageID = xdr_int(stream); //msgID
        	m_userName = xdr_string(stream);
        	m_token = xdr_string(stream);
        	m_result = xdr_string(stream);
        	
        } catch (Exception e) {
            S.err(e);
        }		
	}

	@Override
	public byte[] toByteArray() {
		ByteArrayOutputStream msg = new ByteArrayOutputStream(2000);

		try {

			// The constant 1 goes in the slots fromByteArray skips.
			xdr_int(msg, 1);
			xdr_int(msg, MESSAGE_CLASS_ID);
			xdr_int(msg, 1);
			xdr_int(msg, m_messageID);
			xdr_string(msg, m_userName);
			xdr_string(msg, m_token);
			xdr_string(msg, m_result);

		} catch (Throwable t) {
			S.err("AuthenticationMessageSWCR.AuthenticationMessageSWTK: "
					+ Log.errorDetails(t));
		}
		return msg.toByteArray();

	}

	@Override
	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor) throws Exception {

		AuthenticationMessage outgoingMsg = null;
		int msg_id = messageID();
		if (msg_id == IMsgId.RESULT) {
			if (S.extLogEnabled())
				S.log("Received Result");
			
			String result = result();
			
            // PASSED takes priority. Otherwise non-empty token text is passed to the processor as
            // the error, and only with no token text does FAILED give the localized security-code
            // message. Other results with empty token text report nothing.
            if ("PASSED".equals(result)) {
            	
        		if (S.extLogEnabled())
        			S.log("Passed token authentication.");
            	
            } else if (token() != null && token().length() > 0) {
            	
            	processor.error(token());
            	
            } else if ("FAILED".equals(result)) {
            	
            	if (S.extLogEnabled())
            		S.log("Failed token authentication.");
            	
            	processor.error(CL.get(CL.INCORRECT_SECURITY_CODE));
            }
            outgoingMsg = null;
			
		} else {
			S.err("Received unknown msg id " + msg_id);
		}
		
		// process always receives null, since no reply follows a result.
		processor.process(outgoingMsg);
		
		
	}

}
