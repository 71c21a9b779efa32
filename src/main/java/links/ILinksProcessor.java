/*
 * Receives the outcome of a links request: a list of links on success or a message on failure.
 */
package links;

import utils.ArrayList;

public interface ILinksProcessor {
	void onLinks( ArrayList list);
	void fail(String message);
}
