/*
 * Acts as the table's model and its UI action target. It creates the AlraFenLogic for one contract
 * and forwards the logic's events to the adapter, the provider and the subscription's states.
 * Subscribing starts the hourglass, which stays up until order rules arrive.
 */
package branelia.shared.activity.alrafen;

import amc.datamodel.alrafen.AlraFenBaseRow;
import amc.datamodel.alrafen.AlraFenLogic;
import amc.datamodel.alrafen.IAlraFenUIActions;

import alrafen.DataRow;

import branelia.shared.ui.table.BaseTableModel;

import utils.ArString;

/**
 * Connects AlraFenLogic callbacks to the subscription's hourglass, error and cancel states.
 */
public class AlraFenTableModel extends BaseTableModel implements IAlraFenUIActions {
    private final IAlraFenSubscription m_alraFenSubscription;
    private final AlraFenLogic m_logic;

    
    public AlraFenLogic logic() {
        return m_logic;
    }
    
    public AlraFenTableModel(IAlraFenSubscription alraFenSubscription, String conidExch) {
        super(null);
        m_alraFenSubscription = alraFenSubscription;
        // The model is passed twice, serving as both callback arguments of the logic.
        m_logic = new AlraFenLogic(conidExch, this, this);
    }

    @Override
    public void fireRowUpdated(int[] index) {
        // Assumes the adapter is a AlraFenAdapter. Updates before an adapter is set are
        // dropped.
        AlraFenAdapter alraFenAdapter = (AlraFenAdapter) adapter();
        if (alraFenAdapter != null) {
            alraFenAdapter.fireRowUpdated(index);
        }
    }
    
    @Override
    public AlraFenBaseRow createRow(DataRow data) {
        return new AlraFenBaseRow(data);
    }

    @Override
    public void onFirstUpdate() {
        m_alraFenSubscription.lastMovement(0L);
    }

    @Override
    public void onOrderRules() {
        m_alraFenSubscription.statefullSubscription().clearStateSync(m_alraFenSubscription.hourglassState() );
    }

    @Override
    public void onOrderRulesFailed(String error) {
        m_alraFenSubscription.errorMessageState().showMessage(error, m_alraFenSubscription.finishActivityTask() );
    }
    
    /**
     * The hourglass starts before subscribing. If the logic already holds order rules it is
     * cleared at once; otherwise onOrderRules clears it when they arrive, or onOrderRulesFailed
     * shows the error with the finish-activity task.
     */
    @Override
    public void subscribeData() {
        m_alraFenSubscription.hourglassState().startAction();
        m_logic.subscribeData();
        
        if (m_logic.orderRulesRecieved()) {
            m_alraFenSubscription.hourglassState().clearCurrentState();
        }
    }
    
    @Override
    public void unsubscribeData() {
        // The base unsubscription runs before the logic's.
        super.unsubscribeData();
        m_logic.unsubscribeData();
    }

    @Override
    public void recenterTable(final int focusedRow) {
        // Posted to the UI thread, and dropped if the subscription has no provider at that moment.
        runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (m_alraFenSubscription.provider() != null) {
                    m_alraFenSubscription.provider().recenterTable(focusedRow);
                }
            }
        });
    }

    @Override
    public void cancelOrders(String message, ArString orders) {
        m_alraFenSubscription.cancelConfirmationState().cancelOrders(message, orders);
    }
    
}
