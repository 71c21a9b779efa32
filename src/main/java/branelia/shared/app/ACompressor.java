/*
 * Provides GZIP compression and decompression for the base compressor service. initInstance
 * registers an instance, and compress and uncompress wrap the given stream in a GZIP stream, then
 * copy the data through the inherited pump with progress reporting.
 */
package branelia.shared.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import utils.BaseCompressor;
import utils.IProgressListener;

/**
 * implements compressor service using GZIP streams
 *
 */
public class ACompressor extends BaseCompressor {

	public static void initInstance() {
		initInstance(new ACompressor());
	}

	@Override public void compress(InputStream inStream, OutputStream os, IProgressListener progressListener)
			throws IOException {
		OutputStream compressedStream = mkCompressedStream(os);

		pump(inStream, compressedStream, progressListener);

		// Closing the GZIP stream writes its trailer and also closes the caller's output stream,
		// so os cannot be written after compress returns.
		compressedStream.flush();
		compressedStream.close();
	}

	@Override public OutputStream mkCompressedStream(OutputStream os) throws IOException {
		return mkGzipStream(os);
	}

	private OutputStream mkGzipStream(OutputStream os) throws IOException {
		return new GZIPOutputStream(os);
	}

	@Override public void uncompress(InputStream inStream, OutputStream os, IProgressListener progressListener) throws IOException {
		InputStream uncompressedStream = mkUncompressedStream(inStream);

		pump(uncompressedStream, os, progressListener);

		uncompressedStream.close();
	}

	/**
	 * The GZIPInputStream constructor reads the GZIP header at once, so input that is not GZIP
	 * fails here with an IOException.
	 */
	@Override public InputStream mkUncompressedStream(InputStream inStream) throws IOException {
		return new GZIPInputStream(inStream);
	}

}
