/*
 * Base for transparent wheel editor screens. Subclasses supply the controller, the result, and a
 * check for whether the value changed. With the hasMktData extra it inflates a bid/ask panel,
 * finds the order subscription named by the counter and class name extras, and uses an
 * OrderEditorSubscription so record updates repaint the panel on the UI thread. OK commits and
 * returns RESULT_OK with the subclass's result. Back with changes asks whether to commit, discard
 * or cancel; back without changes behaves as usual.
 */
package branelia.activity.wheeleditor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import amc.util.TwsColor;

import control.MktDataAvailability;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.orders.OrderSubscription;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.activity.contractdetails.BidAskAdapter;
import branelia.shared.activity.wheeleditor.BaseInitValues;
import branelia.shared.consts.SharedDialogId;
import branelia.shared.i18n.L;
import branelia.shared.md.IRecordLisenable;
import branelia.shared.ui.component.BaseWheelEditorController;
import branelia.util.UIUtil;

import utils.S;

public abstract class BaseWheelEditorActivity extends BaseActivity implements IRecordLisenable {
	public static boolean toggleFlag = false;
   
	private WindowHeaderAdapter headerAdapter;
	private OrderEditorSubscription editorSubscription;
   protected BidAskAdapter bidAskAdapter;
   private OrderSubscription orderSubscription;

	/**
	 * This is the discard path: it returns RESULT_OK without any result data.
	 */
	private Runnable finishRunnable = new Runnable() {
		@Override
		public void run() {
			setResult(RESULT_OK);
			finish();
		}
	};

	private Runnable commitRunnable = new Runnable() {
		@Override
		public void run() {
			commitAndFinish();
		}
	};

   @Override
	protected boolean isTransparent() {
		return true;
	}
	
