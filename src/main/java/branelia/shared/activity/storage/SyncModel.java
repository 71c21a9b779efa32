/*
 * Watchlist page wrapper that also records how many of a total count were processed when the page
 * was only partly handled; a null count means no truncation note is shown.
 */
package branelia.shared.activity.storage;

import branelia.shared.persistent.QuotePagePersistentItem;

public class SyncModel extends BaseMultichoiceAdapter.ModelWrapper<QuotePagePersistentItem> {

	private Integer m_partiallyProcessed, m_total;

	public Integer partiallyProcessed() {
		return m_partiallyProcessed;
	}

	public Integer total() {
		return m_total;
	}

	public void partiallyProcessed(Integer partiallyProcessed) {
		m_partiallyProcessed = partiallyProcessed;
	}

	public void total(Integer total) {
		m_total = total;
	}
	
	public SyncModel(QuotePagePersistentItem item, boolean seleted, boolean disabled) {
		super(item, seleted, disabled);
	}
	
}
