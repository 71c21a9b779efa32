/*
 * Filter type whose selectable options come from parseList, which builds a new option list on each
 * call and records which option is marked default. Until then options() returns null and
 * defaultSelection() returns 0.
 */
package scanner;

import utils.S;
import utils.StringTokenizer;

public class FilterType extends Deliverable{
    public ArCodeText    options() {
        return m_options;
    }

	private int m_default;
	private ArCodeText m_options;

    public int defaultSelection() {
        return m_default;
    }

	public FilterType(String code) {
		super(code);
	}
	
	/** Parses options separated by '|', each as code;text;isDefault */
	public void parseList( String list) {
		m_options = new ArCodeText();
		int optionIndex = 0;
		
		StringTokenizer stkn = new StringTokenizer( list, "|");
		while(stkn.hasMoreTokens()){
			String token = stkn.nextToken();
			// For example, "a;Alpha;true" gives code a and text Alpha and makes it the default,
			// "b" uses b for both, and "c;Cee" gives code c and text Cee.
			int i1, i2 = token.indexOf(';');
			String text, code;
			if( i2 == -1) {
				text = code = token;
			} else {
				code = token.substring(0, i2);
				i1 = i2;
				i2 = token.indexOf(';', i2 + 1);
				if( i2 != -1) {
					text = token.substring(i1 + 1, i2);
					String isDefault = token.substring( ++i2);
					if( isDefault.equalsIgnoreCase( "true" ) ) {
						// If several options are marked true, the last one wins.
						m_default = optionIndex;
					}
				} else {
					text = token.substring( ++i1);
				}
			}
			
			if( S.isNull( code) ) {
				code = text;
			}
			CodeText ct = new CodeText( code, text);
			m_options.add(ct);
			optionIndex++;
		}
	}

}
