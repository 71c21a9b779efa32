/*
 * List of FilterType items with a typed accessor that casts by index.
 */
package scanner;

import utils.ArrayList;

public class ArFilterType extends ArrayList{

	public FilterType gett(int idx) {
		return (FilterType)elementAt(idx);
	}

}
