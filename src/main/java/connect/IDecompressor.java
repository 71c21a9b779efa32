/*
 * Decompresses into a caller-supplied byte stream and returns an int, or skips a given count of
 * compressed bytes.
 */
package connect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public interface IDecompressor {
    public int decompress(ByteArrayOutputStream decompressedBytes) throws IOException;

    public void skip(int compressedSize);
}
