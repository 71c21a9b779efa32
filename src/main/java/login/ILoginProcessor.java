/*
 * Inputs the login flow accepts: user name and server, raw or per-service authentication messages
 * and parameters, wrong-password and competition notices, and teardown.
 */
package login;

public interface ILoginProcessor {
    void username(String name);
    void authMessage(byte[] msg);
    void simpleAuthMessage(String service, byte[] msg, Integer sessionId, String params);
	void authParams(String params, String service, Integer sessionId);
    void server(String server);
    void wrongPassword();
    void onCompetition(String text);
    void destroy();
}
