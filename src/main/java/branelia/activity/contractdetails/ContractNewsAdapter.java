/*
 * Tracks the news row count on a contract details screen: after each change or invalidate, when
 * the count differs from the last one seen, it posts UI-thread work that resizes the news table
 * through the activity and styles the news header.
 */
package branelia.activity.contractdetails;

import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import branelia.R;
import branelia.shared.news.NewsListAdapter;
import branelia.shared.news.NewsTableModel;

class ContractNewsAdapter extends NewsListAdapter {
    
    ContractNewsAdapter(ContractDetailsActivity activity, NewsTableModel model) {
        super(activity, model);
    }

    @Override public boolean useCompactEmptyView() { return true; }
    
    @Override public void notifyChange() {
        super.notifyChange();
        notifyCountChanged();
    }

    @Override
    protected void notifyInvalidate() {
        super.notifyInvalidate();
        notifyCountChanged();
    }

    /**
     * Starts at -1 so the first notification always triggers an update, even for zero rows.
     */
    private int m_lastCount = -1;
    private void notifyCountChanged() {
        final int count = getCount();
        if (count != m_lastCount) {
            activity().runOnUiThread( new Runnable() {
                @Override public void run() {
                    ((ContractDetailsActivity)activity()).updateNewsTableHeight();
                    
                    // An empty list gives a normal dark-gray header label; any rows give a bold
                    // black one.
                    final boolean empty = count == 0;
                    TextView headerLabel = (TextView)activity().findViewById( R.id.news_label);
                    headerLabel.setTypeface( headerLabel.getTypeface(), empty ? Typeface.NORMAL : Typeface.BOLD);
                    headerLabel.setTextColor( empty ? activity().getResources().getColor( R.color.darkGray) : Color.BLACK);
                    
                    // Updated inside the posted runnable, so the value only changes once the UI
                    // thread has run it.
                    m_lastCount = count;
                }
            });
        }
    }
	
}
