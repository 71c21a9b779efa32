/*
 * Base table model for orders that hands data subscription to a helper of type T, which is set
 * through helper(T). The helper must be set before subscribeData or unsubscribeData is called,
 * because both use it without a null check.
 */
package branelia.shared.activity.liveorders;

import amc.datamodel.orders.AbstractOrdersLogic;
import amc.datamodel.orders.IOrdersPlatformDependentActions;

import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;

public abstract class BaseOrdersTableModel<T extends AbstractOrdersLogic> extends BaseTableModel implements IOrdersPlatformDependentActions {
	private T m_helper;
	
	protected T helper() {
		return m_helper;
	}

	protected void helper(T aHelper) {
		this.m_helper = aHelper;
	}

	public BaseOrdersTableModel() {
		this(null);
	}
	
	public BaseOrdersTableModel(BaseTableModelAdapter adapter) {
		super(adapter);
	}

	@Override
	public void subscribeData() {
		m_helper.subscribeData();
	}
	
	@Override
	public void unsubscribeData() {
		super.unsubscribeData();
		m_helper.unsubscribeData();
	}
}
