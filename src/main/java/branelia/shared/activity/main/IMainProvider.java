/*
 * Main-screen hook that highlights and opens the trading assistant.
 */
package branelia.shared.activity.main;

public interface IMainProvider {
    void highlightAndOpenMTA();
}
