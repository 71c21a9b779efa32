/*
 * Drives the step-by-step choice of a contract (exchange, expiry, right, strike, then listing
 * exchange and description) on top of the ContractSelector request and reply callbacks, and
 * reports each change to the IQueryContractSubscription given at construction. Strike lists and
 * contract tables are served from the inherited cache when present. Otherwise they are requested
 * from the base class, with a request flag, a status text and a timeout timer set until the reply
 * or failure arrives. Replies are cached even when the selection has since changed, but applied
 * only if they still match it. After a strike is chosen, requestMassContractsIfNeeded must be
 * called to move on, because strike replies do not trigger it.
 */
package branelia.shared.activity.selectcontract;

import contract.ContractDescription;
import contract.ContractDetails;
import contract.SimpleContractReply;
import contract.TypeMenuMessage;

import java.util.Hashtable;

import branelia.shared.R;
import branelia.shared.i18n.L;

import scanner.CodeText;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;
import utils.Timer;

public class UiContractSelector extends BaseUiContractSelector {
	/**
	 * Delay handed to the Timer in setTimer, after which a request that is still pending is
	 * flagged as failed.
	 */
	private static final long UNLOCKER_TIMEOUT = 10 * 1000;

	public static final String CALL = "Call";
	public static final String PUT = "Put";
	
	/**
	 * Pairs each code with its localized label; selection code compares against the codes, and any
	 * right other than CALL is treated as a put.
	 */
	public static final CodeText RIGHTS[] = { 
		new CodeText( CALL, L.getString(R.string.CALL) ), 
		new CodeText( PUT,  L.getString(R.string.PUT) ), 
	};
	
	private final IQueryContractSubscription m_subscription;
	
	public UiContractSelector( IQueryContractSubscription subscription) {
		m_subscription = subscription;
	}
	
	private boolean m_strikesRequested;
	private boolean m_massContractRequested;
	private boolean m_strikeError;
	private boolean m_massContractError;

	private String  m_selectedExchange;
	private String  m_selectedExpiry;
	private String  m_selectedRight;
	private String  m_selectedStrike;
	private String  m_selectedLExchange;
	private ContractDescriptionWrapper m_selectedContractDescription;
	
	private boolean m_targetActivityIsDefined;
	
	
	private String m_status;
	private Timer m_timeout;
	private Object m_timerLock = new Object();
	
	public boolean strikeRequested() {
		return m_strikesRequested;
	}

	public boolean massContractRequested() {
		return m_massContractRequested;
	}

	public boolean strikeError() {
		return m_strikeError;
	}

	public boolean massContractError() {
		return m_massContractError;
	}

	/**
	 * The base selector's value, when non-null, wins over the one stored here; the same holds for
	 * expiry, right and strike.
	 */
	public String selectedExchange() {
		return exchange() != null ? exchange() : m_selectedExchange;
	}

	public String selectedExpiry() {
		return month() != null ? month() : m_selectedExpiry;
	}

	public String selectedRight() {
		return right() != null ? right() : m_selectedRight;
	}

	public String selectedStrike() {
		// Returns null while a strike request is pending, so no stale strike is shown during
		// loading.
		return m_strikesRequested ? null
				: ( strike() != null ? strike() : m_selectedStrike);
	}

	public String selectedLExchange() {
		return m_selectedLExchange;
	}

	public String status() {
		return m_status != null ? m_status : "";
	}

	public ContractDescriptionWrapper selectedContractDescription() {
		// The description is hidden in the same way while contracts are loading.
		return m_massContractRequested ? null : m_selectedContractDescription;
	}

	public boolean targetActivityIsDefined() {
		return m_targetActivityIsDefined;
	}

	public void selectedExchange(String exchange) {
		m_selectedExchange = exchange;
	}

	public void selectedExpiry(String expiry) {
		m_selectedExpiry = expiry;
	}

	public void selectedRight(String right) {
		m_selectedRight = right;
	}

	public void selectedStrike(String strike) {
		m_selectedStrike = strike;
	}

