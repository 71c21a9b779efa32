/*
 * Drives the step-by-step choice of one contract. A symbol query returns type groups; choosing a
 * section fixes the security type, exchanges and months. The selector then either asks the
 * subclass to collect what is still missing (exchange, month, strike, or a pick from a
 * mass-contract list) or requests contract details directly. Server replies arrive through
 * anonymous processor callbacks, which store results in the shared fields and pass control to the
 * abstract hooks a subclass implements. sectionSelected must run before the need* methods and
 * getConidEx, because they read m_section, m_group and m_secType, which it sets.
 */
package contract;

import control.Control;
import control.Record;

import utils.ArrayList;
import utils.S;
import utils.StringUtils;

public abstract class ContractSelector {
    /**
     * Codes passed to loading() so the subclass knows which request is in flight; query uses
     * LOADING_SECTIONS and requestContractDetails uses LOADING_CONTRACT_DETAILS.
     */
    protected static final int LOADING_SECTIONS = 1;
    protected static final int LOADING_STRIKES = 2;
    protected static final int LOADING_CONTRACTS = 3;
    protected static final int LOADING_CONTRACT_DETAILS = 4;
    /**
     * A section of one of these types still maps to many contracts, so a mass-contract request
     * must come before details can be fetched; CFD joins them only through isCfdMassContract.
     */
    private static final ArrayList SEC_TYPES_NEED_MASS_CONTRACTS = new ArrayList(new SecType[] {
            SecType.FUT, SecType.OPT, SecType.FOP, SecType.WAR, SecType.CASH, SecType.BAG});
    /**
     * Types that also need a strike chosen before a contract is fixed, checked by needStrikes.
     */
    private static final ArrayList SEC_TYPES_NEED_STRIKE = new ArrayList(new SecType[] {SecType.OPT, SecType.FOP, SecType.WAR});
    
    private Section m_section;
    private int m_conId;
    private String m_conidEx;
    private SecType m_secType;
    private TypeGroupSubsection m_group;
    private String m_exchange;
    private String m_month;
    private ContractDescription m_contractDescription;
    private String m_right;
    private String m_strike;
    private ContractDetails m_contractDetails;
    /**
     * Set by sectionSelected when an exchange, month or strike is still open; while true,
     * requestMassContracts never auto-selects a single returned contract.
     */
    private boolean m_needUserChoice;
    
    public Section section() {
        return m_section;
    }

    public TypeGroupSubsection group() {
        return m_group;
    }

    public String exchange() {
        return m_exchange;
    }
    
    public String month() {
        return m_month;
    }

    public ContractDescription contractDescription() {
        return m_contractDescription;
    }

    public String right() {
        return m_right;
    }
    
    public String strike() {
        return m_strike;
    }

    public ContractDetails contractDetails() {
        return m_contractDetails;
    }

    public SecType secType() {
        return m_secType;
    }

    public String conidEx() {
        return m_conidEx;
    }

    public void exchange(String exchange) {
        m_exchange = exchange;
    }

    public void month(String month) {
        m_month = month;
    }

    public void contractDescription(ContractDescription cd) {
        m_contractDescription = cd;
    }

    public void right(String right) {
        m_right = right;
    }

    public void strike(String strike) {
        m_strike = strike;
    }
    
    /**
     * True only for option-like types whose strike has not yet been set through strike(String).
     */
    public boolean needStrikes() {
        return m_strike == null && SEC_TYPES_NEED_STRIKE.contains(m_secType);
    }
    
    /**
     * Prefers the section's own conidEx; otherwise it builds one from a conid and the chosen
     * exchange, e.g. conid 1234 with exchange "X" gives "1234@X".
     */
    public String getConidEx() {
        return S.isNotNull(m_conidEx) ? m_conidEx : getConidEx(m_exchange);
    }

    /**
     * Picks the conid in this order: the section's conid when S.isNull rejects it as unset, else
     * the group's underlying conid while no description is chosen, else the chosen description's
     * conid. A null exchange leaves just the number.
     */
    private String getConidEx(String exchange) {
        String conidEx = Integer.toString(!S.isNull(m_conId) ? m_conId 
                : m_contractDescription == null ? m_group.underlyingConid()
                : m_contractDescription.conid());
        if (exchange != null) {
            conidEx += "@" + exchange;  
        }
        return conidEx;
    }

