package storage;

import utils.ArrayList;

/**
 * Receives the sign responses (FixSignMessage.parseBulkResponse) or the failure text.
 */
public interface ISignResponseProcessor {
    void onResponse(ArrayList responseList);

    void fail(String msg);
}
