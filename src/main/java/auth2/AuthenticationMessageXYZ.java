package auth2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import utils.BigInteger;
import utils.Log;
import utils.S;

/**
 * Message class 777, the password step of protocol 1: SRP-6a over SHA-1, whose numbers go as hex
 * strings. The client sends START with the user name (and the protocol's a value once it has one, as
 * after a Config message); the server answers CHALLENGE with its group n, g, the salt s and its value
 * b; the client sends RESPONSE with a and the proof H(a | b | k), where k = H(S) is the key that the
 * Session FINISH hands on; a RESULT other than PASSED is reported as a wrong password.
 */
public class AuthenticationMessageXYZ
	extends AuthenticationMessage
{
	public static final int MESSAGE_CLASS_ID = 777;

	/** Length in bytes of the client's secret ra. */
	private static final int RA_LENGTH = 32;

	protected interface IMsgId
	{
		public static final int NULL		= 0;

		public static final int START		= 1;
		public static final int CHALLENGE	= 2;
		public static final int RESPONSE	= 3;
		public static final int RESULT		= 4;
	}

	private int m_messageID = IMsgId.NULL;
	private String m_userName;
	private String m_n;	// hex integer
	private String m_g;	// hex integer
	private String m_s;	// hex integer
	private String m_a;	// hex integer
	private String m_b;	// hex integer
	private String m_response;	// hex integer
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

	public String n()
	{
		return m_n;
	}
	public String g()
	{
		return m_g;
	}
	public String s()
	{
		return m_s;
	}
	public String a()
	{
		return m_a;
	}
	public String b()
	{
		return m_b;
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

	public void a(String a)
	{
		m_a = a;
	}
	public void response(String response)
	{
		m_response = response;
	}

	//** clear ----------------------------------------------------------------------*/

	public void clear()
	{
		m_messageID = 0;
		m_userName = null;
		m_n = null;
		m_g = null;
		m_s = null;
		m_a = null;
		m_b = null;
		m_response = null;
		m_result = null;
	}

	//** fromByteArray ----------------------------------------------------------------------*/

	public void fromByteArray(byte[] message)
	{
		// Read order must match toByteArray: three header ints, message id, user name, n, g, s, a,
		// b, response, result.
		ByteArrayInputStream in_stream = new ByteArrayInputStream(message);
		try
		{
			xdr_int(in_stream);	// prot_ver
			xdr_int(in_stream);	// msg_class_id
			xdr_int(in_stream);	// trans_id

			m_messageID = xdr_int(in_stream);

			m_userName = xdr_string(in_stream);

			m_n = xdr_string(in_stream);
			m_g = xdr_string(in_stream);
			m_s = xdr_string(in_stream);
			m_a = xdr_string(in_stream);
			m_b = xdr_string(in_stream);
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

			xdr_string(out_msg, m_n);
			xdr_string(out_msg, m_g);
			xdr_string(out_msg, m_s);
			xdr_string(out_msg, m_a);
			xdr_string(out_msg, m_b);
			xdr_string(out_msg, m_response);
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
		AuthenticationMessage outgoingMsg = null;

		final int msg_id = getMessageID();

		if (msg_id == IMsgId.CHALLENGE)
		{
			if (S.extLogEnabled())
			{
				S.log("Received XYZ CHALLENGE");
			}

			// Values that are not hex throw out of processMessage, as in the ST step.
			protocol.n(new BigInteger(n(), 16));
			protocol.g(new BigInteger(g(), 16));
			protocol.s(new BigInteger(s(), 16));
			protocol.b(new BigInteger(b(), 16));

			final java.math.BigInteger n = protocol.n();
			final java.math.BigInteger g = protocol.g();

			// a = g^ra mod n, kept when a Config message already sent it
			if (protocol.ra() == null)
			{
				final byte[] ra = new byte[RA_LENGTH];
				Util.RNG.nextBytes(ra);
				protocol.ra(new BigInteger(1, ra));
				protocol.a(big(g.modPow(protocol.ra(), n)));
			}

			// u = H(a | b), x = H(s | H(user ":" password)), multiplier H(n | g)
			final java.math.BigInteger u = hash(protocol.a(), protocol.b(), null);
			final BigInteger p = new BigInteger(1, BaseSHA1DigestWrapper.instance().digest(
					(protocol.userName() + ":" + protocol.password()).getBytes(US_ASCII)));
			final java.math.BigInteger x = hash(protocol.s(), p, null);
			final java.math.BigInteger multiplier = hash(n, g, null);

			// S = (b - multiplier * g^x) ^ (ra + u * x) mod n, k = H(S)
			final java.math.BigInteger shared = protocol.b().subtract(multiplier.multiply(g.modPow(x, n))).mod(n)
					.modPow(protocol.ra().add(u.multiply(x)), n);
			final BigInteger k = new BigInteger(1, BaseSHA1DigestWrapper.instance().digest(Util.trim(shared.toByteArray())));

			// Kept on the protocol; a failed RESULT below sets it to null.
			protocol.k(k);

			final AuthenticationMessageXYZ amsg =
				new AuthenticationMessageXYZ(IMsgId.RESPONSE, protocol.userName());

			amsg.a(protocol.a().toString(16));
			amsg.response(hash(protocol.a(), protocol.b(), k).toString(16));

			outgoingMsg = amsg;
		}
		else if (msg_id == IMsgId.RESULT)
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

				// Clear the protocol's key
				protocol.k(null);
			}
		}
		else
		{
			S.err("Received unknown msg id " + msg_id);
		}

		processor.process(outgoingMsg);
	}

	/** SHA-1 of the numbers' bytes, leading zeros trimmed as in the ST step; the third may be null. */
	private static BigInteger hash(java.math.BigInteger first, java.math.BigInteger second, java.math.BigInteger third)
		throws Exception
	{
		final BaseSHA1DigestWrapper hash = BaseSHA1DigestWrapper.instance();

		hash.update(Util.trim(first.toByteArray()));
		hash.update(Util.trim(second.toByteArray()));
		if (third != null)
		{
			hash.update(Util.trim(third.toByteArray()));
		}

		return new BigInteger(1, hash.digest());
	}

	private static BigInteger big(java.math.BigInteger value)
	{
		return new BigInteger(1, value.toByteArray());
	}
}
