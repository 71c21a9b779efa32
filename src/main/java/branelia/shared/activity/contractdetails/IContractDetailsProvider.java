/*
 * Services ContractDetailsLogic needs from its host: the availability storage, the user's paid
 * status, and a way to show the availability dialog.
 */
package branelia.shared.activity.contractdetails;

import branelia.shared.activity.base.IMarketDataAvailabilityDialogCallback;
import branelia.shared.activity.base.MarketDataAvailabilityStorage;

public interface IContractDetailsProvider extends IMarketDataAvailabilityDialogCallback {
	MarketDataAvailabilityStorage dataAvailabilityStorage();
	boolean isPaidUser();
	void showDataAvailabilityDialog();
}
