/*
 * Handles a soft-token exchange in which the client answers a hex challenge with SHA-1 over the
 * challenge and the protocol's key k, with no user input. Encoding is the shared header, then
 * message id, user name, challenge, response and result. processMessage replies to a CHALLENGE at
 * once with a RESPONSE passed to processor.process. On any RESULT other than PASSED it reports
 * authError and clears k. A static flag can make one challenge be answered with key 1 instead of
 * k.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.BigInteger;
import utils.Log;
import utils.S;

public class AuthenticationMessageST
	extends AuthenticationMessage
{
	public static final int MESSAGE_CLASS_ID = 772;

	protected interface IMsgId
	{
		public static final int NULL		= 0;
		
		public static final int START		= 1;
		public static final int CHALLENGE	= 2;
		public static final int RESPONSE	= 3;
		/**
		 * There is no ERROR id here; id 5 would reach the unknown-id branch.
		 */
		public static final int RESULT		= 4;
	}

	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	private String m_challenge;	// hex integer
	private String m_response;	// hex integer
	private String m_result;

	public AuthenticationMessageST()
	{
	}
	public AuthenticationMessageST(int msg_id, String user_name)
	{
		m_messageID = msg_id;
		m_userName = user_name;
	}

	//** get ----------------------------------------------------------------------*/

	public String challenge()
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

	//** set ----------------------------------------------------------------------*/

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

	public void messageID(int message_id)
	{
		m_messageID = message_id;
	}
	public void userName(String username)
	{
		m_userName = username;
	}

	// When set, the next challenge is answered with a wrong key once
	private static boolean s_sendWrongSoftKey = false;

	/**
	 * Static, so it affects the next CHALLENGE handled by any instance; processMessage resets it
	 * after one use.
	 */
	public static void sendWrongSoftKey(boolean v)
	{
		s_sendWrongSoftKey = v;
	}
	//** clear ----------------------------------------------------------------------*/
	
	public void clear()
	{
		// Clears every field so the receiver's reused instance starts each decode empty.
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
			// The header is skipped; the field order below must match toByteArray.
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);

			m_userName = xdr_string(in_stream);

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

	public byte[] toByteArray()
	{
		ByteArrayOutputStream out_msg = new ByteArrayOutputStream(2000);

		try
		{
			int prot_ver = 1;
			xdr_int(out_msg, prot_ver);
			xdr_int(out_msg, messageClassID());
			// Transaction id is always 1 and is ignored on decode.
			xdr_int(out_msg, 1);	// trans_id 

			xdr_int(out_msg, m_messageID);
			xdr_string(out_msg, m_userName);

			xdr_string(out_msg, m_challenge);
			xdr_string(out_msg, m_response);
			xdr_string(out_msg, m_result);
		}
		catch (Throwable t)
		{
			S.err("AuthenticationMessageST.toByteArray: " + Log.errorDetails(t));
		}

		return out_msg.toByteArray();
	}

	//** processMessage ----------------------------------------------------------------------*/

	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor)
		throws Exception
	{
		AuthenticationMessage outgoingMsg = null;

		final int msg_id = getMessageID();

		if (msg_id == IMsgId.CHALLENGE)
		{
			// Got authentication challenge!
			if (S.extLogEnabled())
			{
				S.log("Received ST CHALLENGE: " + challenge());
			}

			final BaseSHA1DigestWrapper hash = BaseSHA1DigestWrapper.instance();

			// The challenge is parsed as base 16 before hashing.
			final BigInteger pc = new BigInteger(challenge(), 16);

			// response = SHA1(challenge | k)
			hash.update(Util.trim(pc.toByteArray()));
			
			// k comes from the protocol and is expected before a CHALLENGE arrives; a non-PASSED
			// RESULT sets it to null.
			BigInteger k = protocol.k();
			if (s_sendWrongSoftKey)
			{
				// Key 1 is used for this one response only, because the flag is cleared on the
				// next line; later challenges use k again.
				k = BigInteger.ONE;
				s_sendWrongSoftKey = false;
			}

			// Hashed after the challenge; this order fixes the digest the other side expects.
			hash.update(Util.trim(k.toByteArray()));

			final byte[] digest = hash.digest();

			final BigInteger response = new BigInteger(1, digest);

			// Unlike the dialog-driven classes, the reply is built here and sent by the final
			// process call.
			final AuthenticationMessageST amsg =
				new AuthenticationMessageST(
						AuthenticationMessageST.IMsgId.RESPONSE,
						protocol.userName());
				
			amsg.response(response.toString(16));

			outgoingMsg = amsg;
		}
		else if (msg_id == IMsgId.RESULT)
		{
			final String result = result();
			if (S.extLogEnabled())
			{
				S.log("Received ST Result=" + result);
			}
			// Anything other than PASSED, including null or FAILED, counts as failure; there is no
			// response-text branch as in the Bingo and IBTK classes.
			if ("PASSED".equals(result))
			{
				if (S.extLogEnabled())
				{
					S.log("Passed token authentication.");
				}
			}
			else
			{
				// Reports through authError with the key "wrongSoftToken" rather than
				// processor.error with localized text.
				processor.authError("wrongSoftToken");

				// Clear the protocol's key
				protocol.k(null);
			}

			outgoingMsg = null;
		}
		else
		{
			S.err("Received unknown msg id " + msg_id);
		}

		processor.process(outgoingMsg);
	}
}
