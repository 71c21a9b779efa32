package privatelabel;

import utils.ArrayList;

public interface IPrivateLabelsProcessor {
	/**
	 * Gets the parsed private label info as two lists of links.LinkData: web links and phone
	 * numbers. Either list may be empty.
	 */
	void onPrivateLabelInfo(ArrayList links, ArrayList phones);
	/**
	 * Gets the error text from a failed private label info request.
	 */
	void fail(String errMsg);
}
