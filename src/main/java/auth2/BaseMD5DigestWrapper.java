/*
 * Gives callers an MD5 digest object through a static factory that a subclass installs with
 * setInstance. Until a factory is set, instance() throws NullPointerException.
 */
package auth2;

public abstract class BaseMD5DigestWrapper {
	private static IFactory s_factory;
	
	protected interface IFactory {
		BaseMD5DigestWrapper instance() throws Exception;
	}

	protected static void setInstance(IFactory factory) {
		s_factory = factory;
	}

	public static BaseMD5DigestWrapper instance() throws Exception {
		return s_factory.instance();
	}

	public abstract byte[] digest() throws Exception;

	public abstract void update(byte b);

	public abstract void update(byte[] data);

	public abstract byte[] digest(byte[] input) throws Exception;

}
