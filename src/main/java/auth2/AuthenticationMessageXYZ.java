package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.Log;
import utils.S;

/**
 * Message class 777, the password step of protocol 1. The client sends START with the user name
 * and, after a Config message, the protocol's a value as a hex string; a RESULT other than PASSED
 * is reported as a wrong password.
 */
public class AuthenticationMessageXYZ
	extends AuthenticationMessage
{
	public static final int MESSAGE_CLASS_ID = 777;

	protected interface IMsgId
	{
		public static final int NULL		= 0;

		public static final int START		= 1;
		public static final int RESULT		= 4;
	}

	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	private String m_a;	// hex integer
	private String m_result;

	public AuthenticationMessageXYZ()
	{
	}
	public AuthenticationMessageXYZ(int msg_id, String user_name)
	{
		m_messageID = msg_id;
		m_userName = user_name;
	}

	//** get ----------------------------------------------------------------------*/

	public String a()
	{
		return m_a;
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

	public void a(String a)
	{
		m_a = a;
	}

	//** clear ----------------------------------------------------------------------*/

	public void clear()
	{
		m_messageID = 0;
		m_userName = null;
		m_a = null;
		m_result = null;
	}

	//** fromByteArray ----------------------------------------------------------------------*/

	public void fromByteArray(byte[] message)
	{
		// Read order must match toByteArray: three header ints, message id, user name, a, result.
		ByteArrayInputStream in_stream = new ByteArrayInputStream(message);
		try
		{
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);

			m_userName = xdr_string(in_stream);

			m_a = xdr_string(in_stream);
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
		// The header is always protocol version 1, this class id and transaction id 1. If a write
		// fails, the bytes written so far are still returned.
		ByteArrayOutputStream out_msg = new ByteArrayOutputStream(2000);

		try
		{
			int prot_ver = 1;
			xdr_int(out_msg, prot_ver);
			xdr_int(out_msg, messageClassID());
			xdr_int(out_msg, 1);	// trans_id 

			xdr_int(out_msg, m_messageID);
			xdr_string(out_msg, m_userName);

			xdr_string(out_msg, m_a);
			xdr_string(out_msg, m_result);
		}
		catch (Throwable t)
		{
			S.err("AuthenticationMessageXYZ.toByteArray: " + Log.errorDetails(t));
		}

		return out_msg.toByteArray();
	}

	//** processMessage ----------------------------------------------------------------------*/

	public void processMessage(
			final AuthenticationProtocol protocol,
			final AuthenticationProtocol.IMessageProcessor processor)
		throws Exception
	{
		final int msg_id = getMessageID();

		if (msg_id == IMsgId.RESULT)
		{
			final String result = result();
			if (S.extLogEnabled())
			{
				S.log("Received XYZ Result=" + result);
			}
			if ("PASSED".equals(result))
			{
				if (S.extLogEnabled())
				{
					S.log("Passed password authentication.");
				}
			}
			else
			{
				processor.wrongPassword();
			}
		}
		else
		{
			S.err("Received unknown msg id " + msg_id);
		}

		// Nothing is sent in answer.
		processor.process(null);
	}
}
