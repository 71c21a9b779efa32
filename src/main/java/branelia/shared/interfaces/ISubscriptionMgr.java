/*
 * Registry of live data subscriptions. Typed getters return the current subscription of each kind,
 * setSubscription and the two removeSubscription overloads add or drop one by object or by key,
 * and the bulk methods resubscribe FX charts or drop everything.
 */
package branelia.shared.interfaces;

import branelia.shared.activity.alerts.IAlertsSubscription;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.combo.IOptionChainSubscription;
import branelia.shared.activity.quotes.IQuotesSubscription;
import branelia.shared.activity.scanners.IScannerQuoteSubscription;
import branelia.shared.activity.scanners.IScannersListSubscription;
import branelia.shared.activity.selectcontract.IQueryContractSubscription;

public interface ISubscriptionMgr {
	BaseSubscription.SubscriptionKey aboutSubscriptionKey(); 
	IAlertsSubscription alertsSubscription();
	IOptionChainSubscription optionChainSubscription();
	IQuotesSubscription quotesSubscription();
	IQueryContractSubscription queryContractSubscription();
	IScannersListSubscription scannersListSubscription();
	IScannerQuoteSubscription scannerQuoteSubscription();
	void setSubscription(BaseSubscription<?> subsIn);
	void removeSubscription(BaseSubscription<?> subsIn);
	/**
	 * Removing by key lets a caller drop a subscription without holding the subscription object.
	 */
	void removeSubscription(BaseSubscription.SubscriptionKey skey);
	void resubscribeAllFxCharts();
	void unsubscribeAll();
}
