/*
 * Holds two strings fixed at construction, read through valOne and valTwo, with a toString that
 * prints both field values.
 */
package utils;

public class StringsPairData {

	private final String m_valOne;
	private final String m_valTwo;

	public String valOne() {
		return m_valOne;
	}

	public String valTwo() {
		return m_valTwo;
	}

	public StringsPairData(String valOne, String valTwo) {
		m_valOne = valOne;
		m_valTwo = valTwo;
	}

	@Override
	public String toString() {
		return "StringsPairData [m_valOne=" + m_valOne
				+ ", m_valTwo=" + m_valTwo + "]";
	}
}
