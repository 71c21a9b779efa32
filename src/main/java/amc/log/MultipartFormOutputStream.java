/*
 * Uploads an input stream as an HTTP POST whose body is multipart/form-data. uploadStreamToIB
 * picks a random boundary, opens the connection with a matching Content-Type header, wraps the
 * connection's output stream, and writes two text fields and then the file part. close writes the
 * closing boundary, and only after that is the response code checked. Every part is framed by the
 * same boundary string, so the calls must go writeField, writeFile, close, with close last or the
 * body is left unterminated.
 */
package amc.log;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import uploader.BaseHttpConnection;

import utils.IProgressListener;

/**
 * Writes a multipart/form-data body (RFC 7578) onto an HTTP request stream. close() ends the body.
 */
public class MultipartFormOutputStream extends FilterOutputStream {
	private static final String CRLF = "\r\n";

	private final String m_boundary;

	private MultipartFormOutputStream(OutputStream out, String boundary) {
		super(out);
		m_boundary = boundary;
	}

	/**
	 * POSTs the stream as the "file" part, with the "username" and "isPublicNetwork" fields, through
	 * the platform's BaseHttpConnection. Progress is a percentage of in.available() at the start.
	 * Throws InterruptedIOException when the thread is interrupted, IOException on a non-2xx reply.
	 */
	public static void uploadStreamToIB(String url, String username, InputStream in, String fileName,
			boolean isPublicNetwork, IProgressListener listener) throws IOException {
		// The boundary mixes the current time and a random long in hex, so it is unlikely to occur
		// inside the uploaded bytes. The header and every delimiter must use this same string.
		String boundary = "----------" + Long.toHexString(System.currentTimeMillis())
				+ Long.toHexString(new Random().nextLong());
		Hashtable requestProperties = new Hashtable();
		requestProperties.put("Content-Type", "multipart/form-data; boundary=" + boundary);

		BaseHttpConnection connection = BaseHttpConnection.doUploadInstance(url, "POST", requestProperties);
		try {
			MultipartFormOutputStream out = new MultipartFormOutputStream(connection.getOutputStream(), boundary);
			out.writeField("username", username);
			out.writeField("isPublicNetwork", isPublicNetwork ? "1" : "0");
			out.writeFile("file", fileName, in, listener);
			// close() writes the final "--boundary--" line and closes the underlying stream, so
			// the response code is read only once the body is complete.
			out.close();

			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("Upload to " + url + " failed: " + code + " " + connection.getResponseMessage());
			}
		} finally {
			connection.close();
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Forwards the whole range in one call, where FilterOutputStream's inherited version would
		// write it one byte at a time.
		out.write(b, off, len);
	}

	private void writeField(String name, String value) throws IOException {
		writeAscii("--" + m_boundary + CRLF);
		writeAscii("Content-Disposition: form-data; name=\"" + name + "\"" + CRLF);
		writeAscii(CRLF);
		write(String.valueOf(value).getBytes("UTF-8"));
		writeAscii(CRLF);
	}

	private void writeFile(String name, String fileName, InputStream in, IProgressListener listener) throws IOException {
		writeAscii("--" + m_boundary + CRLF);
		writeAscii("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF);
		writeAscii("Content-Type: application/octet-stream" + CRLF);
		writeAscii(CRLF);

		// available() is only an estimate. When it is 0, no intermediate progress is reported.
		// Example: with available 10000, progress after the first 4096 bytes is 4096*100/10000 =
		// 40.
		int available = in.available();
		long total = 0;
		int progress = -1;
		byte[] bytes = new byte[4096];
		int read;
		while ((read = in.read(bytes)) > 0) {
			// Interruption is checked between chunks, so an upload stops only after the current
			// read has returned.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedIOException("Upload interrupted");
			}
			write(bytes, 0, read);
			total += read;
			if (listener != null && available > 0) {
				int newProgress = (int) (total * 100 / available);
				if (newProgress != progress) {
					listener.progress(newProgress);
					progress = newProgress;
				}
			}
		}
		// Sends a final 100 unless the last value reported already was 100, as happens when
		// available() was 0 or not exact.
		if (listener != null && progress != 100) {
			listener.progress(100);
		}
		writeAscii(CRLF);
	}

	@Override
	public void close() throws IOException {
		// The closing delimiter is the boundary with two trailing dashes.
		writeAscii("--" + m_boundary + "--" + CRLF);
		super.close();
	}

	private void writeAscii(String s) throws IOException {
		write(s.getBytes("US-ASCII"));
	}
}
