package utils;

/**
 * Arbitrary-precision integer for the authentication code; hands on to java.math.BigInteger.
 */
public class BigInteger extends java.math.BigInteger {

	public static final BigInteger ONE = new BigInteger("1");

	public BigInteger(int signum, byte[] magnitude) {
		super(signum, magnitude);
	}

	public BigInteger(String val) {
		super(val);
	}

	public BigInteger(String val, int radix) {
		super(val, radix);
	}

	/**
	 * The magnitude of val with the given sign (1 or -1).
	 */
	BigInteger(MutableBigInteger val, int sign) {
		super(sign, val.magnitude().toByteArray());
	}
}
