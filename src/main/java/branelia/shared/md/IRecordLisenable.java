/*
 * Callback that RecordListener invokes whenever a record changes.
 */
package branelia.shared.md;

public interface IRecordLisenable {
	void updateFromRecord();
}