	public void selectedContractDescription(
			ContractDescriptionWrapper cd) {
		m_selectedContractDescription = cd;
	}

	public void selectedLExchange(String lex) {
		m_selectedLExchange = lex;
	}

	public void targetActivityIsDefined(boolean defined) {
		m_targetActivityIsDefined = defined;
	}

	public ArrayList getStrikesFromCache() {
		// Returns an empty list on a cache miss. Otherwise it returns the cached list itself,
		// which is null if the entry was created by contractsLoaded without strikes.
		CacheElement data = cacheGet(selectedExchange(), selectedExpiry());
		ArrayList ret = new ArrayList();
		if ( data != null) {
			if ( selectedRight().equals( CALL)) {
				ret = data.callStrike();
			} else {
				ret = data.putStrike();
			}
		}
		
		return ret;
	}
		
	public Hashtable<String, ArrayList> getContractsFromCache() {
		Hashtable<String, ArrayList> ret = new Hashtable<String, ArrayList>();
		
		CacheElement data = cacheGet(selectedExchange(), selectedExpiry());
		if ( data != null) {
			// The inner lookup returns null when no contracts are cached for this right and
			// strike, unlike the empty table returned when the outer entry is missing.
			ret = data.contracts( getCacheKey( selectedRight(), selectedStrike() ) );
		}
		return ret;
	}
	
	@Override
	protected void typeGroupLoaded(String search, TypeMenuMessage message) {
		m_subscription.onTypeGroupLoaded( search, convertMessage( message));
	}
	
	
	@Override
	protected void contractQueryFailed( String search, String err) {
		m_subscription.contractQueryFailed(search, getErrorText( err));
	}
	
	@Override
	protected void selectContract( ) {
		m_subscription.contractSelected();
	}
	
	@Override
	protected void msg( String msg) {
		m_subscription.msg( msg);
	}
	
	@Override
	protected void finalContractSelected() {
		final ContractDescription contractDescription = contractDescription();
		final ContractDetails contractDetails = contractDetails();
		
		// With no contract description chosen, the listing exchange, description1 and symbol come
		// from the contract details instead, and description2 stays null.
		String listingExchange = contractDescription == null ? contractDetails.listingExchange() : contractDescription.listingExchange();
		final String underlying = contractDetails.underlying();
		final String companyName = contractDetails.companyName();
		final String secType = section().secType();
		final String description1 = contractDescription == null ? contractDetails.description() : contractDescription.description1();
		final String description2 = contractDescription == null ? null : contractDescription.description2();
		
		String periods = contractDetails.availableChartPeriods();
		
		String symbol = contractDescription == null ? underlying : contractDescription.symbol();
		
		// This constructor leaves description3, description4 and availableComboTypes null.
		m_subscription.finalContractSelected( new ContractSelectedParcelable( getConidEx(), underlying, companyName, secType, periods, symbol, description1, description2, listingExchange));
	}
	
	@Override
	public void requestContractDetails() {
		m_subscription.setupHourglass();
		super.requestContractDetails();
	}
	
	@Override
	protected void contractDetailsFailed( String err) {
		final String msg = StringUtils.concatAll( L.getString(R.string.QUOTES_MSG_5), err);
		msg( msg);
		m_subscription.clearStateSync();
	}

	// strikes handling
	public void requestStrikesIfNeeded() {
		// Drops any contract chosen for the old strike, both here and in the base selector, before
		// strikes are reloaded.
		m_selectedContractDescription = null;
		m_selectedLExchange = null;
		
		contractDescription( null);
		
		
		if ( needStrikes() ) {
			requestStrikes( selectedExchange(), selectedExpiry() );
		} else { // no need of strike selection, skip it altogether
			requestMassContractsIfNeeded();
		}
	}
	
