/*
 * Gives access to a parser that extracts object key names from a bucket-listing XML stream.
 * instance delegates to whatever factory setFactory last stored, so a subclass must register a
 * factory before any caller asks for a parser.
 */
package storage.manager;

import java.io.IOException;
import java.io.InputStream;

import utils.ArrayList;

public abstract class BaseS3XMLParser {
	protected static interface IFactory {
		BaseS3XMLParser instance() throws Exception;
	}
		
	private static IFactory s_factory;
	
	/**
	 * Element path from the root to each object key in a bucket listing.
	 */
	protected static final String[] BUCKET_LIST_RESPONSE_ELEMENT_KEY_PATH = { "ListBucketResult", "Contents", "Key" };
	
	protected static void setFactory(IFactory factory) {
		s_factory = factory;
	}
	
	public static BaseS3XMLParser instance() throws Exception {
		return s_factory.instance();
	}
	
	public abstract ArrayList parseBucketListFileNames(InputStream stream) throws IOException;
}
