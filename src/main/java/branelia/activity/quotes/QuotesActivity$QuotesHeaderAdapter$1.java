package branelia.activity.quotes;

import android.view.View;

class QuotesActivity$QuotesHeaderAdapter$1
        implements View.OnClickListener
{
    final QuotesActivity$QuotesHeaderAdapter headerAdapter;
    final QuotesActivity activity;

    QuotesActivity$QuotesHeaderAdapter$1(QuotesActivity$QuotesHeaderAdapter headerAdapter, QuotesActivity quotesActivity)
    {
        this.headerAdapter = headerAdapter;
        this.activity = quotesActivity;
    }

    @Override
    public void onClick(View v) {
        // A click on the header caption calls onCaptionClick on the activity that the header
        // adapter holds.
        this.headerAdapter.activity.onCaptionClick();
    }
}
