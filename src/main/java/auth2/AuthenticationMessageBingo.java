/*
 * Carries one message of a challenge-response exchange whose challenge is raw bytes and whose
 * answer is text the user types. fromByteArray and toByteArray use the same field order after a
 * three-int header: message id, user name, challenge bytes, response, result. processMessage
 * branches on the message id. A CHALLENGE hands a callback to the processor's Bingo dialog, and
 * that callback later builds a RESPONSE message and passes it to processor.process. RESULT and
 * ERROR report outcomes through processor.error. processMessage itself always ends by passing null
 * to processor.process.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lang.CL;

import utils.Log;
import utils.S;
import utils.StringUtils;

public class AuthenticationMessageBingo
	extends AuthenticationMessage
{
	/**
	 * Written as the second header int; AuthenticationMessageReceiver switches on this value to
	 * send incoming bytes to this class.
	 */
	public static final int MESSAGE_CLASS_ID = 773;

	/**
	 * processMessage acts on CHALLENGE, RESULT and ERROR; RESPONSE is the id the dialog callback
	 * sends back.
	 */
	protected interface IMsgId
	{
		public static final int NULL		= 0;
		
		public static final int START		= 1;
		public static final int CHALLENGE	= 2;
		public static final int RESPONSE	= 3;
		public static final int RESULT		= 4;
		public static final int ERROR		= 5;
	}

	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	/**
	 * Raw challenge bytes, unlike the hex-string challenges of the IBTK and ST classes; null until
	 * set or decoded.
	 */
	private byte[] m_challenge;
	private String m_response;
	private String m_result;

	public AuthenticationMessageBingo()
	{
	}
	public AuthenticationMessageBingo(int msg_id, String user_name)
	{
		m_messageID = msg_id;
		m_userName = user_name;
	}

	public int getMessageID()
	{
		return m_messageID;
	}
	public String userName()
	{
		return m_userName;
	}
	//** Class id ----------------------------------------------------------------------*/

	public int messageClassID()
	{
		return MESSAGE_CLASS_ID;
	}

	//** get ----------------------------------------------------------------------*/

	public byte[] challenge()
	{
		return m_challenge;
	}
	public String response()
	{
		return m_response;
	}
	public String result()
	{
		return m_result;
	}

	//** set ----------------------------------------------------------------------*/

	public void challenge(byte[] challenge)
	{
		m_challenge = challenge;
	}
	public void response(String response)
	{
		m_response = response;
	}
	public void result(String result)
	{
		m_result = result;
	}

	public void setMessageID(int message_id)
	{
		m_messageID = message_id;
	}
	public void setUserName(String username)
	{
		m_userName = username;
	}

	//** clear ----------------------------------------------------------------------*/

	public void clear()
	{
		// Resets every field so a reused instance, such as the one the receiver keeps, carries
		// nothing over from the previous message; 0 is the NULL id.
		m_messageID = 0;
		m_userName = null;
		m_challenge = null;
		m_response = null;
		m_result = null;
	}

	//** msgAsString ----------------------------------------------------------------------*/

	public String toString()
	{
		return toMsgString();
	}

	//** fromByteArray ----------------------------------------------------------------------*/

	public void fromByteArray(byte[] message)
	{
		ByteArrayInputStream in_stream = new ByteArrayInputStream(message);
		try
		{
			// The three header ints are read only to step past them. The field order below must
			// match toByteArray exactly. Any exception is passed to S.err and not rethrown, so
			// fields read before the failure keep their new values.
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);

			m_userName = xdr_string(in_stream);

			m_challenge = xdr_bytes(in_stream);
			m_response = xdr_string(in_stream);
			m_result = xdr_string(in_stream);
		}
		catch (Exception e)
		{
			S.err(e);
		}
	}

	//** toByteArray ----------------------------------------------------------------------*/

	public byte[] toByteArray()
	{
		// 2000 is only the initial buffer capacity; ByteArrayOutputStream grows as needed.
		ByteArrayOutputStream out_msg = new ByteArrayOutputStream(2000);

		try
		{
			int prot_ver = 1;
			xdr_int(out_msg, prot_ver);
			xdr_int(out_msg, messageClassID());
			xdr_int(out_msg, 1);	// trans_id 

			xdr_int(out_msg, m_messageID);
			xdr_string(out_msg, m_userName);

			xdr_bytes(out_msg, m_challenge);
			xdr_string(out_msg, m_response);
			xdr_string(out_msg, m_result);
		}
		catch (Throwable t)
		{
			// After a failure the bytes written so far are still returned below, not an exception.
			S.err("AuthenticationMessageBingo.toByteArray: " + Log.errorDetails(t));
		}

		return out_msg.toByteArray();
	}

	/**
	 * The callback's challenge() reads this instance's challenge when it is called, not a copy
	 * taken now. onResponse wraps the user's entry in a RESPONSE message for protocol.userName()
	 * and hands it to processor.process.
	 */
	private void showBingoDialog(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor)
	{
		processor.showBingoDialog(new IBingoProcessor()
		{
			public byte[] challenge()
			{
				return AuthenticationMessageBingo.this.challenge();
			}
			public void onResponse(String response)
			{
				if (S.extLogEnabled())
				{
					S.log("Response received.");
				}

				// A null entry becomes an empty response string.
				if (response == null)
				{
					response = "";
				}
				
				final AuthenticationMessageBingo amsg =
						new AuthenticationMessageBingo(
								IMsgId.RESPONSE,
								protocol.userName());

				amsg.response(response);

				processor.process(amsg);
			}
		});
	}

	//** processMessage ----------------------------------------------------------------------*/

	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor)
		throws Exception
	{
		// Stays null on every branch; any reply comes later from the dialog callback.
		AuthenticationMessage outgoingMsg = null;

		final int msg_id = getMessageID();

		if (msg_id == IMsgId.CHALLENGE)
		{
			// Got authentication challenge!
			S.log("Bingo: Received CHALLENGE: " + challenge().length, true);
			// The reply is built only when the dialog calls onResponse.
			showBingoDialog(protocol, processor);
		}
		else if (msg_id == IMsgId.RESULT)
		{
			String result = result();

			S.log("Bingo: Received Result: " + result, true);

			// Order matters. PASSED only logs. Otherwise, non-empty response text from the message
			// is shown as the error in preference to the generic text. Only after that does FAILED
			// map to the localized incorrect-code message. Any other result with no response text
			// reports nothing.
			if ("PASSED".equals(result))
			{
				if (S.extLogEnabled())
				{
					S.log("Passed token authentication.");
				}
			}
			else if (response() != null && response().length() > 0)
			{
				processor.error(response());
			}
			else if ("FAILED".equals(result))
			{
				S.warning("Bingo: Failed token authentication.");

				processor.error(CL.get(CL.INCORRECT_SECURITY_CODE));
			}

			outgoingMsg = null;
		}
		else if (msg_id == IMsgId.ERROR)
		{
			final String result = result();
			if (S.extLogEnabled())
			{
				S.log(StringUtils.concatAll("Bingo: Received ERROR: ", result));
			}
			// Only EXPIRED reaches the user; other ERROR results are only logged, and only when
			// extended logging is on.
			if ("EXPIRED".equals(result))
			{
				S.warning("Bingo: Your secure code card has expired.");

				processor.error(CL.get(CL.SECURE_CODE_CARD_HAS_EXPIRED));
			}

			outgoingMsg = null;
		}
		else
		{
			// Unknown ids still fall through to process with null.
			S.err("Received unknown msg id " + msg_id);
		}

		processor.process(outgoingMsg);
	}
}
