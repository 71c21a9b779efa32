/*
 * Keeps the portfolio table model across activity bind and unbind. preBind binds the activity's
 * table before the base preBind; postUnbind unbinds it before the base postUnbind; cleanup stops
 * model data before the base cleanup. subscribe starts model data, re-registers with
 * SubscriptionMgr and then calls the base. unsubscribe runs the base first and then stops model
 * data.
 */
package branelia.activity.portfolio;

import android.app.Activity;

import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.ChildSubscription;
import branelia.shared.activity.base.ExpandedRowSubscription;
import branelia.shared.activity.base.ParentSubscription;

import utils.S;

public class PortfolioSubscription extends ParentSubscription {
	private PortfolioTableModel tableModel;
	
	@Override protected void cleanup(Activity activity) { releaseResources( (PortfolioActivity)activity);	}
	@Override protected void postUnbind(Activity activity) { unbindPortfolioTable( (PortfolioActivity)activity); }
	@Override protected void preBind(Activity activity) { bindPortfolioTable( (PortfolioActivity)activity); }

	public PortfolioTableModel model() { return tableModel; }
	/**
	 * The cast relies on createChildSubscription building an ExpandedRowSubscription.
	 */
	public ExpandedRowSubscription expandedRowSubscription() { return (ExpandedRowSubscription)childSubscription(); }
	void setTableModel( PortfolioTableModel model) { tableModel = model; }
	
	PortfolioSubscription( PortfolioTableModel model, BaseSubscription.SubscriptionKey k) { 
		super(k); 
		tableModel = model;
		// Registered on creation; subscribe registers it again each time it runs.
		SubscriptionMgr.setSubscription(this);
	}
	
    @Override protected ChildSubscription createChildSubscription() { return new ExpandedRowSubscription(); }
	
	protected void bindPortfolioTable( PortfolioActivity activity) {
		activity.bindTable();
		super.preBind(activity);
	}
	
	protected void unbindPortfolioTable( PortfolioActivity activity) {
		activity.unbindTable();
		super.postUnbind(activity);
	}
	
	@Override protected void subscribe() {
		tableModel.subscribeData();
		SubscriptionMgr.setSubscription(this);
		S.log("Portfolio subscribed", true);
		super.subscribe();	
	}
	
	@Override protected void unsubscribe() {
		super.unsubscribe();
		tableModel.unsubscribeData();
		S.log("Portfolio  unsubscribed", true );
	}
	
	protected void releaseResources(PortfolioActivity activity) {
		tableModel.unsubscribeData();
		super.cleanup(activity);
	}
}
