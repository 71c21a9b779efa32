/*
 * Decides whether to show the market-data availability dialog when a record changes. The chain of
 * early returns requires delayed data, a known security type and exchange, a paid user, no stored
 * availability entry for that pair, and a symbol. The dialog appears only if the provider's
 * storage accepts the symbol under the exchange/secType key.
 */
package branelia.shared.activity.contractdetails;

import amc.persistent.QuotePersistentItem;

import control.MktDataAvailability;
import control.Record;

import branelia.shared.activity.base.MarketDataAvailabilityStorage;
import branelia.shared.persistent.SharedPersistentStorage;

import scanner.CodeText;

import utils.S;

public class ContractDetailsLogic {

	private final IContractDetailsProvider m_provider;

	public ContractDetailsLogic(IContractDetailsProvider provider) {
		m_provider = provider;		
	}

	public void onRecordChanged(Record record) {
		String availability = record.mktDataAvailability(); 
		if (!MktDataAvailability.isDelayed( availability ) ) {
			return;
		}
		
		String secType = record.secType();
		String exchange = record.getExchangeOrListingExchange();
		if (S.isNull( secType) || S.isNull( exchange) || !m_provider.isPaidUser() ) {
			return;
		}
		
		if (SharedPersistentStorage.instance().findDataAvailability( secType, exchange) != null) {
			return;
		}
		
		String symbol = QuotePersistentItem.getSymbolString(record);
		if (S.isNull( symbol) ) {
			return;
		}
		
		// The key takes the exchange first and the secType second.
		CodeText key = new CodeText( exchange, secType);
		MarketDataAvailabilityStorage storage = m_provider.dataAvailabilityStorage();
		if ( storage.add( symbol, key) ) {
			m_provider.showDataAvailabilityDialog();
		}
	}

}