	@Override
	public void requestStrikes( String exchange, String expiryMonth) {
		// Both error flags are reset because a new strike list also invalidates any contracts
		// error.
		m_strikeError = false;
		m_massContractError = false;
		CacheElement data = cacheGet(exchange, expiryMonth);
		if ( data != null) {
			// A cache hit selects synchronously, with no timer, status text or request flag.
			selectStrikeNoCache( exchange, expiryMonth, data.callStrike(), data.putStrike());
		} else {
			setTimer();
			m_strikesRequested = true;
			m_status = L.getString(R.string.LOADING_STRIKES);
			m_subscription.notifyUiChange();
			super.requestStrikes( exchange, expiryMonth);
		}
	}

	@Override
	protected void selectStrike( String exchange, String expiry, ArrayList callStrikes, ArrayList putStrikes) {
		checkCache();
		// The new element replaces any earlier one for this exchange and expiry, dropping the
		// contract tables cached under it. Note that CacheElement takes the put list first.
		cachePut( exchange, expiry, new CacheElement( putStrikes, callStrikes) );
		selectStrikeNoCache( exchange, expiry, callStrikes, putStrikes);
	}

	private void selectStrikeNoCache( String exchange, String expiry, ArrayList callStrikes, ArrayList putStrikes) {
		// A reply for an exchange or expiry that is no longer selected only feeds the cache.
		if (S.equals(exchange, selectedExchange() ) 
				&& S.equals(expiry, selectedExpiry() ) ) {
			stopTimer();
			m_strikesRequested = false;
			m_strikeError = false;
			int index = -1;
			ArrayList strikes = putStrikes;
			if (selectedRight().equals( CALL) ) {
				strikes = callStrikes;
			}
			// A previously chosen strike is kept when the new list still contains it.
			if (strikes == null || !strikes.contains(m_selectedStrike)) {
				// pick the middle strike of the list
				index = ( strikes != null && !strikes.isEmpty() ? (strikes.size() - 1) / 2 : -1);
	
				if (index >= 0) {
					m_selectedStrike = (String) strikes.get(index);
					m_status = null;
				} else {
					m_strikeError = true;
					m_selectedStrike = null;
					m_status = L.getString(R.string.STRIKE_LIST_EMPTY);
				}
			}
			m_subscription.notifyUiChange();
		}
	}
	
	@Override
	protected void strikesQueryFailed( String err) {
		stopTimer();
		m_strikeError = true;
		m_selectedStrike = null;
		m_strikesRequested = false;
		// The server text becomes the status and is also shown as a message.
		m_status = err;
		msg(m_status);
		
		m_subscription.notifyUiChange();
	}
	
	// mass contract handling
	public void requestMassContractsIfNeeded() {
		m_selectedContractDescription = null;
		contractDescription( null);
		// When no mass contracts are needed, nothing is requested and the contract selection stays
		// cleared.
		if ( needMassContracts() ) {
			requestMassContracts( selectedExchange(), selectedExpiry(), selectedRight(), selectedStrike());
		}
	}
	
	@Override
	public void requestMassContracts(String exchange, String expiry, String right,  String strike) {
		m_massContractError = false;
		CacheElement data = cacheGet( exchange, expiry);
		Hashtable<String, ArrayList> contractData = null;
		if ( data != null) {
			// Contracts are cached under right and strike inside the exchange and expiry entry;
			// for example, right Call and strike 100 give the key Call_100.
			contractData = data.contracts( getCacheKey( right, strike) );
		}
		
		if ( contractData == null) {
			setTimer();
			m_massContractRequested = true;
			m_status = L.getString(R.string.LOADING_CONTRACTS);
			m_subscription.notifyUiChange();
			super.requestMassContracts(exchange, expiry, right, strike);
			
		} else {
			contractsLoadedNoCache(exchange, expiry, right, strike, contractData);
		}
	}
	
