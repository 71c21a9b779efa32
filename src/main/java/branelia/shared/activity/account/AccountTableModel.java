/*
 * Adapts a single AccountDataLogic instance to the shared table model. The constructor seeds the
 * base rows holder with a balances cache. Column selection, the current data type and
 * subscriptions are delegated to that logic object. subscribeData asks the logic for whatever data
 * type it currently holds. unsubscribeData releases the base subscription first, then the logic's
 * subscription, and finally destroys the logic object.
 */
package branelia.shared.activity.account;

import amc.datamodel.account.AccountDataLogic;
import amc.datamodel.account.AccountDataType;
import amc.datamodel.account.IAccountTableModel;
import amc.table.AbstractRowsHolder;
import amc.table.BaseRowTableModel;

import branelia.shared.ui.table.BaseTableModel;
import branelia.shared.ui.table.BaseTableModelAdapter;

import utils.ArString;

public class AccountTableModel extends BaseTableModel implements IAccountTableModel {
    /**
     * Built during field initialization and handed this model, which it can reach again through
     * tableModel() and holder().
     */
    private AccountDataLogic m_dataModel = new AccountDataLogic(this, true);

    public ArString columnNames() {
        return m_dataModel.columnNames();
    }

    public void currentColumn(int currentColumn) {
        m_dataModel.currentColumn(currentColumn);
    }
    
    public AccountDataType currentType() {
        return m_dataModel.currentAccountDataType();
    }
    
    public int currentColumn() {
        return m_dataModel.currentColumn();
    }
    
    public AccountTableModel(BaseTableModelAdapter adapter) {
        // The initial rows cache is for BALANCES, whatever type the data logic later subscribes
        // to.
        super(adapter, new AccountDataLogic.AccountRowsCache( AccountDataType.BALANCES ) );
    }

    /**
     * Failures are ignored here; no message reaches the user.
     */
    @Override public void showAccountRequestFailed(String errorText) {
    }

    @Override public BaseRowTableModel tableModel() {
        return this;
    }

    @Override public AbstractRowsHolder holder() {
        return super.rowsHolder();
    }
    
    @Override public void subscribeData() {
        m_dataModel.subscribeForAccountData(m_dataModel.currentAccountDataType());
    }

    /**
     * The base subscription is released before the logic's, and destroy runs last, after its
     * unsubscribe.
     */
    @Override public void unsubscribeData() {
        super.unsubscribeData();
        m_dataModel.unsubscribeData();
        m_dataModel.destroy();
    }

    public void subscribeForAccountData(AccountDataType adt) {
        m_dataModel.subscribeForAccountData(adt);
    }
}
