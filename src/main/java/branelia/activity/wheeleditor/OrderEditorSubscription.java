/*
 * Connects a wheel editor to its order subscription's record listener. On construction and on
 * bind, the editor becomes the listener when it has market data and an order subscription, and it
 * repaints at once; unbind clears the listener. subscribe and unsubscribe do nothing, because the
 * data comes from the order subscription.
 */
package branelia.activity.wheeleditor;

import android.app.Activity;

import branelia.activity.orders.OrderSubscription;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;

public class OrderEditorSubscription extends BaseSubscription {

	@Override
	protected void bind( Activity act) {
		enableListener( (BaseWheelEditorActivity)act);
	}
	
	@Override
	protected void unbind( Activity act) {
		disableListener((BaseWheelEditorActivity)act);
	}
	
	public OrderEditorSubscription(BaseWheelEditorActivity act) {
	   super( act.createSubscriptionKey());
	   // Registering with SubscriptionMgr lets a later locateSubscription call find this instance.
	   SubscriptionMgr.setSubscription( this);
		enableListener( act);
	}
	
	protected void enableListener( BaseWheelEditorActivity act) {
	   OrderSubscription os = act.getOrderSubscription();
	   if( act.hasMktData() && os != null) {
   		if( os.recordListener() != null) {
   		   os.recordListener().lisenable( act);
   		}
   		// Repaints immediately so the panel shows current values before the next record change.
   		act.updateFromRecord();
	   }
	}
	
	protected void disableListener( BaseWheelEditorActivity act) {
	   OrderSubscription os = act.getOrderSubscription();
		if( os != null && os.recordListener() != null) {
			// Passing null detaches the editor from the record listener.
			os.recordListener().lisenable( null);
		}
	}

	@Override
	protected void subscribe() {
	}

	@Override
	protected void unsubscribe() {
	}
}
