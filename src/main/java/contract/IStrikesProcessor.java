package contract;

import utils.ArrayList;

/**
 * Receives call and put strikes (either may be null when absent), or fail with the server text.
 */
public interface IStrikesProcessor {
    void onSrikes(ArrayList callStrikes, ArrayList putStrikes);

    void fail(String reason);
}
