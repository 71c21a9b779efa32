package utils;

/**
 * Mutable non-negative big integer (a magnitude), used by SignedMutableBigInteger.
 */
class MutableBigInteger {

	private java.math.BigInteger m_value;

	MutableBigInteger() {
		this(0);
	}

	MutableBigInteger(int val) {
		// val is read as an unsigned 32-bit magnitude
		m_value = java.math.BigInteger.valueOf(val & 0xFFFFFFFFL);
	}

	java.math.BigInteger magnitude() {
		return m_value;
	}

	void add(MutableBigInteger addend) {
		m_value = m_value.add(addend.m_value);
	}

	/**
	 * Sets this to the magnitude of (this - b) and returns the sign of the difference: 1, -1, or 0
	 * when they are equal.
	 */
	int subtract(MutableBigInteger b) {
		java.math.BigInteger diff = m_value.subtract(b.m_value);
		m_value = diff.abs();
		return diff.signum();
	}
}
