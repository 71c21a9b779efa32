/*
 * Base state for a table row: auxiliary and expanded flags plus an expander data provider of type
 * T. Subclasses override its hooks to supply subscription keys and chart parameters of type P.
 */
package amc.table;

import ui.table.IExpanderDataProvider;

public abstract class BaseTableRow<T extends IExpanderDataProvider, P> {
    private T           m_expanderDataProvider;
    private boolean     m_auxiliary     = false;
    private boolean     m_expanded      = false;

    public boolean auxiliary() { return m_auxiliary; }
    public boolean expanded() { return m_expanded; }

    /**
     * A row with combo legs cannot be expanded; subclasses change this only by overriding
     * containsComboLegs.
     */
    public boolean couldBeExpanded() { return !containsComboLegs(); }
    public boolean containsComboLegs() { return false; }

    public T expanderDataProvider() { return m_expanderDataProvider; }
    public String expanderSubscriptionKeyString() { return null; }

    public Object expanderSubscriptionKey() { return null; }

    public P chartParams() { return null; }

    public void auxiliary(boolean isAuxiliary) { m_auxiliary = isAuxiliary; }
    public void expanded(boolean v) { m_expanded = v; }
    public void expanderDataProvider(T v) { m_expanderDataProvider = v; }

    public abstract void actionPerformed(Object source);
}
