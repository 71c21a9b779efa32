/*
 * Drives an automated tour of the app's screens. It opens the quotes screen, opens a random row's
 * contract details, and then visits either the order-edit screen or the full-screen chart. It
 * finishes those screens and moves on to the next row. Each step hands off through BaseActivity's
 * lifecycle listener, which is set just before an activity starts or finishes and cleared by the
 * callback that fires. Delays sleep on a background thread and then post the next step to the
 * topmost activity's decor view, so every step runs on the UI thread. A quotes row or screen
 * opening goes ahead only while the singleton's running flag is set.
 */
package branelia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.Random;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.BaseActivity.BaseActivityLifecycleListener;
import branelia.activity.base.BaseActivityLogic;
import branelia.activity.contractdetails.ContractDetailsActivity;
import branelia.activity.quotes.QuotesActivity;
import branelia.activity.quotes.QuotesAdapter;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

import utils.S;

/**
 * Plays various use cases by running UI. Can stress test the app.
 */
public class UiPlay {

    public static boolean debug;

    /**
     * Cleared by stop() and read through running() before a quotes row or screen is opened, so the
     * loop ends at its next checkpoint.
     */
    private boolean running;

    /**
     * Created lazily by getInstance() on first use.
     */
    private static UiPlay instance;

    public static boolean running() {
        return getInstance().running;
    }

    public static UiPlay getInstance() {
        if (instance == null) {
            instance = new UiPlay();
        }
        return instance;
    }


    /**
     * Only logs an error; neither the type nor the activity is used.
     */
    public void play( int type, Activity activity) {
        S.err( "UiPlay disabled during nav menu ");
    }

    public static void stop() {
        UiPlay.getInstance().running = false;
    }

    private void playQuotesScreens() throws Exception {
        S.err( "playQuotesScreens()");
        S.err( "openActivityAndSubscribe( QuotesActivity ) ...");
        // The callback waits for the quotes screen's onData, not just onResume, so the adapter has
        // rows by the time playQuotesRow runs two seconds later.
        startActivityAndRunOnData( QuotesActivity.class, 2000, new GuardedThread( "quotes opened") {
            @Override
            protected void runGuarded() {
                S.err( "QuotesScreen.subscribed");

                // Counts down through cycleQuotesRows; 5 gives rows visited with 5, 4, 3, 2, 1 and
                // 0, six contract-detail visits, before the quotes screen is closed and reopened.
                int iterations = 5;
                playQuotesRow( iterations);
            }
        });
    }

    protected void playQuotesRow( final int iterations) {
        final boolean debug = UiPlay.debug;
        if (!running() )
        {
            S.err( "UiPlay finished");
            return; // the user disabled it meanwhile
        }
        logHeapUsage();
        // The row is read only if the screen on top is the quotes screen; otherwise the chain
        // stops here with a log line.
        Activity activity = BaseActivityLogic.topMostActivity();
        if( activity instanceof QuotesActivity) {
            QuotesActivity actQuotes = (QuotesActivity) activity;

            QuotesAdapter adapter = actQuotes.getCurrentAdapter();
            int count = adapter.getCount();
            S.err( " count=" + count);
            if( count > 1) {
                Random rnd = new Random();
                // The bound is count - 1, so the position falls in 0 to count - 2; with count = 5
                // the positions are 0 to 3.
                int position = rnd.nextInt( count - 1);
                S.err( "  position=" + position);
                QuotesTableRow row = adapter.getSortedRowItem( position);
                S.err( "   row=" + row);

                openContractDetails( iterations, activity, actQuotes, row);
                if( debug) {
                    S.err( "no rows in QuotesActivity");
                }
            }
            else {
                S.err( "no rows in QuotesActivity");
            }
            if( !debug) {
                return;
            }
        }
        S.err( "not on QuotesActivity. top=" + activity);
    }

