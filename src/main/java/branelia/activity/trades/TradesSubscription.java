/*
 * Holds the trades data model for the trades screen and ties the model's callbacks to whichever
 * TradesActivity is currently bound. Messages become an alert with only an OK button, event-thread
 * work runs on the activity's UI thread, and table changes call the activity's dataChanged. The
 * model reads this subscription's flags, which TradesActivity sets on each resume. subscribe and
 * unsubscribe start and stop the model's data, cleanup destroys the model, and both construction
 * and subscribe register the instance with SubscriptionMgr.
 */
package branelia.activity.trades;

import amc.datamodel.trades.TradesDataModel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;

import utils.S;

public class TradesSubscription extends BaseSubscription {
     /**
      * Each override looks up activity() at call time, so it follows the currently bound activity
      * instead of the one that created it.
      */
     private TradesDataModel dataModel =   new TradesDataModel() {
         @Override
         protected void showMsg(String msg) {
            TradesActivity a = (TradesActivity)activity();
            // With no bound activity the message is dropped.
            if ( a != null) {
               new AlertDialog.Builder(a)
                  .setMessage( msg)
                  .setPositiveButton( R.string.twslab_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                           // NOP
                        }
                  })
                  .create()
                  .show();
            }
         }
      
         @Override
         protected void runInEventThread(Runnable r) {
            TradesActivity a = (TradesActivity)activity();
            // With no bound activity the runnable runs at once on the calling thread.
            if (a == null) {
               r.run();
               return;
            }
            a.runOnUiThread(r);
         }

         @Override
         protected int flags() {
            // The model reads the live field, so a value stored by setFlags is seen on its next
            // read.
            return flags;
         }
      };

      /**
       * Zero means flags were never set; setFlags treats a change from zero as a first value
       * rather than a change.
       */
      protected int flags = 0;
      
      @Override
   	protected void bind( Activity activity) {
         bindActivity( (TradesActivity)activity);
   	}

   	@Override
   	protected void cleanup( Activity activity) {
         cleanupActivity( (TradesActivity)activity);
   	}
	
   	@Override
   	protected void unbind( Activity activity) {
         unbindActivity( (TradesActivity)activity);
   	}
	
   	/**
   	 * Creates the trades subscription
   	 * 
   	 */
   	public TradesSubscription( SubscriptionKey key) {
   		super( key);
   
   		// The listener only logs when no activity is bound; otherwise it asks the activity to
   		// rebuild its rows.
   		dataModel.changeListener( new Runnable() {
   				@Override
   				public void run() {
   				   S.log( "TradesDataModel.TableChanged");
   					TradesActivity activity = (TradesActivity)activity();
   					if( activity != null) activity.dataChanged();
   				}
   		});
         SubscriptionMgr.setSubscription( this);
   	}
   	
   	/**
   	 * Returns the {@link TradesDataModel}.
   	 * 
   	 * @return data model
   	 */
   	public TradesDataModel dataModel() { return dataModel; }

   	/**
   	 * Set the subscription flags.
   	 * @param flags New subscription flags
   	 * @return true if non-zero flags were set before and have changed, so a resubscription is needed
   	 */
    public boolean setFlags( int flags) {
       int oldFlags = this.flags;
       this.flags = flags;
       // For example, 0 to 5 returns false, 5 to 5 returns false, and 5 to 7 returns true.
       return oldFlags != 0 && oldFlags != this.flags;
    }
    
   	protected void cleanupActivity( TradesActivity activity) {
   		// The base cleanup runs first, then the model is destroyed.
   		super.cleanup( activity);
   		dataModel.destroy();
   	}
	
   	protected void unbindActivity( TradesActivity activity) {
   	}
   	
   	protected void bindActivity( TradesActivity activity) {
   	}
   	
   	@Override protected void subscribe() {
   		S.log( "TradesSubscription: subscribing...");
   		dataModel.subscribeData();
         // Registers the instance with SubscriptionMgr again on every subscribe.
         SubscriptionMgr.setSubscription( this);
   	}
   	
   	@Override protected void unsubscribe() {
   		S.log( "TradesSubscription: unsubscribing...");
   		dataModel.unsubscribeData();
   	}
}
