/*
 * Table row that wraps a QuotePersistentItem. subscribe() fetches the market-data Record for the
 * item's conidEx from Control, subscribes the listener and keeps the record as the row's record.
 * onRecordChanged copies non-empty contract data from that record back into the quote item, then
 * notifies the optional row listener. Sorting, chart and display getters read from the item or the
 * record and fall back to fixed values when either is missing.
 */
package branelia.shared.activity.quotes;

import amc.persistent.QuotePersistentItem;
import amc.table.BaseQuotesTableRow;

import build.BuildId;

import contract.ConidEx;
import contract.ContractDetails;

import control.Control;
import control.IRecordListener;
import control.Record;

import branelia.shared.ui.table.ICashPriceSupport;
import branelia.shared.ui.table.IMktDataRow;
import branelia.shared.ui.table.sort.SortingModel;
import branelia.shared.util.BaseUIUtil;

import ui.table.CtExpanderChartParams;

import utils.S;

public class QuotesTableRow extends BaseQuotesTableRow implements ICashPriceSupport, SortingModel.ISortableRow, IMktDataRow {
	private CtExpanderChartParams m_chartParams;
	private IQuotesTableRowListener m_listener;

	public Record getRecord() {
		return (Record) record();
	}

	public QuotesTableRow(QuotePersistentItem quoteItem) {
		super(quoteItem);
	}

	@Override
	public String expanderSubscriptionKeyString() {
		ConidEx key = expanderSubscriptionKey();
		return key != null ? key.conIdExchange() : null;
	}

	@Override
	public ConidEx expanderSubscriptionKey() {
		QuotePersistentItem item = quoteItem();
		// A key exists only for an initialized item; otherwise null, which also makes the string
		// form null.
		return item != null && item.isInitialized() ? item.conidEx() : null;
	}

	@Override
	public CtExpanderChartParams chartParams() {
		// When the item is not initialized nothing is cached, so the build is retried on the next
		// call.
		if (m_chartParams != null) return m_chartParams; // cached after first creation
		QuotePersistentItem item = quoteItem();
		if (item != null && item.isInitialized()) {
			Record record = getRecord();
			m_chartParams = new CtExpanderChartParams(record != null ? record.getChartCapabilities() : null, item != null ? item.secType() : null);
		}
		return m_chartParams;
	}

	public void subscribe(IRecordListener recordListener, boolean carryOnSubscription) {
		QuotePersistentItem quote = quoteItem();
		ConidEx key = quote.conidEx();
		Record rec = Control.instance().getRecord(key);
		// The item's expiry type is set on the record before the listener subscribes.
		rec.expiryType(quote.expiryType());
		rec.subscribe(recordListener, carryOnSubscription);
		// Stored so getRecord and unsubscribe can reach it; before any subscribe, unsubscribe
		// finds no record and does nothing.
		this.record(rec);
	}

	public void unsubscribe(IRecordListener recordListener, boolean clearListener) {
		Record record = getRecord();
		if (record != null) {
			record.unsubscribe(recordListener, clearListener);
		}
	}

	public void onRecordChanged(Record rec) {
		ContractDetails cDetails = rec.contractDetails();
		// Nothing is copied without contract details, and the listener is then not called. Each
		// text field is overwritten only by a non-empty value, while the expiry type is always
		// copied.
		if (cDetails != null) {
			String t;
			if (S.isNotNull(t = cDetails.underlying())) quoteItem().underlying(t);
			if (S.isNotNull(t = cDetails.companyName())) quoteItem().companyName(t);
			if (S.isNotNull(t = cDetails.listingExchange())) quoteItem().listingExchange(t);
			if (S.isNotNull(t = rec.availChartPeriods())) quoteItem().chartPeriod(t);
			if (S.isNotNull(t = rec.contractDescription1())) quoteItem().description1(t);
			if (S.isNotNull(t = rec.contractDescription2())) quoteItem().description2(t);
			if (S.isNotNull(t = rec.contractDescription3())) quoteItem().description3(t);
			if (S.isNotNull(t = rec.contractDescription4())) quoteItem().description4(t);
			if (S.isNotNull(t = rec.secType())) quoteItem().secType(t);
			if (S.isNotNull(t = rec.availComboTypes())) quoteItem().availableComboTypes(t);
			int expType = rec.expiryType();
			quoteItem().expiryType(expType);
			
			if (m_listener != null) {
				m_listener.onRecordChanged(this);
			}
		}
	}

	public void setRowListener(IQuotesTableRowListener listener) {
		m_listener = listener;
	}

	public void clearRowListener() {
		m_listener = null;
	}
	
	@Override
	public int getPriceRenderingHint() {
		Record record = getRecord();
		// Without a record the hint is Integer.MAX_VALUE.
		return record == null ? Integer.MAX_VALUE : record.priceRenderingHint();
	}
	
	@Override
	public String toString() {
		return "QuotesTableRow [record:" + getRecord() + "]";
	}
	
	@Override
	public int sortOrder() {
		QuotePersistentItem quoteItem = quoteItem();
		// Rows without an item report -1.
		return quoteItem == null ? -1 : quoteItem.sortOrder();
	}
	
	@Override
	public void sortOrder(int sortOrder) {
		QuotePersistentItem quoteItem = quoteItem();
		if (quoteItem != null) {
			quoteItem.sortOrder(sortOrder);
		}
	}
	
	@Override
	public String description4() {
		return quoteItem().description4();
	}

	@Override
	public String secType() {
		return quoteItem().secType();
	}
	
	@Override
	public String getSymbolOnlyString() {
		StringBuilder symContent = new StringBuilder(S.notNull(getSymbolString(false)));

		boolean isCombo = containsComboLegs();
		// For combos, the legs text in description4 follows the symbol after a space; on tablets a
		// trailing bracket is then removed based on the security type.
		if (isCombo) {
			String legs = description4();
			if (!S.isNull(legs)) {
				symContent.append(" ").append(S.isNull(legs) ? "" : legs);
			}
		}

		String symbolText = symContent.toString();
		if(BuildId.IS_TABLET){
		 symbolText = BaseUIUtil.removeTrailingBracket(symbolText, secType());
		}
		return symbolText;
	}

	@Override
	public String listingExchange() {
		return quoteItem().listingExchange();
	}

	@Override
	public String companyName() {
		return quoteItem().companyName();
	}
	
	@Override
	public Character side() {
		return null;
	}

	@Override
	public int getSideColor() {
		return 0;
	}

}
