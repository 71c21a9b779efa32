/*
 * Callback receiving the outcome of a set-account request: success, or failure with its text.
 */
package account;

public interface IAccountSetProcessor {
    void onOk();

    void fail(String msg);
}
