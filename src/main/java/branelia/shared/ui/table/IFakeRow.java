package branelia.shared.ui.table;

/** Marker interface for fake rows.
 */
public interface IFakeRow {

}
