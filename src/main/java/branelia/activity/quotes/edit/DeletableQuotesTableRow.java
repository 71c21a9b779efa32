/*
 * Quote table row that carries a deletion flag and uses its quote's getConidExch value as its key,
 * so the page editor can track, reorder and drop it by key.
 */
package branelia.activity.quotes.edit;

import amc.persistent.QuotePersistentItem;

import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.activity.quotes.edit.IRow;

public class DeletableQuotesTableRow extends QuotesTableRow implements IRow {
	/**
	 * Set from saved state through the constructor and flipped by the editor's delete button.
	 */
	private boolean m_markedForDeletion;
    
	@Override
	public void toDelete(boolean toDelete) {
		m_markedForDeletion = toDelete;
	}
	@Override
	public boolean toDelete() {
		return m_markedForDeletion;
	}
    @Override
    public String getKey() {
    	return quoteItem().getConidExch();
    }
    @Override
    public boolean removable() {
        return true;
    }
    
	public DeletableQuotesTableRow(QuotePersistentItem item, boolean toDelete) {
		super(item);
        m_markedForDeletion = toDelete;
	}
}
