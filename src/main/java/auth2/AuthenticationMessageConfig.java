/*
 * Decodes, encodes and acts on the message that sets the password, token and soft-token mechanisms
 * and a password expiry. Its wire layout is the shared three-int header, then message id, user
 * name, three ints and a long. processMessage copies the three mechanisms into the protocol. If
 * the token mechanism is non-zero, it hands control to protocol.startTokenAuthentication.
 * Otherwise it builds an XYZ START message carrying protocol.a() and passes that to
 * processor.process.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.Log;
import utils.S;

public class AuthenticationMessageConfig extends AuthenticationMessage
{
	/**
	 * Header class id the receiver matches to route bytes to this class.
	 */
	public static final int MESSAGE_CLASS_ID = 770;

	/**
	 * Only CONFIG is handled; any other id takes the error branch and process receives null.
	 */
	private interface IMsgId
	{
		public static final int NULL	= 0;
		public static final int CONFIG	= 2;
	}

	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	private int m_passwordMechanism;
	private int m_tokenMechanism;
	private int m_softToken;
	/**
	 * Read and written as a long, the only non-int numeric field in this message.
	 */
	private long m_passwordExpiry;

	public AuthenticationMessageConfig()
	{
	}
	public AuthenticationMessageConfig(int msg_id, String user_name)
	{
		m_messageID = msg_id;
		m_userName = user_name;
	}

	public int messageID()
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

	public int passwordMechanism()
	{
		return m_passwordMechanism;
	}

	public int tokenMechanism()
	{
		return m_tokenMechanism;
	}

	public int softToken()
	{
		return m_softToken;
	}

	public long passwordExpiry()
	{
		return m_passwordExpiry;
	}

	//** set ----------------------------------------------------------------------*/
	
	public void messageID(int message_id)
	{
		m_messageID = message_id;
	}

	public void userName(String username)
	{
		m_userName = username;
	}

	public void passwordMechanism(int pwd_mechanism)
	{
		m_passwordMechanism = pwd_mechanism;
	}

	public void tokenMechanism(int token_mechanism)
	{
		m_tokenMechanism = token_mechanism;
	}

	public void softToken(int soft_token)
	{
		m_softToken = soft_token;
	}

	public void passwordExpiry(long passwordExpiry)
	{
		m_passwordExpiry = passwordExpiry;
	}
	//** clear ----------------------------------------------------------------------*/

	public void clear()
	{
		// Zeroes every field so the receiver's reused instance starts each decode empty.
		m_messageID = 0;
		m_userName = null;
		m_passwordMechanism = 0;
		m_tokenMechanism = 0;
		m_softToken = 0;
		m_passwordExpiry = 0;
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
			// The header is skipped, not checked; the receiver has already used the class id.
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);
			m_userName = xdr_string(in_stream);
			m_passwordMechanism = xdr_int(in_stream);
			m_tokenMechanism = xdr_int(in_stream);
			m_softToken = xdr_int(in_stream);
			// Must stay last and in step with toByteArray, which writes the same six fields in the
			// same order.
			m_passwordExpiry = xdr_long(in_stream);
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
			// The transaction id is always written as 1.
			xdr_int(out_msg, 1);	// trans_id 

			xdr_int(out_msg, m_messageID);

			xdr_string(out_msg, m_userName);

			xdr_int(out_msg, m_passwordMechanism);
			xdr_int(out_msg, m_tokenMechanism);
			xdr_int(out_msg, m_softToken);
			xdr_long(out_msg, m_passwordExpiry);
		}
		catch (Throwable t)
		{
			S.err("AuthenticationMessageConfig.toByteArray: " + Log.errorDetails(t));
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

		final int msg_id = messageID();

		if (msg_id == IMsgId.CONFIG)
		{
			if (S.extLogEnabled())
			{
				S.log("Received Config");
			}

			// The protocol is updated before the branch, so the check below tests this message's
			// token mechanism.
			protocol.pwdProtocol(passwordMechanism());
			protocol.tokenProtocol(tokenMechanism());
			protocol.softProtocol(softToken());

			if (protocol.tokenProtocol() != 0)
			{
				protocol.startTokenAuthentication(processor);
				// Returns without calling processor.process; starting the next step is left to
				// startTokenAuthentication.
				return;
			}
			else
			{
				// No token mechanism: start regular authentication
				AuthenticationMessageXYZ amsg = 
					new AuthenticationMessageXYZ(
						AuthenticationMessageXYZ.IMsgId.START,
						protocol.userName());

				// The first XYZ request carries the protocol's a value as its radix-16 string.
				amsg.a(protocol.a().toString(16));

				outgoingMsg = amsg;
			}
		}
		else
		{
			// Unknown ids are logged and processor.process still receives null.
			S.err("Received unknown msg id " + msg_id);
		}

		processor.process(outgoingMsg);
	}	
}