	// provide access to the order subscription
	OrderSubscription getOrderSubscription() {
	   return orderSubscription;
	}
	
	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
	   return SubscriptionMgr.WHEEL_EDITOR;
	}

	@Override
	protected void initActivity( Bundle savedInstanceState) {
	   boolean d = toggleFlag;
	   
		// The soft keyboard stays hidden, since input comes from the wheel.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		WindowHeaderAdapter.changeHeaderToCustom(this);
		setContentView( R.layout.twslab_wheel_editor);

		// setup bid/offer
		ViewGroup bidOffer = (ViewGroup) findViewById( R.id.twslab_wheel_editor_bid_offer);
		// The layout may lack the bid/offer container; then no market data panel is built.
		if( bidOffer != null) {
		   
			if( hasMktData() == true) {
				// inflate and init market data
				getLayoutInflater().inflate( R.layout.twslab_bidask_editor, bidOffer);
	         Intent i = getIntent();
	         // Counter defaults to -1; together with the class name it rebuilds the key of the
	         // order subscription that opened this editor.
	         int counter = i.getIntExtra( "branelia.intent.counter.delegate", -1);
	         String className = i.getStringExtra( "branelia.intent.counter.class.name.delegate");

	         orderSubscription = (OrderSubscription)SubscriptionMgr.getSubscriptionByKey( new BaseSubscription.SubscriptionKey( className, counter));
		      if( orderSubscription != null) {
		         bidAskAdapter = new BidAskAdapter( bidOffer, orderSubscription.record() );
		         if( d) sDisplayFlag = !sDisplayFlag;
		      }
		      if( orderSubscription == null || d) {
		         S.err( "Wheel editor failed to locate order subscription!:" + counter + " " + className);
		      }
			} 
		}
		
		// setup caption
		headerAdapter = new WindowHeaderAdapter( this, false, MktDataAvailability.BLANK);
		// The caption is the title carried in the init values extra.
		headerAdapter.setCaption( getInitValues().title());

		// setup buttons/spinner
		findViewById( R.id.twslab_wheel_editor_ok).setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick( View v)
            {
               commitAndFinish();
            }
		});
		// Subclasses must create their controller here, because later steps call getController.
		createController( (ViewGroup) findViewById(R.id.twslab_wheel_editor_controller) );
		
		// hide step buttons if step property is set
		if( getIntent().getBooleanExtra( "branelia.activity.wheeleditor.hideStepButtons", false)) {
		   findViewById(R.id.twslab_wheel_editor_dec).setVisibility( View.GONE);
		   findViewById(R.id.twslab_wheel_editor_inc).setVisibility( View.GONE);
		}
		
		RelativeLayout.LayoutParams paramsButton = (RelativeLayout.LayoutParams) findViewById( R.id.twslab_wheel_editor_ok).getLayoutParams();
		
	      DisplayMetrics metrics = UIUtil.getDisplayDimension();
				
			// On a landscape or square display the OK button is aligned to the parent's right
			// edge.
			if(metrics.widthPixels >= metrics.heightPixels) {
            paramsButton.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            paramsButton.addRule( RelativeLayout.CENTER_HORIZONTAL, 1);
         
			} 
			
	}

	public boolean hasMktData() {
		return getIntent().getBooleanExtra( "branelia.activity.wheeleditor.hasMktData", false);
	}
	
	/**
	 * Commits the entered text, puts the result into the activity result and finishes the activity.
	 */
	private void commitAndFinish() {
      // Pending typed text is committed first, so putResult sees the final value.
      getController().commitText();
      
		Intent intent = new Intent();
		putResult( intent);
		setResult( RESULT_OK, intent);
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the cancel confirmation dialog is built here; other ids go to the base class.
		return id == SharedDialogId.WHEEL_EDITOR_CANCEL_CONFRMATION ? createConfirmDialog() : super.onCreateDialog(id);
	}
	
	private Dialog createConfirmDialog() {
		// Commit runs commitRunnable, discard runs finishRunnable, and cancel has no action, which
		// just closes the dialog.
		return UIUtil.createOKCancelDiscardDialog( this, 
			this.getInitValues().confirmation(),
			L.getDrawable( R.drawable.twslab_orderset_fields),
			R.string.twslab_commit_fields,  R.string.DISCARD
			, R.string.twslab_cancel, commitRunnable, finishRunnable, null);
	}

	protected abstract void putResult(Intent intent);
	
	protected abstract void createController( ViewGroup controller);
	
	protected abstract BaseWheelEditorController getController();
	
	protected abstract boolean hasChanged();

	private final Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				// bidAskAdapter is set only when orderSubscription was found, so this check covers
				// both. Frozen market data is drawn in the frozen colour.
				if ( orderSubscription != null) {
					bidAskAdapter.updateFromRecord( orderSubscription.record() );
					boolean isFrozen = MktDataAvailability.isFrozen( orderSubscription.record().mktDataAvailability());
					bidAskAdapter.setTextColor( isFrozen ? TwsColor.MKT_DATA_FROZEN_FG : Integer.MAX_VALUE);
				}
			}
	};

   @Override
   public void updateFromRecord() {
      // Record updates can arrive off the UI thread, so the repaint is posted to it.
      runOnUiThread( updateRunnable);
   }
			
	@Override
	protected void onResumeGuarded() {
	   super.onResumeGuarded();
	   // Reset so the wheel is invalidated again after the next focus gain.
	   wheelInvalidated = false;
   }
	
	private boolean wheelInvalidated = false;

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // The first focus gain after each resume invalidates the wheel holder; later focus changes
      // do nothing until the next resume.
      if( hasFocus) {
         if( wheelInvalidated == false) {
            wheelInvalidated = true;
            // invalidate the wheel once after the window first gets focus
            getController().invalidateWheelHolder();
         }
      }
   }
	
	@Override
	protected BaseSubscription getSubscription() {
	   // Market data editors locate or create an OrderEditorSubscription; other editors use the
	   // base class's subscription.
	   if( hasMktData()) {
	      BaseSubscription ss = locateSubscription();
		   editorSubscription = ss == null ? new OrderEditorSubscription( this) : (OrderEditorSubscription)ss;
		   return editorSubscription;
		} 
		return super.getSubscription();  
	}
	
	protected BaseInitValues getInitValues() {
	 	// The init values are a parcelable extra under this key.
	 	return (BaseInitValues)getIntent().getParcelableExtra( "branelia.activity.wheeleditor.intwheelcurvalue");
	}
	
	 @Override
	 public boolean onKeyDown( int keyCode, KeyEvent keyEvent) {
	   boolean ret = true;
		// Back is consumed and the confirmation is shown only when the value changed; otherwise
		// the base key handling runs.
		if ( keyCode == KeyEvent.KEYCODE_BACK && hasChanged() ) showDialog( SharedDialogId.WHEEL_EDITOR_CANCEL_CONFRMATION);
		else ret = super.onKeyDown( keyCode, keyEvent);
		return ret;
	}

}
