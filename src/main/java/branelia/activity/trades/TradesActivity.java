/*
 * Shows the trades list screen and opens a trade's details when a real trade row is tapped.
 * initActivity reuses a located TradesSubscription or creates one, inflates the layout and
 * attaches the account chooser. Each resume points the lazily created TradesAdapter at the
 * subscription's data model, turns the adapter's column market data fields into subscription
 * flags, refreshes and sorts the table, and resubscribes only when those flags changed. After
 * that, the subscription's change listener calls dataChanged to rebuild the rows.
 */
package branelia.activity.trades;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import control.MktDataAvailability;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.ColumnsEditorActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.ui.component.AccountChooserAdapter;
import branelia.shared.ui.table.BaseLayoutManager;
import branelia.shared.util.BaseUIUtil;

public class TradesActivity extends BaseActivity implements INavMenuHeaderContainer, INavigationRootActivity{
   /**
    * Comes from locateSubscription or is created in initActivity; it owns the TradesDataModel that
    * the adapter reads.
    */
   private TradesSubscription subscription;

   /**
    * Null until the first onResumeGuarded; the same instance is kept for later resumes.
    */
   private TradesAdapter adapter;
	
   private AccountChooserAdapter accountChooser;
	
   private static final int featureNoTitle = Window.FEATURE_NO_TITLE;
   
   @Override
   protected BaseSubscription getSubscription() {
      return subscription;
   }
   
   @Override
   public BaseSubscription.SubscriptionKey createSubscriptionKey() {
      return SubscriptionMgr.TRADES;
   }
   
   @Override
   protected void initActivity( Bundle savedInstanceState) {
	  boolean d = BaseTradeColumn.debugMode;
	   
      // Android requires window features to be requested before setContentView, which is why this
      // runs first.
      requestWindowFeature( featureNoTitle);
      
      // setup subscription
      subscription = (TradesSubscription)locateSubscription();
      // A new subscription is created only when none could be located for the TRADES key.
      if( subscription == null) {
         subscription = new TradesSubscription( createSubscriptionKey() ); 
      }
      
      setContentView(R.layout.twslab_trades);
      
      HorizontalScrollView scrollView = (HorizontalScrollView) findViewById( R.id.twslab_trades_scroll);
      BaseUIUtil.allowHorizontalScrollWithDelay( scrollView, 2000);
      
      // setup window header
      new WindowHeaderAdapter( this, true, MktDataAvailability.BLANK);
      
      // setup account chooser
      accountChooser = AccountChooserAdapter.createPortfolioAccountChooserAdapter( this);
      ViewGroup vg = (ViewGroup) findViewById( R.id.twslab_managerAccount);
      // The chooser's own view is placed inside the manager account container from the layout.
      vg.addView( accountChooser.content());
      
      // setup list ...
		
		ListView list = (ListView) findViewById(R.id.twslab_trades_table_list);
		
		list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
		  @Override
		  public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
			  // A TradesTableRow.NoDataRow placeholder returns false from isTradeRow, so tapping
			  // the loading or no data row opens nothing.
			  TradesTableRow row = (TradesTableRow) adapter.getItem(position);
			  if( row != null && row.isTradeRow() == true) {
			     Intent intent = new Intent(TradesActivity.this, TradeDetailsActivity.class);
			     // Execution id, symbol and info are passed as extras under these keys.
			     intent.putExtra("branelia.trade.execId", row.execId());
			     intent.putExtra("branelia.trade.symbol", row.getSymbol());
			     intent.putExtra("branelia.trade.info", row.getInfo());
			     startActivity(intent);				    
			  }
         }
      });
		
     
     if(sDisplayFlag){
  	    BaseTradeColumn.debugMode = !d;
  	 }
   }

	@Override
	protected void onResumeGuarded() {
		// The adapter's constructor looks up the list view and sets itself as its adapter, so it
		// is built here after setContentView.
		if (adapter == null) {
			adapter = new TradesAdapter(this);
		}
		
		// The adapter is re-bound on every resume so it always reads the current subscription's
		// model.
		adapter.dataModel(subscription.dataModel());
		
		// The low bit is ORed in, so the stored flags are never zero after the first resume. That
		// lets setFlags report later changes: for example, the first resume goes from 0 and
		// returns false, while a column change that alters the bits returns true.
		boolean startSubscription = subscription.setFlags((int) (adapter.getColumnsMktDataField() | 1L));
		
		accountChooser.onResume();
		
		// The base resume runs before the table refresh and before any resubscribe.
		super.onResumeGuarded();
		
		// Rows are rebuilt, the saved sort is replayed, headers are adjusted, and the list is
		// notified, in that order.
		adapter.dataChanged();
		adapter.applyDefSort();
		adapter.adjustHeaders();
		adapter.notifyDataSetChanged();
		
		// Resubscribes only when setFlags reported that earlier non-zero flags changed.
		if (startSubscription) {
			subscription.resubscribe();
		}
	}
   
   public void onColumnsConfigure( View v) {
      // Opens the column editor for the trades layout and expects a result.
      ColumnsEditorActivity.startActivityForResult( this, BaseLayoutManager.getTradesLayout() );
   }
	
	@Override protected void onPause() {
		accountChooser.onPause();
		
		super.onPause();
	}
	
	/**
	 * Called from the subscription's change listener whenever the data model reports a table
	 * change.
	 */
	public void dataChanged() {
		adapter.dataChanged();
		adapter.notifyDataSetChanged();
   }
	

}
