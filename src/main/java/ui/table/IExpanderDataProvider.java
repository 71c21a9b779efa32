package ui.table;

/**
 * Data shown in an expanded table row, matched to its row by key.
 */
public interface IExpanderDataProvider {
    String keyString();

    boolean keyEquals(Object key);

    String toLongString();

    void cleanup();
}
