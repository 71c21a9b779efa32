package custom;

import utils.ArrayList;

/**
 * Custom string processor interface.
 */
public interface ICustomStringProcessor {
    /**
     * @param customStrings Array of strings.
     */
    void onCustomStringsReceived(ArrayList customStrings);
}
