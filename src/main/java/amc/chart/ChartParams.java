/*
 * Immutable holder for the inputs of one chart: the conidExch string, security type, description,
 * chart periods string and market availability string. The constructor sets them all once, and a
 * getter of the same name returns each one.
 */
package amc.chart;

import contract.SecType;

public class ChartParams {
	private final String  m_conidExch, m_description, m_chartPeriodsStr, m_mktAvailability;
	private final SecType m_secType;

	public String conidExch() 		{ return m_conidExch; }
	public SecType secType() 		{ return m_secType; }
	public String description() 	{ return m_description; }
	public String chartPeriodsStr() { return m_chartPeriodsStr; }
	public String mktAvailability() { return m_mktAvailability; }
	
	public ChartParams( String conidExch, SecType secType, String description, String chartPeriodsStr, String mktAvailability) {
	    super();
		m_conidExch = conidExch;
		m_secType = secType;
		m_description = description;
		m_chartPeriodsStr = chartPeriodsStr;
		m_mktAvailability = mktAvailability;
	}
}
