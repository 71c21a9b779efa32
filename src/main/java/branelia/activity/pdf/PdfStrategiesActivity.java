/*
 * Lists the strategies from the manager's last reply and lets one row at a time expand to show its
 * legs and a chart. A tap first collapses everything, then marks the new row expanded in the
 * subscription and queries its legs. The legs reply, or its error, fills the shared details text
 * and then subscribes the expanded-row child to the chart. Chart data comes back through
 * onExpandedRowDataUpdate and is kept only if its key matches the expanded row. The subscription
 * must exist before the list is filled or any click is handled, because those paths read it
 * directly.
 */
package branelia.activity.pdf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import control.Control;

import java.util.ArrayList;
import java.util.List;

import messages.MessageProxy;

import pdf.PdfRow;
import pdf.PdfStrategiesReply;
import pdf.PdfStrategyDetailsReply;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.IExpandedRowBaseDataReceiver;
import branelia.shared.activity.base.INavMenuConditionalHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;
import branelia.shared.persistent.Config;
import branelia.shared.ui.table.PdfExpanderDataProvider;
import branelia.util.UIUtil;

/**
 * Strategies that fit the user's forecast (PS). Tapping a row expands it: its legs are requested
 * (PD), then its performance chart (PP) through the subscription's expanded-row child. A tap on
 * the expanded row collapses it. Reset (confirmed) puts the options back to their defaults and
 * queries again.
 */
