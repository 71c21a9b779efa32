package alrafen;

/**
 * Told by AlraFenDataStorage which rows changed, or why the subscription failed.
 */
public interface IAlraFenListener {
    void rowsChanged(int[] toUpdate, boolean snapshot, boolean first, int focusedRow, boolean needRecreate);

    void onFail(String reason);
}
