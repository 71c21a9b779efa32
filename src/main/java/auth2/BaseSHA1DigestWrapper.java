/*
 * Gives callers a SHA-1 digest object through a static factory that a subclass installs with
 * setFactory. Until a factory is set, instance() throws NullPointerException.
 */
package auth2;

public abstract class BaseSHA1DigestWrapper {
	private static IFactory s_factory;
	
	protected interface IFactory {
		BaseSHA1DigestWrapper instance() throws Exception;
	}

	protected static void setFactory(IFactory factory) {
		s_factory = factory;
	}
	
	public static BaseSHA1DigestWrapper instance() throws Exception {
		return s_factory.instance();
	}

	public abstract byte[] digest() throws Exception;

	public abstract void update(byte b);

	public abstract void update(byte[] data);

	public abstract byte[] digest(byte[] bytes) throws Exception;

}
