package branelia.activity.quotes;

import android.app.Activity;

import control.MktDataAvailability;

import branelia.shared.activity.base.WindowHeaderAdapter;

/**
 * The window header for the quotes screen, with a clickable caption.
 */
final class QuotesActivity$QuotesHeaderAdapter extends WindowHeaderAdapter
{
    final QuotesActivity activity;

    // Package-visible entry point to the private constructor.
    QuotesActivity$QuotesHeaderAdapter(QuotesActivity quotesActivity, Activity activity, boolean ownTitleBar, MktDataAvailability mktDataAvailability, QuotesActivity$1 marker)
    {
        this(quotesActivity, activity, ownTitleBar, mktDataAvailability);
    }

    private QuotesActivity$QuotesHeaderAdapter(QuotesActivity quotesActivity, Activity activity, boolean ownTitleBar, MktDataAvailability mktDataAvailability)
    {
        super(activity, ownTitleBar, mktDataAvailability);

        this.activity = quotesActivity;
        // The listener is set after the activity field is assigned, because the click handler
        // reads that field through this adapter.
        caption().setOnClickListener(new QuotesActivity$QuotesHeaderAdapter$1(this, quotesActivity));
    }

    @Override
    protected int layoutResId() {
        return -1;
    }
}
