/*
 * Acts as the parent subscription for the full-screen chart and forwards record-listener access,
 * binding and subscribing to a FullScreenChartSubscriptionLogic. Setup and teardown are mirrored.
 * On bind, the base preBind runs before logic.bind, and on unbind, logic.unbind runs before the
 * base postUnbind. subscribe and unsubscribe follow the same nesting, so the logic is only active
 * inside the base class's state. Its child subscription is a ChartSubscription, returned through
 * chartSubscription.
 */
package branelia.chart;

import android.app.Activity;

import control.Record;

import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChartSubscription;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.ParentSubscription;
import branelia.shared.chart.FullScreenChartSubscriptionLogic;
import branelia.shared.chart.IFullScreenChartSubscription;
import branelia.shared.md.RecordListener;

public class FullScreenChartSubscription extends ParentSubscription implements IFullScreenChartSubscription {
	/**
	 * Created once per subscription and used by every forwarding method.
	 */
	private final FullScreenChartSubscriptionLogic logic;
	
	public FullScreenChartSubscription( Record record, BaseSubscription.SubscriptionKey key) {
		super(key);
		int subsCount = FullScreenChartActivity.subscriptionCount;

		// The logic receives this object as its owner, plus the record and key passed in by the
		// activity.
		logic  = new FullScreenChartSubscriptionLogic(this, record, key);
		if ( BaseActivity.sDisplayFlag) FullScreenChartActivity.subscriptionCount = subsCount + 1;		
	}

	@Override
	protected ChildSubscription createChildSubscription() {
		return new ChartSubscription<FullScreenChartActivity>(this, true );
	}
	
	@Override
	public ParentSubscription getBaseSubscription() {
		return this;
	}

	@Override
	public RecordListener recordListener() {
		return logic.recordListener();
	}
	
	@Override
	public void recordListener(RecordListener recordListener) {
		logic.recordListener(recordListener);
	}
	
	@Override
	public ChartSubscription chartSubscription() {
		// The cast relies on the child being the ChartSubscription built by
		// createChildSubscription.
		return (ChartSubscription)childSubscription();
	}

	/**
	 * Both hooks cast to FullScreenChartActivity, so binding any other activity type throws
	 * ClassCastException.
	 */
	@Override protected void postUnbind(Activity activity) { unbindActivity( (FullScreenChartActivity)activity); }
	@Override protected void preBind(Activity activity)    {   bindActivity( (FullScreenChartActivity)activity); }
	
	protected void bindActivity( FullScreenChartActivity activity) {
		// The base binding is done first so the logic binds against an already attached activity.
		super.preBind(activity);
		logic.bind(activity);
	}
	
	protected void unbindActivity( FullScreenChartActivity activity) {
		// The logic releases the activity before the base class detaches it, reversing
		// bindActivity.
		logic.unbind(activity);
		super.postUnbind(activity);
	}

	@Override
	protected void subscribe() {
		super.subscribe();
		// The logic subscribes only after the base subscription is in place.
		logic.subscribe();
	}

	@Override
	protected void unsubscribe() {
		// The reverse of subscribe: the logic stops before the base class unsubscribes.
		logic.unsubscribe();
		super.unsubscribe();
	}
}