public class PdfStrategiesActivity extends BaseActivity implements INavMenuConditionalHeaderContainer,
        IExpandedRowBaseDataReceiver<PdfExpanderDataProvider> {

    /**
     * Holds the expanded row and its expanded-row child subscription; every expand, collapse and
     * chart path goes through it.
     */
    private PdfStrategiesSubscription subscription;
    private PdfConfigLogic configLogic;
    private final List<PdfStrategiesTableRow> rows = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Legs text or error message of the single expanded row; the adapter shows it only on that
     * row, and a collapse clears it.
     */
    private String details;

    /**
     * Success and error both end in subscribeExpandedRow, so the chart is requested even when the
     * legs query fails.
     */
    private final PdfDataListener detailsListener = new PdfDataListener( new String[] { PdfDataListener.STRATEGY_DETAILS }) {
        @Override public void onUpdate(String key) {
            details = detailsText( APdfManager.instance().startegyDetails());
            subscribeExpandedRow();
        }
        @Override public void onError(String key, String errorMessage, Integer errCode, boolean fatal, MessageProxy proxy) {
            details = errorMessage;
            subscribeExpandedRow();
        }
    };

    @Override protected BaseSubscription getSubscription() { return ensureSubscription(); }
    @Override public boolean allowNavMenu() { return !Control.standaloneProbLab(); }

    /**
     * The first call reuses a located subscription if there is one and otherwise creates a new
     * one; later calls return the cached field.
     */
    protected PdfStrategiesSubscription ensureSubscription() {
        if (subscription == null) {
            subscription = (PdfStrategiesSubscription) locateSubscription();
            if (subscription == null) {
                subscription = new PdfStrategiesSubscription( this);
            }
        }
        return subscription;
    }

    @Override protected void initActivity(Bundle savedInstanceState) {
        requestWindowFeature( Window.FEATURE_NO_TITLE);
        // Must run before the click handlers and onStrategiesLoaded below, which dereference the
        // subscription field directly.
        ensureSubscription();
        setContentView( UIUtil.createLayeredLayout( this, R.layout.pdf_strategies_activity, Control.standaloneProbLab()));
        new WindowHeaderAdapter( this);
        findViewById( R.id.header_to_left_of_label).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) { onBackPressed(); }
        });
        findViewById( R.id.header_to_right_of_label).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) { subscription.showConfirmResetDlg(); }
        });
        adapter = new StrategiesAdapter();
        ListView list = (ListView) findViewById( R.id.pdf_strategies_list);
        // The empty view shows while rows is empty, for example after onError.
        list.setEmptyView( findViewById( R.id.pdf_strategies_empty));
        list.setAdapter( adapter);
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) { onRowClick( position); }
        });
        configLogic = new PdfConfigLogic( this, R.id.link_block);
        // Fills the list from the reply the manager already holds; the adapter must be set first,
        // because this ends in notifyDataSetChanged.
        onStrategiesLoaded();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) { return configLogic.onCreateOptionsMenu( menu); }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The config logic handles the item first; super is asked only when it returns false.
        return configLogic.onOptionsItemSelected( item) || super.onOptionsItemSelected( item);
    }

    @Override protected void onPause() {
        super.onPause();
        subscription.onPause();
    }

    /** Rebuilds the rows from the manager's last reply; a row with the expanded row's key stays expanded. */
    public void onStrategiesLoaded() {
        // The expanded row is read before rows.clear, so the new row with the same key can take
        // over; header rows are skipped and a null reply leaves the list empty.
        PdfStrategiesReply reply = APdfManager.instance().strategiesData();
        PdfStrategiesTableRow expanded = subscription.expandedRow();
        rows.clear();
        if (reply != null) {
            for (PdfRow row : reply.rows()) {
                if (!row.isHeader()) {
                    PdfStrategiesTableRow tableRow = new PdfStrategiesTableRow( row, expanded);
                    if (tableRow.expanded()) {
                        subscription.expandedRow( tableRow);
                    }
                    rows.add( tableRow);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void collapseAllRows() {
        PdfStrategiesTableRow row = subscription.expandedRow();
        if (row != null) {
            row.expanded( false);
            row.expanderDataProvider( null);
        }
        // The child is unsubscribed even when no row is expanded.
        subscription.expandedRowSubscription().unsubscribe( subscription.expandedRowSubscription().key(), true);
        subscription.expandedRow( null);
        details = null;
        // The null check allows a collapse before initActivity has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The options go back to their defaults; the changed options make the subscription query again. */
    public void resetConfirmed() {
        // Defaults are delta neutral on, at most "2" legs (a string) and no stock leg.
        Config.INSTANCE.pdfDeltaNeutral( true);
        Config.INSTANCE.pdfMaxLegs( "2");
        Config.INSTANCE.pdfIncludeStockLeg( false);
        // Switching the subscription off and then on again is what restarts the query with the new
        // options.
        subscription.setSubscribed( false);
        subscription.setSubscribed( true);
    }

    /** The strategies query failed: the list is emptied, the error is on the toast. */
    public void onError() {
        rows.clear();
        adapter.notifyDataSetChanged();
    }

    @Override public void onExpandedRowDataUpdate(PdfExpanderDataProvider dataUpdate) {
        PdfStrategiesTableRow row = subscription.expandedRow();
        // Chart data for a key that is no longer expanded, such as after a quick collapse, is
        // dropped.
        if (row != null && dataUpdate.keyEquals( row.key())) {
            row.expanderDataProvider( dataUpdate);
            adapter.notifyDataSetChanged();
        }
    }

    private void onRowClick(int position) {
        PdfStrategiesTableRow row = rows.get( position);
        // Read before collapseAllRows, which clears the flag; so a tap on the expanded row only
        // collapses it, and a tap on another row collapses the old one and expands the new.
        boolean expand = !row.expanded();
        collapseAllRows();
        if (expand) {
            row.expanded( true);
            subscription.expandedRow( row);
            // The reply arrives in detailsListener, which then requests the chart; nothing is
            // shown until the list is notified.
            APdfManager.instance().queryStrategyDetails( row.key(), detailsListener);
        }
        adapter.notifyDataSetChanged();
    }

    /** after the legs arrive, the performance chart of the expanded row is requested */
    private void subscribeExpandedRow() {
        PdfStrategiesTableRow row = subscription.expandedRow();
        if (row != null) {
            subscription.expandedRowSubscription().subscribe( row.key(), row.chartParams());
        }
        // The list is refreshed even with no expanded row, so an error text or cleared row still
        // redraws.
        adapter.notifyDataSetChanged();
    }

    /** one line a leg: its cells as the server sent them */
    private static String detailsText(PdfStrategyDetailsReply reply) {
        StringBuilder sb = new StringBuilder();
        // A null reply gives an empty string.
        for (PdfRow row : reply == null ? new ArrayList<PdfRow>() : reply.rows()) {
            if (row.isHeader()) {
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (PdfRow.PdfColumnData cell : row.getRowData()) {
                // Blank cells are skipped and the rest are trimmed and joined with one space;
                // cells "BUY", " ", " 1 " give "BUY 1", and legs are separated by newlines.
                if (cell.data() != null && cell.data().trim().length() > 0) {
                    line.append( line.length() > 0 ? " " : "").append( cell.data().trim());
                }
            }
            sb.append( sb.length() > 0 ? "\n" : "").append( line);
        }
        return sb.toString();
    }

    private class StrategiesAdapter extends BaseAdapter {
        @Override public int getCount() { return rows.size(); }
        @Override public Object getItem(int position) { return rows.get( position); }
        /**
         * The item id is only the position, so ids are not stable across reloads.
         */
        @Override public long getItemId(int position) { return position; }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its old content, so every field below is set on each call,
            // including empty text and a null image.
            View view = convertView != null ? convertView
                : LayoutInflater.from( PdfStrategiesActivity.this).inflate( R.layout.pdf_strategies_row, parent, false);
            PdfStrategiesTableRow row = rows.get( position);
            ((TextView) view.findViewById( R.id.pdf_strategy_name)).setText( row.name());
            ((TextView) view.findViewById( R.id.pdf_strategy_pnl)).setText( row.pnlFrom() + " .. " + row.pnlTo());
            ((TextView) view.findViewById( R.id.pdf_strategy_exp_profit)).setText( row.expProfit());
            ((TextView) view.findViewById( R.id.pdf_strategy_sharpe)).setText( row.shapeRatio());
            // Only the expanded row shows its expander; the others hide it.
            view.findViewById( R.id.pdf_strategy_expander).setVisibility( row.expanded() ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById( R.id.pdf_strategy_details)).setText( row.expanded() && details != null ? details : "");
            // The chart image is cleared until the provider for the expanded row has arrived.
            PdfExpanderDataProvider provider = (PdfExpanderDataProvider) row.expanderDataProvider();
            ((ImageView) view.findViewById( R.id.pdf_strategy_chart)).setImageBitmap( row.expanded() && provider != null ? provider.image() : null);
            return view;
        }
    }
}
