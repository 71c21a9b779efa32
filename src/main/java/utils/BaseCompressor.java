/*
 * Defines the compression service used by the program as a replaceable global instance, with
 * stream-to-stream and wrapping-stream operations for subclasses to implement. The shared pump
 * copies one stream into another in 256-byte chunks, reports percentage progress to an optional
 * listener and stops early when the thread is interrupted.
 */
package utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

public abstract class BaseCompressor {
	
	private static BaseCompressor s_instance;

	/**
	 * Returns null until initInstance has been called.
	 */
	public static BaseCompressor instance() {
		return s_instance;
	}
	
	public static void initInstance(BaseCompressor instance) {
		s_instance = instance;
	}
	
	public abstract void compress(InputStream in, OutputStream out, IProgressListener listener) throws IOException;
	public abstract void uncompress(InputStream in, OutputStream out, IProgressListener listener) throws IOException;
	
	public abstract InputStream mkUncompressedStream(InputStream in) throws IOException;
	public abstract OutputStream mkCompressedStream(OutputStream out) throws IOException;
	
	/**
	 * Copies until read returns 0 or less, or until the current thread is interrupted, then always
	 * reports 100 to a non-null listener before throwing InterruptedIOException for an
	 * interruption.
	 */
	protected void pump(InputStream in, OutputStream out, IProgressListener listener) throws IOException {
		
		Thread currentThread = Thread.currentThread();
		int progress = 0; 
		int total = 0; int newProgress;
		long time;
		long lastProgressTime = 0;
		
		int available = in.available();
		// The total is estimated from available() at the start; when that is 0, only the final 100
		// is reported.
		boolean countProgress = listener != null && available > 0;
		byte[] bytes = new byte[256]; 
		int readed;
		
		while(!currentThread.isInterrupted()) {
			if((readed = in.read(bytes)) <= 0)
				break;
			out.write(bytes, 0, readed);
			total += readed;
			if(countProgress) {
				// E.g. available 1000 and 256 bytes copied gives 25; the value can pass 100 if the
				// stream yields more than available() reported.
				newProgress = (int)((double)total/available*100);
				if(newProgress != progress) {
					// Changes are sent at most once every 500 ms; lastProgressTime starts at 0, so
					// the first change is sent at once, and skipped values still update progress.
					if((time = System.currentTimeMillis()) - lastProgressTime > 500) {
						listener.progress(newProgress);
						lastProgressTime = time;
					}
					progress = newProgress;
				}
			}
		}
		if(listener != null)
			listener.progress(100);
		
		if(currentThread.isInterrupted())
			throw new InterruptedIOException("Compression interrupted");
	}
	
}