    protected void openContractDetails(final int iter, final Activity activity, QuotesActivity actQuotes, QuotesTableRow row) {
        final boolean debug = UiPlay.debug;
        Intent intent = new Intent( actQuotes, ContractDetailsActivity.class);

        // The same row item is sent twice, once as the selected contract and once as a one-element
        // contract array under a second key.
        ContractSelectedParcelable contract = new ContractSelectedParcelable( row.quoteItem());
        S.err( "    contract=" + contract);
        intent.putExtra( "branelia.contractdetails.data", contract);
        intent.putExtra( "branelia.quotes.contracts", new ContractSelectedParcelable[] { new ContractSelectedParcelable( row.quoteItem()) });
        BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
            // Set by onResume, so an onData that arrives before the details screen has resumed is
            // ignored and the step only advances on a later onData.
            private boolean dataReady;

            @Override
            public void onData() {
                S.err("CD.onData()");
                if (dataReady) {
                    // Cleared before advancing so later data updates on the details screen don't
                    // start the step again.
                    BaseActivity.lifecycleListener(null);
                    onContractDetailsOpened(iter);
                }
            }

            @Override
            public void onResume(BaseActivity act) {
                S.err( "CD.opened: " + act);
                dataReady = true;
            }
        });
        S.err( "open CD...");
        activity.startActivityForResult( intent, 1);
        if( debug) {
            BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
        }
    }

    protected void onContractDetailsOpened(int iter) {
        // Clears the listener a second time, so the slot is empty whichever path reaches this
        // method.
        BaseActivity.lifecycleListener(null);
        logHeapUsage();
        int delay = 1500;
        // The 1.5 s wait lets the details screen settle before the next action is taken on it.
        postDelayedOnTopmost( delay, new GuardedThread( "CD.opened") {
            @Override
            protected void runGuarded() throws Exception {
                afterContractDetailsOpened( iter);
            }
        });
    }

    protected void afterContractDetailsOpened(int iter) {
        final boolean debug = UiPlay.debug;
        S.err( "after CD opened");
        Activity topmost = BaseActivityLogic.topMostActivity();
        if( topmost instanceof ContractDetailsActivity) {
            // true takes the buy-button path to the order-edit screen, false the full-chart path.
            boolean openOrder = new Random().nextBoolean();
            if( openOrder) {
                S.err( " opening order edit screen...");
                Button btnBuy = (Button) topmost.findViewById( R.id.buyButton);
                S.err( "  buyBtn=" + btnBuy);
                if( btnBuy != null) {
                    // Installed before performClick so the order-edit screen's onResume triggers
                    // playOrderEdit; the listener clears itself first so it fires once.
                    BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
                        @Override
                        public void onResume(BaseActivity act) {
                            S.err( "oe.opened: " + act);
                            BaseActivity.lifecycleListener( null);
                            playOrderEdit( iter);
                        }
                    });
                    btnBuy.performClick();
                    if( !debug) {
                        return;
                    }
                }
                S.err( " no buy btn, closing...");
                // When the buy button is absent, closing the details screen keeps the row loop
                // going instead of stalling.
                closeContractDetails( iter);
                if( !debug) {
                    return;
                }
            }

            S.err( " opening full chart screen...");
            View chartArea = topmost.findViewById( R.id.chart_area);
            S.err( "  chartArea=" + chartArea);
            if( chartArea != null) {
                // The chart step advances on onData rather than onResume, so playFullChart runs
                // only once the chart has its data.
                BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
                    @Override
                    public void onResume(BaseActivity act) {
                        S.err( "fullChart.onResume: " + act);
                    }

                    @Override
                    public void onData() {
                        S.err( "fullChart.onData");
                        BaseActivity.lifecycleListener( null);
                        playFullChart( iter);
                    }
                });
                ContractDetailsActivity actCd = (ContractDetailsActivity) topmost;
                actCd.showFullScreenChart();

                if( debug) {
                    S.err( " no chart_area, closing...");
                    closeContractDetails( iter);
                }
            }
            else {
                S.err( " no chart_area, closing...");
                // Same fallback as the missing buy button: closing the details screen lets
                // cycleQuotesRows continue.
                closeContractDetails( iter);
            }
            if( !debug) {
                return;
            }
        }
        S.err( "not on ContractDetailsActivity. top=" + topmost);
    }

    private void playFullChart( final int iter) {
        // After one second on the chart, finishes it; when the details screen resumes underneath,
        // it waits another second and then closes that too.
        postDelayedOnTopmost( 1000, new GuardedThread( "fullChart.opened") {
            @Override
            protected void runGuarded() throws Exception {
                S.err( "closing fullChart...");
                finishTopmostAndWait( 1000, new GuardedThread( "fullChart closed") {
                    @Override
                    protected void runGuarded() throws Exception {
                        S.err( "fullChart.closed");
                        closeContractDetails( iter);
                    }
                });
            }
        });
    }

    private void playOrderEdit( final int iter) {
        // Same sequence as playFullChart but for the order-edit screen: close it, then close the
        // details screen it returned to.
        postDelayedOnTopmost( 1000, new GuardedThread( "oe.opened") {
            @Override
            protected void runGuarded() throws Exception {
                S.err( "closing OE...");
                finishTopmostAndWait( 1000, new GuardedThread( "oe closed") {
                    @Override
                    protected void runGuarded() throws Exception {
                        S.err( "OE.closed");
                        closeContractDetails( iter);
                    }
                });
            }
        });
    }

    protected void closeContractDetails( final int iter) {
        S.err( "closeCd()");
        // Finishing the details screen reveals the quotes screen; its onResume schedules
        // cycleQuotesRows one second later.
        finishTopmostAndWait( 1000, new GuardedThread( "cd closed") {
            @Override
            protected void runGuarded() throws Exception {
                S.err( "CD.closed");
                cycleQuotesRows( iter);
            }
        });
    }

    protected void cycleQuotesRows( final int iter) {
        // At zero the quotes screen itself is finished and reopened through playQuotesScreens,
        // which restarts the count at 5.
        if( iter == 0) {
            finishTopmostAndWait( 1000, new GuardedThread( "quotes closed") {
                @Override
                protected void runGuarded() throws Exception {
                    S.err( "QUOTES.closed");
                    playQuotesScreens();
                }
            });
            if( !UiPlay.debug) {
                return;
            }
        }

        // Each pass lowers the count by one; with iter = 1 the next row is played with 0, and that
        // row's return lands in the branch above.
        playQuotesRow( iter - 1);
    }


    /** Shows the current heap usage in a toast on the topmost activity. */
    protected static void logHeapUsage() {
        Runtime rt = Runtime.getRuntime();
        long heap = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        // Used memory is the allocated heap minus its free part; a 64 MB heap with 16 MB free
        // shows "heap=64.00 MB, used=48.00 MB".
        long used = heap - freeMemory;
        final String info = String.format( "heap=%.2f MB, used=%.2f MB", heap / (1024.0 * 1024.0), used / (1024.0 * 1024.0));
        final Activity activity = BaseActivityLogic.topMostActivity();
        if( activity != null) {
            // Posted with runOnUiThread because Toast needs the UI thread, and the caller may not
            // be on it.
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    Toast.makeText( activity, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private static void finishTopmostAndWait( final long delay, final Runnable action) {
        // With no topmost activity nothing is finished and the action is never run.
        Activity topmost = BaseActivityLogic.topMostActivity();
        if (topmost != null) {
            // The listener is set before finish() so that the onResume of the activity revealed
            // underneath schedules the action.
            BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
                @Override
                public void onResume(BaseActivity act) {
                    BaseActivity.lifecycleListener( null);
                    postDelayedOnTopmost( delay, action);
                }
            });
            topmost.finish();
        }
    }

    /**
     * Like startActivityAndRunOnData but advances on onResume without waiting for data and without
     * checking the running flag.
     */
    private static void startActivityAndRun( final Class activityClass, final long delay, final Runnable action) throws Exception {
        BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
            @Override
            public void onResume(BaseActivity topmost) {
                BaseActivity.lifecycleListener( null);
                postDelayedOnTopmost( delay, action);
            }
        });

        startActivity( activityClass);
    }

    private static void startActivityAndRunOnData( final Class activityClass, final long delay, final Runnable action) throws Exception {
        if (!UiPlay.running() ) {
            S.err( "UiPlay finished");
            return; // the user disabled it meanwhile
        }

        BaseActivity.lifecycleListener( new BaseActivityLifecycleListener() {
            @Override
            public void onResume(BaseActivity topmost) {
                S.err( "activity opened: " + topmost);
            }

            @Override
            public void onData() {
                S.err( "activity on data: " + activityClass + ", top=" + BaseActivityLogic.topMostActivity());
                BaseActivity.lifecycleListener( null);
                UiPlay.postDelayedOnTopmost( delay, action);
            }
        });

        startActivity( activityClass);
    }

    /**
     * Sleeps on its own thread so the UI thread keeps drawing; the topmost activity is looked up
     * only after the sleep, so the action lands on whichever screen is on top then.
     */
    protected static void postDelayedOnTopmost(final long delay, final Runnable action) {
        new Thread( "postDelayedOnTopmost delay=" + delay) {
            @Override
            public void run() {
                try {
                    S.err( "postDelayedOnTopmost waiting " + delay + " ms...");
                    Thread.sleep( delay);
                    Activity topmost = BaseActivityLogic.topMostActivity();
                    if( topmost != null) {
                        S.err( "postDelayedOnTopmost " + topmost);
                        // View.post returns false when the Runnable could not be queued, which is
                        // logged below.
                        if( topmost.getWindow().getDecorView().post( action) ) {
                            return;
                        }
                        S.err( " post failed");
                        if( !UiPlay.debug) {
                            return;
                        }
                    }
                    S.err( "no topMostActivity");
                }
                catch (Exception e) {
                    S.err( "postDelayedOnTopmost failed: " + e, e);
                }
            }
        }.start();
    }

    /**
     * Builds the intent from a context for the package "branelia.app" and starts it from the
     * current topmost activity with request code 100.
     */
    protected static void startActivity( Class activityClass) throws PackageManager.NameNotFoundException {
        Activity topmost = BaseActivityLogic.topMostActivity();
        Context targetContext = topmost.createPackageContext( "branelia.app", 0);
        Intent intent = new Intent( targetContext, activityClass);
        topmost.startActivityForResult( intent, 100);
    }


    /**
     * A dialog index here is passed as the type to play(int, Activity); with a single entry,
     * play(Activity) skips the dialog.
     */
    private static final String[] scenarios = new String[] { "Portfolio", "Quotes" };

    /** Ask user to select a scenario or play it */
    public static void play( final Activity activity) {
        // With one scenario there is nothing to choose, so it plays index 0 directly.
        if( UiPlay.scenarios.length == 1) {
            UiPlay.getInstance().play( 0, activity);
            if( !debug) {
                return;
            }
        }
        new AlertDialog.Builder( activity).setTitle( "Select scenario to play").setItems( scenarios, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which) {
                Toast.makeText( activity, "UiPlay started. type=" + which, Toast.LENGTH_SHORT).show();
                UiPlay.getInstance().play( which, activity);
            }
        })
        .create().show();
    }


}
