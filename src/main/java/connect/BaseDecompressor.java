/*
 * Base for decompressors over an in-memory byte array. A subclass supplies the inflating stream
 * through getInflaterStream and registers a factory with initFactory, so that createDecompressor
 * can build instances. skip moves the shared byte stream forward before decompressing, and
 * decompress drains the inflater into the caller's buffer.
 */
package connect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import utils.S;

public abstract class BaseDecompressor implements IDecompressor {
    private static IDecompressorFactory s_factory;

    private final ByteArrayInputStream m_byteStream;
    
    public ByteArrayInputStream byteStream() {
        return m_byteStream;
    }
    
    protected static void initFactory(IDecompressorFactory f) {
        s_factory = f;
    }
    
    public static IDecompressor createDecompressor(byte[] bytes) {
        return s_factory.createDecompressor(bytes);
    }
    
    protected BaseDecompressor(byte[] bytes) {
        m_byteStream = new ByteArrayInputStream(bytes);
    }
    
    /**
     * Errors while skipping are logged, not thrown, so the caller continues from wherever the
     * stream ended up.
     */
    @Override public void skip(int bytes) {
        try {
            m_byteStream.skip(bytes);
        } catch (Exception e) {
            S.err("Error: could not skip bytes - " + e);
        }        
    }

    /**
     * Reads in 128-byte chunks, continuing after the first read only while the inflater reports
     * available data; the result is the byte count written, e.g. chunks of 128 and 40 give 168.
     */
    @Override public int decompress(ByteArrayOutputStream outBytes) throws IOException {
        byte buf[] = new byte[128];

        try {
            InputStream inflaterStream = getInflaterStream();
            int len = inflaterStream.read(buf);
            if (len != -1) {
                outBytes.write(buf, 0, len);
            }
            int ret = 0;
            while ((inflaterStream.available() != 0) && (ret != -1)) {
                ret = inflaterStream.read(buf);
                if (ret != -1) {
                    len += ret;
                    outBytes.write(buf, 0, ret);
                }
            }
            inflaterStream.close();
            return len;
        }
        catch (IOException e) {
            S.err("Error decompressing: " + e);
            throw e;
        }
    }

    protected abstract InputStream getInflaterStream();

    protected interface IDecompressorFactory {
        
        IDecompressor createDecompressor(byte[] bytes);
    }
}
