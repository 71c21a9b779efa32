/*
 * Turns raw authentication bytes into a message object and provides XDR-style helpers for
 * big-endian ints and length-prefixed ASCII strings and byte arrays padded to four-byte
 * boundaries. fromByteArray reads the header's class id, clears the one cached instance of the
 * matching class and lets it decode the whole buffer again from the start. Each class has a single
 * reused instance, so a message returned here is overwritten by the next message of the same
 * class.
 */
package auth2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import utils.Log;
import utils.S;

public class AuthenticationMessageReceiver
{
	/**
	 * One instance per message class, created once and reused; callers must be done with a
	 * returned message before another of the same class is decoded.
	 */
	private final AuthenticationMessageConfig m_authenticationMessageConfig = new AuthenticationMessageConfig();
	private final AuthenticationMessageSession m_authenticationMessageSession = new AuthenticationMessageSession();
	private final AuthenticationMessageXYZ m_authenticationMessageXYZ = new AuthenticationMessageXYZ();
	private final AuthenticationMessageBingo m_authenticationMessageBingo = new AuthenticationMessageBingo();
	private final AuthenticationMessageSWTK m_authenticationMessageSWTK = new AuthenticationMessageSWTK();
	private final AuthenticationMessageSWCR m_authenticationMessageSWCR = new AuthenticationMessageSWCR();
	private final AuthenticationMessageST m_authenticationMessageST = new AuthenticationMessageST();
	private final AuthenticationMessageIBTK m_authenticationMessageIBTK = new AuthenticationMessageIBTK();

	public AuthenticationMessage fromByteArray(byte[] message)
	{
		AuthenticationMessage amsg = null;

		ByteArrayInputStream in_stream = new ByteArrayInputStream(message);
		try
		{
			// The header is read only to get the class id; the chosen message re-reads the header
			// from its own stream over the same array.
			AuthenticationMessageReceiver.xdr_int(in_stream);	// prot_ver
			int msg_class_id = AuthenticationMessageReceiver.xdr_int(in_stream);
			AuthenticationMessageReceiver.xdr_int(in_stream);	// trans_id
			// A class id with no case, or an exception while reading the header, leaves amsg null.
			// Failures inside a message's own fromByteArray are handled there, so that message is
			// still returned.
			switch (msg_class_id)
			{
				case AuthenticationMessageConfig.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageConfig.clear();
					m_authenticationMessageConfig.fromByteArray(message);
					amsg = m_authenticationMessageConfig;

					break;
				}
	
				case AuthenticationMessageSession.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageSession.clear();
					m_authenticationMessageSession.fromByteArray(message);
					amsg = m_authenticationMessageSession;

					break;
				}

				case AuthenticationMessageXYZ.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageXYZ.clear();
					m_authenticationMessageXYZ.fromByteArray(message);
					amsg = m_authenticationMessageXYZ;

					break;
				}

				case AuthenticationMessageBingo.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageBingo.clear();
					m_authenticationMessageBingo.fromByteArray(message);
					amsg = m_authenticationMessageBingo;

