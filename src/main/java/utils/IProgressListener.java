package utils;

/**
 * Notifies of percentage (0..100) completed of some operation
 */
public interface IProgressListener {

	/**
	 * BaseCompressor.pump always ends by passing 100 when a listener is given.
	 */
	public void progress(int percent);
	
}
