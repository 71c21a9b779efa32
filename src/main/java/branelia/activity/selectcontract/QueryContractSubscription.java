/*
 * Drives a contract lookup across screens: a typed query goes to the UiContractSelector, its
 * replies update fields shared by all methods, and state objects show the result on whichever
 * activity is attached. startQuery stores the trimmed query, clears the shown subsections, starts
 * the hourglass and queries the selector. onTypeGroupLoaded and contractQueryFailed act only on
 * replies whose query matches the stored one. A selection opens the option chain or
 * ContractSelectActivity from the query screen. A final selection is handed to the query screen,
 * or finishes another screen with RESULT_OK. The constructor registers the instance with
 * SubscriptionMgr.
 */
package branelia.activity.selectcontract;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.view.View;

import contract.TypeGroupSubsection;

import branelia.R;
import branelia.activity.combo.OptionChainActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.StatefullSubscription;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;
import branelia.shared.activity.selectcontract.IQueryContractSubscription;
import branelia.shared.activity.selectcontract.UiContractSelector;

import utils.S;

public class QueryContractSubscription extends StatefullSubscription implements IQueryContractSubscription {
    /**
     * One state object per UI step; the methods below move between steps by calling startAction on
     * them.
     */
    private final StatefullSubscription.HourglassState   hourglass                = new HourglassState( true, null);
    private final TypeGroupLoadedState typeGroupLoaded      = new TypeGroupLoadedState( );
    private final BaseState            contractSelected = new SelectorLaunchState( );
    private final FinalContractSelected finalContractSelected = new FinalContractSelected( );
    private final FinalBulkContractSelected finalBulkContractSelected = new FinalBulkContractSelected( );

    private final UiContractSelector   contractSelector     = new UiContractSelector( this);
    /**
     * Last trimmed query sent to the selector; replies and failures are matched against it, and
     * after clearResults(true) it is null so no reply matches.
     */
    private String                     query;
    /**
     * Groups of the latest matching reply; kept while the selector is open so handleBackAction can
     * show them again.
     */
    private TypeGroupSubsection[] typeGroups;
    /**
     * Set by startQuery and reset by clearResults or a matching failure; while true, further
     * startQuery calls do nothing.
     */
    private boolean                    queryInProgress;
    /**
     * True once ContractSelectActivity has been launched; while true, cleanupContractActivity
     * skips the base cleanup.
     */
    private boolean                    selectorLaunched;
    /**
     * Same request code for both the option chain and the selector launch.
     */
    private final static int           selectRequestCode = 1;

    public QueryContractSubscription( BaseSubscription.SubscriptionKey key) {
        super( key);
        SubscriptionMgr.setSubscription( this);
    }

    boolean isQueryInProgress() {
        return queryInProgress;
    }

    UiContractSelector getContractSelector() {
        return contractSelector;
    }

    void setQueryInProgress(boolean b) {
        queryInProgress = b;
    }

    void setSelectorLaunched(boolean b) {
        selectorLaunched = b;
    }

    /**
     * Example: text "  ibm " is stored as "ibm"; the old subsections are cleared before the
     * hourglass starts, then the selector is queried.
     */
    void startQuery( Editable s) {
        if( !queryInProgress) {
            queryInProgress = true;
            query = s.toString().trim();
            if( activity() instanceof QueryContractActivity) {
                ((QueryContractActivity)activity()).setSubsections( null);
            }
            hourglass.startAction();
            contractSelector.query( query);
        }
    }

    @Override
    public void onTypeGroupLoaded( String loadedQuery, TypeGroupSubsection[] loadedGroups) {
        // Replies for any query but the latest are ignored, so a slow older reply cannot replace
        // the list. loadedQuery must not be null.
        if( loadedQuery.equals( query) ) {
            typeGroups = loadedGroups;
            typeGroupLoaded.startAction();
        }
    }

    void refreshTypeGroups() {
        typeGroupLoaded.startAction();
    }