					break;
				}

				case AuthenticationMessageSWTK.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageSWTK.clear();
					m_authenticationMessageSWTK.fromByteArray(message);
					amsg = m_authenticationMessageSWTK;

					break;
				}

				case AuthenticationMessageSWCR.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageSWCR.clear();
					m_authenticationMessageSWCR.fromByteArray(message);
					amsg = m_authenticationMessageSWCR;

					break;
				}

				case AuthenticationMessageST.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageST.clear();
					m_authenticationMessageST.fromByteArray(message);
					amsg = m_authenticationMessageST;

					break;
				}

				case AuthenticationMessageIBTK.MESSAGE_CLASS_ID:
				{
					m_authenticationMessageIBTK.clear();
					m_authenticationMessageIBTK.fromByteArray(message);
					amsg = m_authenticationMessageIBTK;

					break;
				}
			}
		}
		catch (Exception e)
		{
			S.err("AuthenticationMessageReceiver.fromByteArray: " + Log.errorDetails(e), e);
		}

		return amsg;
	}

	/**
		* XDR encode - Integer
		*/
	public static int  xdr_int(InputStream in)
			throws Exception
	{
		// Reads four bytes big-endian; for example, 00 00 03 05 gives 773.
		byte[] bytes = new byte[4];

		in.read(bytes, 0, 4);

		return bytesToInt(bytes);
	}
	public static void  xdr_int(OutputStream out, int value)
			throws Exception
	{
		final byte[] bytes = intToBytes(value);

		out.write(bytes);
	}

	/**
		* XDR encode - String
		*/
	public static String  xdr_string(InputStream in)
			throws Exception
	{
		// Layout is a four-byte length, that many ASCII bytes, then padding to the next multiple
		// of four. For example, "abcde" has length 5, and 5 % 4 = 1, so 3 pad bytes are skipped,
		// 12 bytes in all.
		byte[] bytes = new byte[4];

		in.read(bytes, 0, 4);
		final int len = bytesToInt(bytes);
		// Rejects a negative length, or one larger than the bytes left, before the array is
		// allocated.
		checkLength(in, len);
		bytes  = new byte[len];

		in.read(bytes, 0, len);
		final String value = new String(bytes, "US-ASCII");

		final int pad = len % 4;
		if (pad > 0)
		{
			final byte[] pad_bytes = new byte[4];
			in.read(pad_bytes, 0, 4 - pad);
		}

		return value;
	}
	public static void  xdr_string(OutputStream out, String value)
			throws Exception
	{
		// null is written as an empty string, so it decodes back as "" rather than null.
		if (value == null)
		{
			value = "";
		}

		final byte[] bytes = value.getBytes("US-ASCII");

		final byte[] length_bytes = intToBytes(bytes.length);
		out.write(length_bytes);
		out.write(bytes);

		// Pads with zeros to a four-byte boundary, matching what the reader skips; a length of 8
		// adds none.
		final int pad = bytes.length % 4;
		if (pad > 0)
		{
			final byte[] pad_bytes = new byte[] { 0, 0, 0, 0 };
			out.write(pad_bytes, 0, 4 - pad);
		}
	}

	/**
		* XDR encode - byte arrays
		*/
	public static byte[]  xdr_bytes(InputStream in)
			throws Exception
	{
		byte[] bytes = new byte[4];

		in.read(bytes, 0, 4);
		final int len = bytesToInt(bytes);
		// Same check as for strings, so a corrupt length fails before allocating.
		checkLength(in, len);

		bytes  = new byte[len];
		in.read(bytes, 0, len);

		final int pad = len % 4;
		if (pad > 0)
		{
			final byte[] pad_bytes = new byte[4];
			in.read(pad_bytes, 0, 4 - pad);
		}

		return bytes;
	}
	public static void xdr_bytes(OutputStream out, byte[] value)
			throws Exception
	{
		// null becomes a zero-length array, which is written as just a length of 0 with no
		// padding.
		if (value == null)
		{
			value = new byte[0];
		}

		final byte[] bytes = value;

		final byte[] length_bytes = intToBytes(bytes.length);
		out.write(length_bytes);
		out.write(bytes);

		final int pad = bytes.length % 4;
		if (pad > 0)
		{
			final byte[] pad_bytes = new byte[] { 0, 0, 0, 0 };
			out.write(pad_bytes, 0, 4 - pad);
		}
	}

	private static void checkLength(InputStream in, int len)
			throws Exception
	{
		// For the ByteArrayInputStream callers here, available() is the exact count of unread
		// bytes, so len is bounded by what remains.
		if (len < 0 || len > in.available())
		{
			throw new Exception("Invalid XDR length: " + len);
		}
	}

	public static byte[] intToBytes(final int i)
	{
		final byte[] bytes = new byte[4];

		// Most significant byte first; for example, 773 gives 00 00 03 05.
		bytes[0] = (byte) ((i >> 24) & 0xFF );
		bytes[1] = (byte) ((i >> 16) & 0xFF );
		bytes[2] = (byte) ((i >> 8) & 0xFF );
		bytes[3] = (byte) (i & 0xFF);

		return bytes;
	}

	public static int bytesToInt(byte[] bytes)
	{
		// Masking with 0xFF stops sign extension, so byte 0xFF contributes 255, not -1. bytes[0]
		// lands in the sign bit, so FF FF FF FF gives -1.
		final int value =
			(bytes[0] & 0xFF) << 24 |
			(bytes[1] & 0xFF) << 16 |
			(bytes[2] & 0xFF) << 8 |
			(bytes[3] & 0xFF);

		return value;
	}
}
