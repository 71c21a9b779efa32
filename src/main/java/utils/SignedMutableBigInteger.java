package utils;

/**
 * A class used to represent multiword mutable signed big integers.
 *
 * Note: This class is not synchronized. If multithreaded use is desired
 * then the user must implement their own synchronization when passing
 * one of these objects between threads.
 */
class SignedMutableBigInteger  extends MutableBigInteger {

	int sign = 1;
	
	SignedMutableBigInteger() {
	}
	
    /**
     * Construct a new mutable signed big integer with a magnitude
     * specified by the int val.
     */
	SignedMutableBigInteger(int val) {
		super(val);
	}
	
	/**
	 * Like signs add magnitudes. Unlike signs subtract magnitudes, and subtract's return value is
	 * multiplied into this sign.
	 */
	void signedAdd(SignedMutableBigInteger addend) {
		if (sign == addend.sign) {
			add(addend);
		}
		else {
			sign *= subtract(addend);
		}
	}
	
	/**
	 * A plain MutableBigInteger addend is treated as non-negative.
	 */
	void signedAdd(MutableBigInteger addend) {
		if (sign == 1) {
			add(addend);
		}
		else {
			sign *= subtract(addend);
		}
	}
	
	/**
	 * Like signs subtract magnitudes. Unlike signs add magnitudes and keep this value's sign.
	 */
	void signedSubtract(SignedMutableBigInteger addend) {
		if (sign == addend.sign) {
			sign *= subtract(addend);	
		}
		else {
			add(addend);
		}
	}

	@Override
	public String toString() {
		BigInteger big = new BigInteger(this, sign);
		return big.toString();
	}
}
