/*
 * List of CodeText items with lookup by code; gett(String) finds the first element whose code
 * matches by S.equals and returns null when indexOfCode reports -1.
 */
package scanner;

import utils.ArrayList;
import utils.ICriteria;
import utils.S;

public class ArCodeText extends ArrayList{

	public ArCodeText() {
		this(4);
	}

	public ArCodeText(int cap) {
		super(cap);
	}

	public CodeText gett(int index) {
		return (CodeText)elementAt(index);
	}

	public CodeText gett(String code) {
		int index = indexOfCode(code);
		return index == -1? null: gett( index );
	}

	public int indexOfCode( final String code) {
		return indexOf( new ICriteria() {
			public boolean accept(Object obj) {
				return S.equals( ((CodeText)obj).code(), code);
			}
		});
	}

}
