/*
 * Ties a Record's market-data listener to a chart child subscription. The constructor keys the
 * chart subscription to the record's contract. bind points the listener at a provider and pushes
 * the current record, and unbind detaches it and removes the period dialog. subscribe and
 * unsubscribe register the listener with the record. recordListener must be set before bind,
 * unbind or subscribe, since they use it unguarded.
 */
package branelia.shared.chart;

import android.app.Activity;

import control.Record;

import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.md.RecordListener;

import utils.S;

public class FullScreenChartSubscriptionLogic{
    private final Record                  m_record;
    private final ParentSubscription      m_parentSubscription;
    private       RecordListener          m_recordListener;
    
    public RecordListener recordListener(){ return m_recordListener; }
    public void recordListener( RecordListener r ){ m_recordListener = r; }

    public FullScreenChartSubscriptionLogic( ParentSubscription parentSubscription, Record record, 
    		                                 final BaseSubscription.SubscriptionKey key ) {
        m_record = record;
        m_parentSubscription = parentSubscription;
        chartSubscription().key( record.conidExchObj(), record );
    }

    @SuppressWarnings( "cast" )
	public ChartSubscription<?>  chartSubscription(){ return (ChartSubscription<?>)m_parentSubscription.childSubscription(); }

    public void bind( IFullScreenChartProvider act ){
        m_recordListener.lisenable( act );
        // Pushes the current values at once, so the screen fills in before the next update.
        m_recordListener.onRecordChanged( m_record );
    }

    public void unbind( Activity act ) {
    	act.removeDialog(SharedDialogId.CHART_TIME_PERIOD_BAR_SIZE);
        m_recordListener.lisenable( null );
    }

    public void subscribe(){
        m_record.subscribe( m_recordListener );
        S.log( "FullScreenChartSubscription subscribed", true );
    }

    public void unsubscribe(){
        m_record.unsubscribe( m_recordListener );
        S.log( "FullScreenChartSubscription unsubscribed", true );
    }
}
