/*
 * Defines the operations a cloud storage backend offers: listing, uploading, downloading and
 * deleting files. Each operation reports back through its own BaseCancelableProgressHandler
 * subtype. create picks the backend from the login context's vendor type, and the static helpers
 * hash data for subclasses. A process-wide flag tells implementations whether to log URLs.
 */
package storage.manager;

import auth2.BaseMD5DigestWrapper;
import auth2.BaseSHA1DigestWrapper;

import login.ILoginContext;

import utils.ArrayList;
import utils.S;

public abstract class CloudStorageManager {
	private static boolean s_logUrls;
	
	public static void logUrls(boolean val) {
		s_logUrls = val;
	}
	
	
	public static boolean logUrls() {
		return s_logUrls;
	}
	
		
	/**
	 * Each handler subtype adds the completion callback for one operation on top of the shared
	 * progress, cancel and failure handling.
	 */
	public static abstract class UploadProgressHandler extends BaseCancelableProgressHandler {
		protected abstract void onFileUploadCompleted();
	}
	
	public static abstract class DownloadProgressHandler extends BaseCancelableProgressHandler {
		protected abstract void onNotFound();
		protected abstract void onFileDownloadCompleted(byte[] data);		
	}
	
	public static abstract class DeleteProgressHandler extends BaseCancelableProgressHandler {
		protected abstract void onFileDeleted();
	}
	
	
	public static abstract class ListProgressHandler extends BaseCancelableProgressHandler {
		protected abstract void onFileListReceived(ArrayList filesList);
	}
	
	
	private static final char CHAR_A = 'a';
	
    /**
     * Returns an S3StorageManager only when the vendor type equals its type constant. Any other
     * non-null type logs a warning and returns null. A null type returns null silently, so callers
     * must handle null.
     */
    public static CloudStorageManager create(ILoginContext loginContext, String accountLogin) {
        String type = loginContext.storageVendorType();
        if (type != null) {
            if (S3StorageManager.STORAGE_TYPE_AMAZON_S3.equals(type)) {
                return new S3StorageManager(loginContext.storageVendorServer(), loginContext.storageVendorAccessKey(), accountLogin);
            }
            S.warning("Unsupported storage vendor type provided: " + type);
        }
        return null;
    }
	
	public abstract void listFiles(ListProgressHandler handler);
	public abstract void uploadFile(String filePath, byte[] data, UploadProgressHandler handler);
	public abstract void downloadFile(String filePath, DownloadProgressHandler handler);
	public abstract void deleteFile(String filePath, DeleteProgressHandler handler);
	
	/**
	 * Turns the SHA-1 digest of the login into lowercase letters, two per byte, by adding each
	 * 4-bit half to 'a'. For example, byte 0x3C becomes "dm". The & 0xf masks away sign extension,
	 * so negative bytes still map into 'a'..'p'.
	 */
	protected static String makeObfuscatedLogin(String accountLogin) {
		byte hash[] = sha1(accountLogin.getBytes());		
		
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < hash.length; ++i) {
			res.append((char)(CHAR_A + ((hash[i] >> 4) & 0xf)));
			res.append((char)(CHAR_A + (hash[i] & 0xf)));			
		}
		return res.toString();
	}
	
	/**
	 * Logs any digest failure and rethrows it unchecked with only the message kept, so callers
	 * need no throws clause.
	 */
	protected static byte[] sha1(byte[] toHash) {
		try {
			return BaseSHA1DigestWrapper.instance().digest(toHash);
		} catch (Exception e) {
			S.err(e);
			throw new RuntimeException(e.getMessage());
		}
	}

	protected static byte[] md5(byte[] toHash) {
		try {
			return BaseMD5DigestWrapper.instance().digest(toHash);
		} catch (Exception e) {
			S.err(e);
			throw new RuntimeException(e.getMessage());
		}
	}
}
