/*
 * Loads a preset contract list. The input string holds pages separated by ';'; each page is a ','
 * list whose first item names the page and whose remaining items are conidEx values. Each
 * conidEx's record is subscribed, and once contract details appear, the listener passes them to
 * loaded() and unsubscribes. Pages and contracts are walked by mutual recursion through loadPage,
 * loadContract and loadForConidex, and all subscriptions are issued before market data is
 * requested.
 */
package contract;

import control.Control;
import control.IRecordListener;
import control.Record;

import dumper.ThreadDumpable;

import utils.ArString;
import utils.S;
import utils.StringUtils;

public class PredefinedContractsLoader extends ThreadDumpable {
    private final String m_predefined;
    /**
     * Cursor state for the walk; it moves on as soon as a subscription is made, so listeners must
     * not read it later.
     */
    private ArString m_pages;
    private int m_pageIndex;
    private ArString m_contracts;
    private int m_contractIndex;
    private String m_pageName;
    private SecType m_secType;

    public PredefinedContractsLoader(String predefined) {
        super("PredefinedContracts loader");
        m_predefined = predefined;
    }
    
    @Override
    public void runGuarded() {
        m_pages = StringUtils.stringSplit(m_predefined, ";");
        loadPage(0);
        Control.instance().requestMktData();
    }

    private void loadPage(int pageIndex) {
        m_pageIndex = pageIndex;
        int pagesNum = m_pages.size();
        if (pageIndex < pagesNum) {
            m_contracts = StringUtils.stringSplit(m_pages.getString(pageIndex), ",");
            m_pageName = m_contracts.getString(0);
            // The page name fixes one security type for every contract on the page; any other name
            // logs an error and does not advance, so later pages are not loaded.
            m_secType = "$Indices".equals(m_pageName) ? SecType.IND 
                    : "$Stocks".equals(m_pageName) ? SecType.STK 
                    : "$Forex".equals(m_pageName) ? SecType.CASH
                    : null;
            if (m_secType != null) {
                // Starts at 1 because index 0 holds the page name.
                loadContract(1);
            } else {
                S.err("Unsupported predefined page name = " + m_pageName);
            }
        }
    }
    
    private void loadContract(int contractIndex) {
        m_contractIndex = contractIndex;
        int contractsNum = m_contracts.size();
        if (contractIndex < contractsNum) {
            final String conidEx = m_contracts.getString(contractIndex);
            loadForConidex(conidEx);
        } else {
            // Past the last contract, move to the next page; past the last page, loadPage does
            // nothing and the recursion unwinds.
            loadPage(m_pageIndex + 1);
        }
    }

    private void loadForConidex(final String conidEx) {
        Record record = Control.instance().getRecord(conidEx);
        // Copied into finals because m_pageName and m_secType may already refer to a later page
        // when the listener runs.
        final String pageName = m_pageName;
        final String secTypeKey = m_secType.key();
        record.subscribe(new IRecordListener() {
            @Override public void onRecordChanged(Record rec) {
                ContractDetails cDetails = rec.contractDetails();
                if (cDetails != null) {
                    String underlying = cDetails.underlying();
                    String companyName = cDetails.companyName();
                    String listingExchange = cDetails.listingExchange();
                    String availChartPeriods = rec.availChartPeriods();
                    String description1 = rec.contractDescription1();
                    String description2 = rec.contractDescription2();
                    // The conid and exchange are parsed back out of the same conidEx string that
                    // was subscribed.
                    int conid = StringUtils.parseConid(conidEx);
                    String exchange = StringUtils.parseExchange(conidEx);
                    loaded(pageName, conid, exchange, underlying,
                            companyName, secTypeKey, availChartPeriods, "?", 
                            description1, description2, listingExchange);
                    // Unsubscribing after the first callback with details means each contract is
                    // reported once.
                    rec.unsubscribe(this);
                }
            }
            
            @Override public long flags() {
                return 9420800L;
            }
        }, true);
        // Moves to the next contract without waiting for this record's details.
        loadContract(m_contractIndex + 1);
    }

    /**
     * Receives one loaded contract; here it only logs the fields when S.extLogEnabled() holds, and
     * a subclass can override it to keep them.
     */
    protected void loaded(String pageName, int conid,
            String exchange, String underlying, String companyName, String secType,
            String chartPeriods, String symbol, String description1, String description2, String listingExchange) {
        if (S.extLogEnabled()) {
            StringBuffer sb = new StringBuffer(100);
            sb.append("Loaded: pageName=").append(pageName)
            .append("; conid=").append(conid)
            .append("; exchange=").append(exchange)
            .append("; underlying=").append(underlying)
            .append("; companyName=").append(companyName)
            .append("; secType=").append(secType)
            .append("; chartPeriods=").append(chartPeriods)
            .append("; symbol=").append(symbol)
            .append("; description1=").append(description1)
            .append("; description2=").append(description2)
            .append("; listingExchange=").append(listingExchange);
            S.log(sb.toString());
        }
    }
}
