/*
 * Singleton that unwinds the activity back stack by finishing activities one at a time until one
 * matches a target class or criteria, then runs an optional callback and delivers optional result
 * data. startCollapse stores the criteria, callback and result data in shared fields and finishes
 * the current activity. Each activity that comes up afterwards is passed to collapsingToActivity,
 * which either reports that it must be finished too or, on a match, completes the collapse and
 * calls reset. If the unwinding reaches the login activity without a match, the state is cleared
 * and QuotesActivity is started instead.
 */
package branelia.activity.base;

import android.app.Activity;
import android.content.Intent;

import branelia.activity.main.NavMenuAdapter;
import branelia.activity.quotes.QuotesActivity;
import branelia.app.LoginSubscription;
import branelia.shared.activity.base.ICollapseToFinishedCallback;

import utils.ICriteria;
import utils.S;
import utils.StringUtils;

public class ActivityStackCollapser {

	/**
	 * A non-null value means a collapse is in progress. It is stored only after the starting
	 * activity failed the match, and reset clears it.
	 */
	private ICriteria collapseCriteria; 
	private ICollapseToFinishedCallback finishedCallback;
	/**
	 * Set as the finishing activity's result, then replayed into the target through
	 * BaseActivity.passActivityResult.
	 */
	private CollapseResultData resultData;
	
	/**
	 * Eagerly created single instance; the private constructor prevents others, so all collapse
	 * state is shared process-wide.
	 */
	private static ActivityStackCollapser sInstance = new ActivityStackCollapser();
	public static ActivityStackCollapser instance() {
		return sInstance;
	}

	public boolean isCollapsing() {
		return collapseCriteria != null;
	}
	
	private ActivityStackCollapser() {}
	
	/**
	 * Matches the first activity that NavMenuAdapter reports as a navigation root. Because
	 * targetClass is passed as null, the combined criteria in startCollapse delegates to this one.
	 */
	public void collapseToNavRoot(final Activity activity, final ICollapseToFinishedCallback finishedCallback) {
		ICriteria criteria = new ICriteria() {
			public boolean accept(Object subscription) {
				return NavMenuAdapter.isNavigationRoot(subscription);
			}
			public String toString() {
				return "Collapse to Navigation root";
			}
		};
		
		startCollapse(activity, null, finishedCallback, null, criteria);
	}
	
	public void collapseTo(final Activity activity, final Class targetClass) {
		startCollapse(activity, targetClass, null, null, null);
	}
	
	public void collapseTo(final Activity activity, final Class targetClass, final ICollapseToFinishedCallback finishedCallback) {
		startCollapse(activity, targetClass, finishedCallback, null, null);
	}
	
	public void collapseTo(final Activity activity, final Class targetClass, final CollapseResultData data) {
		startCollapse(activity, targetClass, null, data, null);
	}
	
	/**
	 * reset runs first, so a new request replaces any collapse still in progress.
	 */
	private void startCollapse(final Activity activity, final Class targetClass, final ICollapseToFinishedCallback finishedCallback,
			final CollapseResultData data,
			final ICriteria targetCriteria) {
		reset();
		
		// The class test is exact equality, not instanceof, so a subclass of targetClass does not
		// match. targetCriteria is consulted only when targetClass is null.
		ICriteria collapseToCriteria = new ICriteria() {
			public boolean accept(Object obj) {
				if (targetClass != null) {
					return obj.getClass().equals(targetClass);
				}
				return targetCriteria.accept(obj);
			}
			public String toString() {
				return "CollapseToActivity:" + targetClass + " targetCriteria:" + targetCriteria;
			}
		};
		
		S.log(collapseToCriteria.toString(), true);
		
		// If the caller is already the target, the callback fires at once, nothing is stored and
		// no activity is finished.
		if (collapseToCriteria.accept(activity)) {
			S.log(StringUtils.concatAll(collapseToCriteria, 
					" click ignored due to already collapsed"), true);
			if (finishedCallback != null) {
				finishedCallback.onCollapseDone(activity, finishedCallback.isFinalTaget(activity));
			}
			return;
		}
		
		this.finishedCallback = finishedCallback;
		this.resultData = data;
		collapseCriteria = collapseToCriteria;
		
		// first set result data
		if (resultData != null) {
			// The result is set before finish() so that it goes out with this activity's finish.
			activity.setResult(resultData.getResultCode(), resultData.getIntent());
		}

		// The login activity is not finished here; an error is logged and the method returns.
		if (isSameActivity(activity, LoginSubscription.loginActivityClass())) {
			S.err("Attempt to collapse Login Activity!!!");
			if (!PrivateHotKeyManager.fallThrough) return;
		}
		
		activity.finish();
	}
	