    /**
     * Asks for a month only when the section offers at least one; with exactly one,
     * sectionSelected has already filled it in.
     */
    public boolean needMonth() {
        return m_month == null && !m_section.months().isEmpty();
    }

    /**
     * Same rule as needMonth, applied to the section's exchange list.
     */
    public boolean needExchanges() {
        return m_exchange == null && !m_section.exchanges().isEmpty();
    }
    
    /**
     * Once a description has been chosen, no further mass-contract lookup is needed, whatever the
     * type.
     */
    public boolean needMassContracts() {
        return m_contractDescription == null 
                && (SEC_TYPES_NEED_MASS_CONTRACTS.contains(m_secType) || isCfdMassContract());
    }

    /**
     * A CFD needs a mass-contract lookup only when the section carries neither a conid nor a
     * conidEx to address it directly.
     */
    private boolean isCfdMassContract() {
        return SecType.CFD.equals(m_secType) && S.isNull(m_conId) && S.isNull(m_conidEx);
    }

    /**
     * Looks up the record for the current conidEx and asks it for details; on success the details
     * are stored and finalContractSelected runs, on failure contractDetailsFailed gets the reason.
     */
    public void requestContractDetails() {
        loading(LOADING_CONTRACT_DETAILS);
        String conidEx = getConidEx();
        Record record = Control.instance().getRecord(conidEx);
        record.requestContractDetails(new IContractDetailsProcessor() {
            @Override public void onTypeMenu(ContractDetails contractDetails) {
                m_contractDetails = contractDetails;
                finalContractSelected();
            }

            @Override public void fail(String reason) {
                contractDetailsFailed(reason);
            }
        });
    }
    
    public void sectionSelected(TypeGroupSubsection group, TypeGroupSection section) {
        sectionSelected(group, section, false);
    }
    
    /**
     * With init true, only the selection state is rebuilt and no request is sent, so a subclass
     * can restore a section without triggering network calls.
     */
    protected void sectionSelected(TypeGroupSubsection group, TypeGroupSection section, boolean init) {
        // Every earlier choice is reset here, so a new section never inherits a strike, right or
        // description from the previous one.
        m_section = new Section(section);
        m_group = group;
        ArrayList exchanges = m_section.exchanges();
        // A single exchange or month is chosen automatically. Several leave null for the user to
        // pick. None also leaves null, but the need* checks stay false and getConidEx then omits
        // the "@exchange" suffix.
        m_exchange = exchanges.size() == 1 ? (String) exchanges.get(0) : null;
        m_month = m_section.months().size() == 1 ? (String) m_section.months().get(0) : null;
        m_strike = null;
        m_right = null;
        m_contractDescription = null;
        m_conId = m_section.conId();
        m_conidEx = m_section.conidEx();
        m_secType = SecType.get(m_section.secType());
        // Computed after the fields above because the need* methods read them.
        m_needUserChoice = needExchanges() || needMonth() || needStrikes();
        
        if (!init) {
            // Open choices or a list lookup go to the subclass via selectContract; only a fully
            // determined section fetches details at once.
            if (m_needUserChoice || needMassContracts()) { 
                selectContract();
            } else {
                requestContractDetails();
            }
        }
    }
    
    /**
     * Uses the exchange passed in rather than m_exchange, so the caller can query an exchange
     * before committing it with exchange(String).
     */
    public void requestMassContracts(final String exchange, final String expiry, final String right, final String strike) {
        String conidEx = getConidEx(exchange);
        MassContractIdentifier massId = MassContractIdentifier.forExpiry(
                m_secType, conidEx, expiry, right, strike);
        Control.instance().requestMassContracts(massId, new IMassContractProcessor() {
            @Override public void onContracts(SimpleContractReply simpleContracts) {
                if (S.extLogEnabled()) S.log(StringUtils.concatAll("MassContracts OK: ", simpleContracts));
                int contractsNum = simpleContracts.getContractsNum();
                // One contract with nothing left to choose is taken at once and leads straight to
                // details; otherwise the whole list, with the query keys, goes to contractsLoaded.
                if (!m_needUserChoice && contractsNum == 1) {
                    
                    ContractDescription cd = simpleContracts.firstContract();
                    contractSelected(cd);
                } else {
                    contractsLoaded(exchange, expiry, right, strike, simpleContracts);
                }
            }
            
            @Override public void fail(String reason) {
                if (S.extLogEnabled()) S.log(StringUtils.concatAll("MassContracts FAIL: ", reason));
                massContractFailed(reason);
            }
        });
    }
    
