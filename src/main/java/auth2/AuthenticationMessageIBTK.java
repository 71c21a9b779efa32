/*
 * Handles a token exchange whose challenge and response travel as hexadecimal strings. Encoding is
 * the shared header, then message id, user name, challenge, response and result strings. On
 * CHALLENGE, processMessage opens the processor's temporary dialog. The entered security code,
 * upper-cased, is hashed with the challenge and sent back as a RESPONSE message. RESULT and ERROR
 * report outcomes, and the protocol's key k is cleared on a FAILED result and on every ERROR.
 * processMessage itself always passes null to processor.process.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import lang.CL;

import utils.BigInteger;
import utils.Log;
import utils.S;
import utils.StringUtils;

public class AuthenticationMessageIBTK
	extends AuthenticationMessage
{
	/**
	 * Class id the receiver switches on to pick this class's cached instance.
	 */
	public static final int MESSAGE_CLASS_ID = 776;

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
	private String m_username;
	private String m_challenge;	// hex integer
	private String m_response;	// hex integer
	private String m_result;

	public AuthenticationMessageIBTK()
	{
	}
	public AuthenticationMessageIBTK(
			int msg_id,
			String user_name)
	{
		m_messageID = msg_id;
		m_username = user_name;
	}

	//** Class id ----------------------------------------------------------------------*/

	@Override
	public int messageClassID()
	{
		return MESSAGE_CLASS_ID;
	}

	//** get ----------------------------------------------------------------------*/

	public int messageID()
	{
		return m_messageID;
	}
	public String username()
	{
		return m_username;
	}
	public String challenge()
	{
		return m_challenge;
	}
	public String result()
	{
		return m_result;
	}
	public String response()
	{
		return m_response;
	}

	//** set ----------------------------------------------------------------------*/

	public void messageID(int message_id)
	{
		m_messageID = message_id;
	}
	public void username(String username)
	{
		m_username = username;
	}
	public void challenge(String challenge)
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

	//** clear ----------------------------------------------------------------------*/
	
	@Override
	public void clear()
	{
		// Clears all fields so the instance the receiver reuses holds nothing from an earlier
		// message.
		m_messageID = 0;
		m_username = null;
		m_challenge = null;
		m_response = null;
		m_result = null;
	}

	//** fromByteArray ----------------------------------------------------------------------*/

	@Override
	public void fromByteArray(byte[] message)
	{
		ByteArrayInputStream in_stream = new ByteArrayInputStream(message);
		try
		{
			// The header is only stepped over; the field order after it must match toByteArray.
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);

			m_username = xdr_string(in_stream);

			// Decoded as a string holding a hex integer, whereas the Bingo class decodes its
			// challenge as bytes.
			m_challenge = xdr_string(in_stream);
			m_response = xdr_string(in_stream);
			m_result = xdr_string(in_stream);
		}
		catch (Exception e)
		{
			S.err(e);
		}
	}

	//** toByteArray ----------------------------------------------------------------------*/

	@Override
	public byte[] toByteArray()
	{
		ByteArrayOutputStream out_msg = new ByteArrayOutputStream(2000);

		try
		{
			int prot_ver = 1;
			xdr_int(out_msg, prot_ver);
			xdr_int(out_msg, messageClassID());
			// Transaction id is fixed at 1, and fromByteArray ignores it.
			xdr_int(out_msg, 1);	// trans_id 

			xdr_int(out_msg, m_messageID);
			xdr_string(out_msg, m_username);

			xdr_string(out_msg, m_challenge);
			xdr_string(out_msg, m_response);
			xdr_string(out_msg, m_result);
		}
		catch (Throwable t)
		{
			S.err("AuthenticationMessageIBTK.toByteArray: " + Log.errorDetails(t));
		}

		return out_msg.toByteArray();
	}

	//** processMessage ----------------------------------------------------------------------*/

	@Override
	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor)
		throws Exception
	{
		final int msg_id = messageID();

		AuthenticationMessage outgoingMsg = null;

		if (msg_id == IMsgId.CHALLENGE)
		{
			// Got authentication challenge!
			if (S.extLogEnabled())
			{
				S.log(StringUtils.concatAll("Received CHALLENGE: ", challenge()));
			}

			// Only opens the dialog; the RESPONSE is sent from the callback, so outgoingMsg stays
			// null here.
			showTemporaryDialog(processor);
		}
		else if (msg_id == IMsgId.RESULT)
		{
			if (S.extLogEnabled())
			{
				S.log("Received Result");
			}

			final String result = result();

			// Same order as the Bingo class: PASSED logs, then non-empty response text is shown as
			// the error, then FAILED shows the generic text. Only the FAILED branch also clears
			// the key.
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
				if (S.extLogEnabled())
				{
					S.log("Failed token authentication.");
				}

				processor.error(CL.get(CL.INCORRECT_SECURITY_CODE));

				// Clear the protocol's key
				protocol.k(null);
			}

			outgoingMsg = null;
		}
		else if (msg_id == IMsgId.ERROR)
		{
			if (S.extLogEnabled())
			{
				S.log("Received ERROR");
			}

			final String result = result();

			// EXPIRED only adds a log line; no error is shown to the user, and the key below is
			// cleared whatever the result.
			if ("EXPIRED".equals(result))
			{
				if (S.extLogEnabled())
				{
					S.log("Token expired.");
				}
			}

			// Clear the protocol's key
			protocol.k(null);

			outgoingMsg = null;
		}
		else
		{
			S.err("Received unknown msg id " + msg_id);
		}

		processor.process(outgoingMsg);
	}

	/**
	 * The callback runs when the user submits a code. Any exception inside it is caught and
	 * logged, and in that case no RESPONSE is sent.
	 */
	private void showTemporaryDialog(final AuthenticationProtocol.IMessageProcessor processor)
	{
		processor.showTemporaryDialog(new IAuthProcessor()
		{
			public void onResponse(String securityCode)
			{
				try
				{
					if (S.extLogEnabled())
					{
						S.log("Response received.");
					}

					if (securityCode == null)
					{
						securityCode = "";
					}

					// Upper-casing makes the code case-insensitive: "ab12" and "AB12" yield the
					// same hash.
					securityCode = securityCode.toUpperCase();

					final BaseSHA1DigestWrapper hash = BaseSHA1DigestWrapper.instance();

					final BigInteger pc = new BigInteger(AuthenticationMessageIBTK.this.challenge(), 16);

					// Built from the code's US-ASCII bytes; for example, "A1" gives 0x41, 0x31.
					final BigInteger btoken = new BigInteger(1, securityCode.getBytes("US-ASCII"));

					// response = SHA1(challenge | security code)
					hash.update(Util.trim(pc.toByteArray()));
					// The challenge goes into the hash first and the code second. Swapping the two
					// updates would change the digest and the response.
					hash.update(Util.trim(btoken.toByteArray()));

					// The digest, read with signum 1, is sent in base 16 as the response string.
					final BigInteger response = new BigInteger(1, hash.digest());

					if (S.extLogEnabled())
					{
						S.log(StringUtils.concatAll("Response: ", response.toString(16)));
					}

            		// Uses this incoming message's user name, where the Bingo and ST classes use
            		// protocol.userName().
            		final AuthenticationMessageIBTK amsg =
            			new AuthenticationMessageIBTK(IMsgId.RESPONSE, m_username);

            		amsg.response(response.toString(16));

					processor.process(amsg);
				}
				catch (Exception e)
				{
					S.err("Processing temporary login authentication response error: " + Log.errorDetails(e), e);
				}
			}
		});
	}
}
