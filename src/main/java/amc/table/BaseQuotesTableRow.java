/*
 * Non-actionable row for one quote item. It derives its symbol and description text from that item
 * and can also hold a record that subclasses set.
 */
package amc.table;

import amc.persistent.QuotePersistentItem;

import contract.ConidEx;
import contract.SecType;

import control.AbstractRecord;

public class BaseQuotesTableRow extends NonActionableTableRow {
    private AbstractRecord          m_record;
    private QuotePersistentItem     m_quoteItem;

    public AbstractRecord record()          { return m_record; }
    public QuotePersistentItem quoteItem()  { return m_quoteItem; }

    protected void record(AbstractRecord rec) { m_record = rec; }

    /**
     * Tolerates missing data: a row without a quote item, or whose item has no conid, reports no
     * combo legs.
     */
    @Override public boolean containsComboLegs() {
        ConidEx conidEx = m_quoteItem != null ? m_quoteItem.conidEx() : null;
        return conidEx != null && conidEx.isCombo();
    }

    public boolean forceAcceptDelayedData() { return false; }

    public BaseQuotesTableRow(QuotePersistentItem quoteItem) {
        m_quoteItem = quoteItem;
    }

    public String getSymbolString() { return m_quoteItem.getSymbolString(); }

    public String getSymbolString(boolean addDescription) { return m_quoteItem.getSymbolString(addDescription); }

    /**
     * Combo rows use description3; stock, future, cash and index rows use the company name; all
     * other rows use description2. Unlike containsComboLegs, this dereferences the quote item, so
     * the item must not be null.
     */
    public String getDescription() {
        String secType = m_quoteItem.secType();
        return containsComboLegs() ? m_quoteItem.description3() : requiredCompany(secType) ? m_quoteItem.companyName() : m_quoteItem.description2();
    }

    private static boolean requiredCompany(String secType) {
        return SecType.STK.keyEquals(secType) || SecType.FUT.keyEquals(secType) || SecType.CASH.keyEquals(secType) || SecType.IND.keyEquals(secType);
    }

    /**
     * Makes the same choice as getDescription, except that the four security types listed in
     * requiredCompany give null instead of the company name.
     */
    public String getDescriptionForQuotes() {
        String secType = m_quoteItem.secType();
        return containsComboLegs() ? m_quoteItem.description3() : requiredCompany(secType) ? null : m_quoteItem.description2();
    }
}