    /**
     * Sends a free-text symbol search; the reply's type groups reach typeGroupLoaded, and failures
     * are logged and passed to contractQueryFailed with the original text.
     */
    public void query(final String text) {
        loading(LOADING_SECTIONS);
        IContractProcessor processor = new IContractProcessor() {
            @Override public void fail(String reason) {
                S.err(StringUtils.concatAll("ContractCommand.fail for text '", text, "', reason=", reason));
                contractQueryFailed(text, reason);
            }
            
            @Override public void onTypeMenu(TypeMenuMessage message) {
                if (S.extLogEnabled()) S.log(StringUtils.concatAll("ContractCommand.OK message=", message));
                typeGroupLoaded(text, message);
            }
        };
        Control.instance().requestSymbol(text, processor);
    }

    /**
     * A null description only clears the choice; no details are requested.
     */
    public void contractSelected(ContractDescription cd) {
        m_contractDescription = cd;
        if (cd != null) {
            requestContractDetails();
        }
    }

    /**
     * Fetches call and put strikes for one exchange and expiry month, then hands both lists to
     * selectStrike; either list may be null.
     */
    public void requestStrikes(final String exchange, final String expiryMonth) {
        String conidEx = getConidEx(exchange);
        Control.instance().requestStrikes(conidEx, m_secType, expiryMonth, new IStrikesProcessor() {
            @Override public void onSrikes(ArrayList callStrikes, ArrayList putStrikes) {
                selectStrike(exchange, expiryMonth, callStrikes, putStrikes);
            }
            
            @Override public void fail(String reason) {
                S.err(StringUtils.concatAll("StrikesCommand.fail reason=", reason));
                strikesQueryFailed(reason);
            }
        });
    }

    /**
     * Hooks a subclass implements; each is called from one of the request callbacks or flows
     * above, for example selectContract when choices remain after sectionSelected.
     */
    protected abstract void finalContractSelected();
    
    protected abstract void contractDetailsFailed(String reason);

    protected abstract void strikesQueryFailed(String reason);

    protected abstract void selectStrike(String exchange, String expiryMonth, ArrayList callStrikes,
            ArrayList putStrikes);

    protected abstract void selectContract();

    protected abstract void massContractFailed(String reason);

    protected abstract void contractsLoaded(String exchange, String expiry, String right, String strike,
            SimpleContractReply contracts);

    protected abstract void contractQueryFailed(String text, String reason);

    protected abstract void typeGroupLoaded(String text, TypeMenuMessage message);

    protected abstract void loading(int loadingState);

    protected abstract void msg(String message);


    /**
     * Fixed snapshot of a TypeGroupSection with its ';'-separated exchange and month strings split
     * into lists. A value that S.isNotNull rejects becomes an empty list, so callers can test
     * isEmpty() directly.
     */
    public static class Section {
        private final ArrayList m_exchanges;
        private final ArrayList m_months;
        private final String m_secType;
        private final int m_conId;
        private final String m_conidEx;

        public ArrayList months() {
            return m_months;
        }

        public ArrayList exchanges() {
            return m_exchanges;
        }

        public String secType() {
            return m_secType;
        }

        public int conId() {
            return m_conId;
        }

        public String conidEx() {
            return m_conidEx;
        }

        Section(TypeGroupSection section) {
            String exchanges = section.exchange();
            m_exchanges = S.isNotNull(exchanges) ? StringUtils.stringSplit(exchanges, ";") : new ArrayList();
            String months = section.months();
            m_months = S.isNotNull(months) ? StringUtils.stringSplit(months, ";") : new ArrayList();
            m_secType = section.secType();
            m_conId = section.conId();
            m_conidEx = section.conidEx();
        }
        
    }
}
