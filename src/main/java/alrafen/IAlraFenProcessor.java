package alrafen;

/**
 * Receives book trader replies and pushes, or onFail with the reason.
 */
public interface IAlraFenProcessor {
    void onData(AlraFenResponseMessage message);

    void onFail(String reason);
}
