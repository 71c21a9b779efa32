/*
 * Subscription for the scanners list, exposing its model, hourglass state and failure reporting.
 */
package branelia.shared.activity.scanners;

public interface IScannersListSubscription {
	ScannersListTableModel model();
	void showHourglass();
	void clearHourglassStateIfNeeded();
	void scannersRequestFailed(String failureReason);
}
