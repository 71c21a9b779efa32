/*
 * Base read-only access key processor that waits with no request timeout and, unless overridden,
 * just writes each OK reply or failure to the error log.
 */
package login;

import connect.Timeouts;

import utils.S;

public abstract class AsyncReadOnlyAccessKeyProcessor implements IReadOnlyAccessKeyProcessor {

    @Override
    public long requestTimeout() {
        return Timeouts.NO_TIMEOUT;
    }

    @Override
    public void onOK(String result) {
        S.err("Async RO Access error: message not recoginzed");
    }

    @Override
    public void fail(String failureReason) {
        S.err("Async RO Access error:" + failureReason);
    }

}