    /**
     * The shown groups no longer match the edited text: they are dropped and a new query may
     * start. With clearQuery a late reply to the last query is ignored as well.
     */
    void clearResults(boolean clearQuery) {
        queryInProgress = false;
        typeGroups = null;
        if( clearQuery) {
            query = null;
        }
        if( activity() instanceof QueryContractActivity) {
            ((QueryContractActivity)activity()).setSubsections( null);
        }
    }

    /**
     * The selector (or option chain) was left without a selection: the query screen owns the
     * state again and shows the groups it held.
     */
    void handleBackAction() {
        selectorLaunched = false;
        if( typeGroups != null) {
            refreshTypeGroups();
        }
    }

    /**
     * Shows or hides the done button of the current selection screen, if it has one.
     */
    void setOkBtnVisibility(boolean visible) {
        View okButton = activity() != null ? activity().findViewById( R.id.done_contract) : null;
        if( okButton != null) {
            okButton.setVisibility( visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void contractQueryFailed(String query, final String error) {
        // Only a failure for the current query counts: it drops the groups, lets startQuery run
        // again, shows the error as a toast and clears the current state.
        if( query.equals( this.query)) {
            typeGroups = null;
            queryInProgress = false;
            msg(error);
            clearStateSync( null);
        }
    }

    @Override
    public void contractSelected( ) {
        contractSelected.startAction();
    }

    @Override
    public void finalContractSelected(ContractSelectedParcelable contract) {
        finalContractSelected.setContract( contract);
        finalContractSelected.startAction();
    }

    @Override
    public void finalContractSelected(ContractSelectedParcelable[] contracts) {
        finalBulkContractSelected.setContracts( contracts);
        finalBulkContractSelected.startAction();
    }

    @Override
    protected void cleanup(Activity activity) {
        // The activity must be an AbstractContractSelectActivity, or the cast throws
        // ClassCastException.
        cleanupContractActivity( (AbstractContractSelectActivity)activity);
    }

    protected void cleanupContractActivity(AbstractContractSelectActivity activity) {
        // Base cleanup runs only for the query screen, and not after the selector it launched was
        // opened, so the query state outlives the switch to the selector.
        if( !selectorLaunched && activity instanceof QueryContractActivity) {
            super.cleanup( activity);
        }
    }

    /**
     * Nothing to subscribe or unsubscribe here; replies arrive through the
     * IQueryContractSubscription callbacks.
     */
    @Override
    protected void subscribe() {
    }

    @Override
    protected void unsubscribe() {
    }

    @Override
    public void setupHourglass() {
        hourglass.startAction();
    }

    @Override
    public void msg(final String str) {
        // The toast is posted to the UI thread and dropped when no activity is attached.
        tryToRunInUI(new Runnable() {
            @Override
            public void run() {
                if( activity() != null) {
                    ((AbstractContractSelectActivity)activity()).showToast(str);
                }
            }});
    }

    @Override
    public void notifyUiChange() {
        tryToRunInUI(new Runnable() {
            @Override
            public void run() {
                // Only the selector screen reloads; other activities ignore the change.
                if( activity() instanceof ContractSelectActivity) {
                    ((ContractSelectActivity)activity()).reload();
                }
            }});
    }

    @Override
    public void clearStateSync() {
        clearStateSync( null);
    }

    /**
     * Combo security types open the option chain with the upper-cased query; others clear the
     * selector and open ContractSelectActivity. With debugRepeat set, the early returns are
     * skipped, so a combo also opens the selector and the log line runs.
     */
    private class SelectorLaunchState extends SinglePassUiState {

        @Override
        public void showImpl() {
            boolean debugRepeat = AbstractContractSelectActivity.debugRepeat;

            if (activity() instanceof QueryContractActivity) {

                if( contractSelector.secType().isCombo() ) {

                    final String conidEx = contractSelector.getConidEx();
                    Intent intent = OptionChainActivity.getStartActivityIntent(
                            activity(),
                            conidEx,
                            query.toUpperCase(),
                            contractSelector.targetActivityIsDefined() );
                    ((AbstractContractSelectActivity) activity()).startActivityForResult(intent, selectRequestCode);
                    if( !debugRepeat) return;
                }

                contractSelector.clearSelector();
                // Set only on this path, so the option chain launch leaves selectorLaunched false.
                selectorLaunched = true;
                Intent actIntent = new Intent(activity(), ContractSelectActivity.class);
                ((AbstractContractSelectActivity) activity()).startActivityForResult(actIntent, selectRequestCode);
                if( !debugRepeat) return;
            }

            // Reached when the current activity is not the query screen (or with debugRepeat); it
            // logs which activity it was.
            Activity currentActivity = activity();
            S.err( "ContractSelect is called form activity=" + currentActivity +
                   "[" + currentActivity.getClass().getName() + "];");
        }
    };

    /**
     * Shared show logic for final selections. On the query screen the result is delivered and the
     * state cleared. On another screen that screen finishes with RESULT_OK. needRecreate reports
     * true for that case and when no activity is attached.
     */
    private abstract class AbstractContractSelected extends BaseState {
        private boolean needsRecreate;

        protected AbstractContractSelected() {
            super( false);
        }

        @Override
        public void show() {
            boolean debugRepeat = AbstractContractSelectActivity.debugRepeat;

            if( activity() instanceof QueryContractActivity) {
                needsRecreate = false;
                // deliverResult casts to QueryContractActivity, which this branch has just
                // checked.
                deliverResult();
                clearStateSync( this);
                if( !debugRepeat) return;
            }
            if( activity() != null) {
                needsRecreate = true;
                ((AbstractContractSelectActivity)activity()).setResult(Activity.RESULT_OK);
                ((AbstractContractSelectActivity)activity()).finish();
                if( !debugRepeat) return;
            }

            // looks like activity is not created
            needsRecreate = true;
        }

        abstract void deliverResult();

        @Override
        protected boolean needRecreate() {
            return needsRecreate;
        }

        @Override
        protected void actionImpl() {
        }
    };

    /**
     * Pushes typeGroups to the query screen on every show, but the empty-results message only on
     * the first show after each startAction.
     */
    private class TypeGroupLoadedState extends SinglePassUiState {
        private boolean typeGroupsShown;

        @Override
        public boolean clearCurrentState() {
            return false;
        }

        @Override
        public void startAction() {
            // Reset so each new load, or refreshTypeGroups, shows the empty message check once
            // again.
            typeGroupsShown = false;
            super.startAction();
        }

        @Override
        public void showImpl() {
            if ( activity() instanceof QueryContractActivity) {
                ((QueryContractActivity)activity()).setSubsections(typeGroups);
                if ( typeGroupsShown) return;
                typeGroupsShown = true;
                ((QueryContractActivity)activity()).showEmptyMessageIfNoResults();
                if ( !AbstractContractSelectActivity.debugRepeat) return;
            }
            Activity currentActivity = activity();
            S.log( "TypeGroupLoaded is called form activity=" + currentActivity +
                   "[" + currentActivity.getClass().getName() + "];", true);
            // Off the query screen the groups are not shown; the call is logged and the state
            // cleared.
            clearStateSync( this);
        }
    };

    private class FinalContractSelected extends AbstractContractSelected {
        private ContractSelectedParcelable contract;

        private FinalContractSelected() {
        }

        /**
         * Must be called before startAction so deliverResult returns this contract.
         */
        private void setContract(ContractSelectedParcelable contract) {
            this.contract = contract;
        }

        @Override
        void deliverResult() {
            ((QueryContractActivity)activity()).returnSelectedContract( contract);
        }
    };

    private class FinalBulkContractSelected extends AbstractContractSelected {
        private ContractSelectedParcelable[] contracts;

        private FinalBulkContractSelected() {
        }

        /**
         * Must be called before startAction so deliverResult returns these contracts.
         */
        private void setContracts(ContractSelectedParcelable[] contracts) {
            this.contracts = contracts;
        }

        @Override
        void deliverResult() {
            ((QueryContractActivity)activity()).returnSelectedContracts( contracts);
        }
    };
}