	/**
	 * Returns true when a collapse is active and this activity is not the target, meaning the
	 * caller should drop it. Example: on stack Quotes, B, C, collapseTo(C, QuotesActivity.class)
	 * finishes C; B returns true; Quotes matches, fires the callback, resets and returns false.
	 */
	public boolean collapsingToActivity(Activity activity) {	        
        boolean handledHere = isCollapsing();
        boolean targetFound = handledHere && (
        	(collapseCriteria != null && collapseCriteria.accept(activity)) ||
        	(finishedCallback != null && finishedCallback.isFinalTaget(activity))
         );

        // collapsing ran down to the login screen without finding the target: fall back to the watchlist
        if (handledHere && !targetFound && S.equals(LoginSubscription.loginActivityClass(), activity.getClass())) {
            S.err("Attempt to collapse Login Activity!!! colapseTo:" + collapseCriteria + 
            		" onDone:" + finishedCallback + " data:" + resultData + 
            		"\nFalling back to watchlist");
            
            // Cleared before startActivity so the login screen stays and the new QuotesActivity is
            // not itself treated as part of the collapse.
            handledHere = false;
            reset();
            activity.startActivity(new Intent( activity, QuotesActivity.class));
        }
        
        if (handledHere && targetFound) {
            if (finishedCallback != null) {
                finishedCallback.onCollapseDone(activity, finishedCallback.isFinalTaget(activity));
            }
            // Only a BaseActivity can receive the data, through onActivityResult with the stored
            // request code.
            if (resultData != null) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity)activity).passActivityResult(resultData);
                }
                if (!(activity instanceof BaseActivity) || PrivateHotKeyManager.fallThrough) {
                    S.err("Failed to pass result data to non base activity:" + activity);
                }
            }
            
            // Cleared after the callback so later activities are no longer checked against this
            // collapse.
            reset();
        }
       
        return handledHere && !targetFound;
	}
	
	private void reset() {
		collapseCriteria = null;
		finishedCallback = null;
		resultData = null;
	}
	
	public static boolean isSameActivity(Activity activity, Class clazz) {
	    String targetClassName = clazz == null? null: clazz.getName();
	    return isSameActivity(activity, targetClassName);
	}
	
	/**
	 * Compares fully qualified class names; a null activity gives false.
	 */
	public static boolean isSameActivity(Activity activity, String className) {
	    return activity != null && S.equals(activity.getClass().getName(), className);
	}
    /**
     * Immutable result holder. The two-argument constructor defaults resultCode to
     * Activity.RESULT_OK.
     */
    public static class CollapseResultData {
        final private Intent intent;
        final private int resultCode;
        final private int requestCode;
        
        Intent getIntent() {
            return intent;
        }
        
        int getResultCode() {
            return resultCode;
        }
        
        int getRequestCode() {
            return requestCode;
        }
        
        public CollapseResultData(Intent intent, int requestCode) {
            this(intent, requestCode, Activity.RESULT_OK);
        }
        
        public CollapseResultData(Intent intent, int requestCode, int resultCode) {
            this.intent = intent;
            this.resultCode = resultCode;
            this.requestCode = requestCode;
        }
    }
}
