package branelia.activity.quotes;

import java.util.List;

import branelia.shared.activity.quotes.QuotesTableRow;

class QuotesActivity$7 implements Runnable
{
    final QuotesActivity activity;

    QuotesActivity$7(QuotesActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<QuotesTableRow> rows = QuotesActivity.getAdapter(this.activity).getSortedRows();
        QuotesTableRow expandedRow = QuotesActivity.getAdapter(this.activity).expandedRow();
        // Nothing happens without sorted rows or an expanded row, or when the expanded row is not
        // among the sorted rows.
        if ((rows == null) || (expandedRow == null)) return;
        int expandedRowPos = rows.indexOf(expandedRow);
        if (expandedRowPos < 0) return;
        QuotesActivity.getListView(this.activity).post(new QuotesActivity$7$1(this, expandedRowPos));
    }
}
