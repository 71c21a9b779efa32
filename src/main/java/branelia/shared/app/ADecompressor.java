/*
 * Supplies the base decompressor with an inflater stream over the payload's byte stream;
 * initFactory registers a factory that builds one per payload.
 */
package branelia.shared.app;

import connect.BaseDecompressor;
import connect.IDecompressor;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * decompressor backed by an InflaterInputStream
 */
public class ADecompressor extends BaseDecompressor {

	private final InflaterInputStream m_inflaterStream;

	protected ADecompressor(byte[] payload) {
		super(payload);
		// Created once, so every getInflaterStream call returns the same stream and its read
		// position.
		m_inflaterStream = new InflaterInputStream(byteStream());
	}

	@Override
	protected InputStream getInflaterStream() {
		return m_inflaterStream;
	}

	private static class Factory implements IDecompressorFactory {
		@Override public IDecompressor createDecompressor(byte[] payload) {
			return new ADecompressor(payload);
		}
	}

	public static void initFactory() {
		initFactory(new Factory());
	}
}
