/*
 * Holds one step of a challenge-response exchange: a message id, a user name and challenge,
 * response and result strings. fromByteArray and toByteArray move these fields to and from bytes
 * in one fixed order, so the two must change together. processMessage reacts to a received
 * CHALLENGE by asking the processor to show the Platinum dialog. The dialog's answer is sent later
 * as a new RESPONSE message. A received RESULT is reported as an error when it fails.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lang.CL;

import utils.Log;
import utils.S;
import utils.StringUtils;

public class AuthenticationMessageSWCR extends AuthenticationMessage {
	/**
	 * Written as the second integer of every encoded message and returned by messageClassID.
	 */
	public static final int MESSAGE_CLASS_ID = 775;

	/**
	 * Values stored in m_messageID. AuthenticationProtocol sends START, the dialog callback builds
	 * RESPONSE, and processMessage acts only on CHALLENGE and RESULT.
	 */
	protected interface IMsgId {
		int NULL = 0;
		int START = 1;
		int CHALLENGE = 2;
		int RESPONSE = 3;
		int RESULT = 4;
	}
	
	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	private String m_challenge;
	private String m_response;
	private String m_result;
	
	public AuthenticationMessageSWCR() {
	}
	

	public AuthenticationMessageSWCR(int id, String user_name) {
		m_messageID = id;
		m_userName = user_name;
	}

	public int getMessageID() {
		return m_messageID;
	}
	@Override
	public String userName() {
		return m_userName;
	}
	@Override
	public int messageClassID() {
		return MESSAGE_CLASS_ID;
	}
	
	public String challenge() {
		return m_challenge;
	}

	public String response() {
		return m_response;
	}
	
	public String result() {
		return m_result;
	}

	public void setMessageID(int id) {
		m_messageID = id;
	}
	
	public void setUserName(String username) {
		m_userName = username;
	}
	
	public void challenge(String challenge) {
		m_challenge = challenge;
	}
	
	public void response(String response) {
		m_response = response;
	}
	
	public void result(String result) {
		m_result = result;
	}

	@Override
	public void clear() {
		m_messageID = IMsgId.NULL;
		m_userName = null;
		m_challenge = null;
		m_response = null;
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

        	// The first and third integers are read and dropped. Reads must keep the order in
        	// which toByteArray writes, or every later field shifts.
        	xdr_int(stream);
        	xdr_int(stream); //msgClassID
        	xdr_int(stream);
        	m_messageID = xdr_int(stream); //msgID
        	m_userName = xdr_string(stream);
        	m_challenge = xdr_string(stream);
        	m_response = xdr_string(stream);
        	m_result = xdr_string(stream);
        	
        } catch (Exception e) {
            S.err(e);
        }		
	}

	@Override
	public byte[] toByteArray() {
		ByteArrayOutputStream msg = new ByteArrayOutputStream(2000);

		try {

			// The constant 1 fills the first and third slots, which fromByteArray skips.
			xdr_int(msg, 1);
			xdr_int(msg, MESSAGE_CLASS_ID);
			xdr_int(msg, 1);
			xdr_int(msg, m_messageID);
			xdr_string(msg, m_userName);
			xdr_string(msg, m_challenge);
			xdr_string(msg, m_response);
			xdr_string(msg, m_result);

		} catch (Throwable t) {
			S.err("AuthenticationMessageSWCR.toByteArray: "
					+ Log.errorDetails(t));
		}
		return msg.toByteArray();
		
	}

	@Override
	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor) throws Exception {

		AuthenticationMessage outgoingMsg = null;
		int msg_id = getMessageID();
		if (msg_id == IMsgId.CHALLENGE) {
			if (S.extLogEnabled())
				S.log("Received CHALLENGE: " + this.challenge());
			showPlatinumDialog(protocol, processor);
			
		} else if (msg_id == IMsgId.RESULT) {
			if (S.extLogEnabled())
				S.log("Received Result");
			
			String result = result();
			
            // The checks run in order. PASSED wins, then any non-empty response text is shown as
            // the error, and only then does FAILED map to the localized security-code message. Any
            // other result with empty response text reports nothing.
            if ("PASSED".equals(result)) {
            	
        		if (S.extLogEnabled())
        			S.log("Passed token authentication.");
            	
            } else if (response() != null && response().length() > 0) {
            	
            	processor.error(response());
            	
            } else if ("FAILED".equals(result)) {
            	
            	if (S.extLogEnabled())
            		S.log("Failed token authentication.");
            	
            	processor.error(CL.get(CL.INCORRECT_SECURITY_CODE));
            }
            outgoingMsg = null;
			
		} else {
			S.err("Received unknown msg id " + msg_id);
		}
		
		// outgoingMsg is never set, so process always receives null. For CHALLENGE the reply goes
		// out later from onResponse.
		processor.process(outgoingMsg);
		
		
	}
	
	private void showPlatinumDialog(
			final AuthenticationProtocol protocol, 
			final AuthenticationProtocol.IMessageProcessor processor) {
		processor.showPlatinumDialog(new IPlatinumProcessor() {
			
			@Override
			public void onResponse(String responseText) {
				String response = responseText;
				if (S.extLogEnabled())
					S.log(StringUtils.concatAll("Response: ", response));

				// A null answer is sent as the empty string.
				if (response == null)
					response = "";

				// The user name comes from the protocol's credentials, not from the received
				// message.
				AuthenticationMessageSWCR amsg = new AuthenticationMessageSWCR(IMsgId.RESPONSE, protocol.userName());
				amsg.response(response);
				processor.process(amsg);
			}

			@Override
			public String challenge() {
				// Hands the dialog the challenge text of the message received.
				return AuthenticationMessageSWCR.this.challenge();
			}
		});
	}

}