	@Override
	protected void contractsLoaded(String exchange, String expiry, String right, String strike, SimpleContractReply simpleContracts) {
		checkCache();
		CacheElement element = cacheGet(exchange, expiry);
		String cacheSubKey = getCacheKey(right, strike);
		
		ArrayList contracts = simpleContracts.contracts();
		Hashtable<String, ArrayList> contractsTable = getContactsTable(contracts);

		if ( element != null) {
			element.putContracts( cacheSubKey, contractsTable);
		} else {
			// Reached when no entry exists, including right after checkCache has emptied the
			// table; the new entry has no strike lists.
			element = new CacheElement( null, null);
			element.putContracts( cacheSubKey, contractsTable);
			cachePut( exchange, expiry, element);
		}
		
		contractsLoadedNoCache(exchange, expiry, right, strike, contractsTable);
	}

	protected void contractsLoadedNoCache(String exchange, String expiry, String right, String strike, Hashtable<String, ArrayList> contractsTable) {
		// ignore the reply if the selection has changed since the request
		if ( S.equals(selectedExchange(), exchange) 
				&& S.equals(selectedExpiry(), expiry) 
				&& S.equals(selectedRight(), right) 
				&& S.equals(strike, selectedStrike() ) 
				) {
			stopTimer();
			m_massContractRequested = false;
			m_massContractError = false;
			m_status = null;
			if (contractsTable == null || contractsTable.isEmpty()) {
				m_massContractError = true;
				m_selectedLExchange = null;
				m_selectedContractDescription = null;
			} else {
				if (m_selectedLExchange == null) {
					// Hashtable key order is unspecified, so this picks some listing exchange, not
					// necessarily the first one received; an existing choice is kept.
					m_selectedLExchange = contractsTable.keys().nextElement();
				}

				ArrayList firstValue=contractsTable.get(m_selectedLExchange);
				
				if (m_selectedContractDescription == null) {
					// The first wrapped description under that listing exchange becomes the
					// default unless one is already chosen.
					m_selectedContractDescription = (ContractDescriptionWrapper) firstValue.get(0);
				}
			}
			
			m_subscription.notifyUiChange();
		}
	}
	
	@Override
	protected void massContractFailed( String err) {
		stopTimer();
		m_massContractError = true;
		m_selectedLExchange = null;
		m_selectedContractDescription = null;
		m_massContractRequested = false;
		// A null-ish error text is replaced by the generic QUOTES_MSG_3.
		m_status = S.isNull(err) ? L.getString(R.string.QUOTES_MSG_3) : err;

		msg(m_status);

		m_subscription.notifyUiChange();
	}
	
	public void clearSelector() {
		// Resets to the first exchange and month of the current section and to CALL, and forgets
		// every strike and contract choice along with the whole cache.
		cacheClear();
		if ( needExchanges() ) {
            m_selectedExchange = (String) section().exchanges().get( 0);
		}
		if ( needMonth() ) {
            m_selectedExpiry = (String) section().months().get( 0);
		}
        if ( needStrikes() ) {
            m_selectedRight = CALL;
		}

		m_massContractError = false;
		m_massContractRequested = false;
		m_strikesRequested = false;
		m_strikeError = false;
		m_status = null;

		m_selectedStrike = null;
		m_selectedLExchange = null;
		m_selectedContractDescription = null;
	}
	
	private void stopTimer() {
		// Shares m_timerLock with the timeout task, so once this has nulled m_timeout, a task that
		// fires late sees null and sets no error flags.
		synchronized ( m_timerLock ) {
			if (m_timeout != null) {
				m_timeout.stopTimer();
				m_timeout = null;
			}
		}
	}

	private void setTimer() {
		// Cancels any earlier timer first, so only one timeout is pending at a time.
		stopTimer();
		m_timeout = new Timer( "TIMEOUT", UNLOCKER_TIMEOUT, 0L, new Runnable() {
			@Override
			public void run() {
				synchronized (m_timerLock ) {
					if (m_timeout != null) {
						m_status = L.getString(R.string.TIMEOUT);
						// Flags only the request that is still pending. The requested flags
						// themselves stay set, and the UI is notified even when the timer was
						// already stopped.
						if (m_massContractRequested) {
							m_massContractError = true;
						}
						if (m_strikesRequested) {
							m_strikeError = true;
						}
					}
					m_subscription.notifyUiChange();
				}
			}
		});
		m_timeout.start();
	}
}
