package branelia.activity.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.Toast;

import branelia.R;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.quotes.QuotesPageTracker;
import branelia.shared.activity.quotes.QuotesTableRow;
import branelia.shared.activity.selectcontract.ContractSelectedParcelable;

// Applies the result of an activity started from the quotes screen.
class QuotesActivity$5 implements Runnable
{
    final QuotesActivity activity;
    final int requestCode;
    final int resultCode;
    final Intent data;

    QuotesActivity$5(QuotesActivity activity, int i, int j, Intent intent)
    {
        this.activity = activity;
        requestCode = i;
        resultCode = j;
        data = intent;
    }

    @Override
    public void run() {
        // This task removes itself as the activity's pending task before it does any work.
        QuotesActivity.setPendingTask(this.activity, (Runnable)null);
        // Requests 1 and 100 return selected contracts. A resultCode of -1 is RESULT_OK, and a
        // null intent carries nothing to add.
        if (((requestCode == 1) || (requestCode == 100)) && (resultCode == -1) && (data != null)) {
            ContractSelectedParcelable[] items = null;
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // A single contract under the plain key takes precedence. The bulk array is read
                // only when it is absent.
                ContractSelectedParcelable obj = (ContractSelectedParcelable) bundle.getParcelable("branelia.contractdetails.data");
                if (obj != null) {
                    items = new ContractSelectedParcelable[] { obj };
                }

                if (items == null) {
                    Parcelable[] parcelables = bundle.getParcelableArray("branelia.contractdetails.data.bulk");
                    // An empty or missing bulk array leaves items null, so nothing is added and
                    // the scroll reset below is skipped.
                    if ((parcelables != null) && (parcelables.length > 0)) {
                        items = new ContractSelectedParcelable[parcelables.length];
                        int i = 0;
                        int count = parcelables.length;
                        for (int k = 0; k < count; ) {
                            Parcelable p = parcelables[k];
                            // Every element is cast, so an element of another type throws
                            // ClassCastException.
                            items[(i++)] = ((ContractSelectedParcelable)p);

                            if (QuotesActivity.branchFlag != 0) break;
                            k++;
                        }

                    }

                }

            }

            if (items != null) {
                int count = items.length;
                for (int j = 0; j < count; ) {
                    ContractSelectedParcelable item = items[j];
                    // A negative index means no page can take this quote. A short toast is shown
                    // and the item is skipped.
                    int quotePageIndex = activity.pageTracker().findPageForQuote(item.quoteItem());

                    handleItem: {
                        if (quotePageIndex < 0) {
                            Toast.makeText(activity, R.string.CANT_ADD_CONTRACTS, 0).show();

                            if (QuotesActivity.branchFlag == 0) break handleItem;
                        }

                        activity.getCurrentAdapter().applySorting();

                        addRow: {
                            // With a swiper, it is asked to move to the target page before the row
                            // is added through the current adapter.
                            if (QuotesActivity.getPageSwiper(activity) != null) {
                                if (quotePageIndex != activity.pageTracker().pageIndex()) {
                                    QuotesActivity.getPageSwiper(activity).gotoPage(quotePageIndex);
                                }

                                activity.getCurrentAdapter().addRow(item.quoteItem());

                                if (QuotesActivity.branchFlag == 0) break addRow;
                            }

                            // Without a swiper, leaving the page first drops the table
                            // subscription and its stored subscription key. The quote is then
                            // stored on the new page instead of becoming a table row.
                            if (quotePageIndex != activity.pageTracker().pageIndex()) {
                                activity.subscription.unsubscribe();
                                SubscriptionMgr.removeSubscription(activity.createSubscriptionKey());
                                activity.pageTracker().switchToPage(quotePageIndex);
                                QuotesPageTracker.addQuote(activity.pageTracker().currPage(), item.quoteItem());

                                if (QuotesActivity.branchFlag == 0) break addRow;
                            }

                            activity.subscription.addRow(new QuotesTableRow(item.quoteItem()));
                        }
                        // Once the last page holds any quote, a new default page is appended and
                        // listeners are told that the pages changed.
                        if (activity.pageTracker().lastPage().quoteItems().size() > 0) {
                            activity.pageTracker().addDefaultPage();
                            activity.onPagesChanged();
                        }

                        activity.refresh();
                    }
                    j++;
                    if (QuotesActivity.branchFlag != 0) {
                        break;
                    }

                }

                // Runs once, after all items, even when every item was skipped.
                QuotesActivity.getScrollContainer(activity).scrollTo(0, 0);

            }

            // The selected contracts are handled, so the other request codes are not checked.
            if (QuotesActivity.branchFlag == 0) return;
        }

        // Request 2 returns the names of the page content after it was edited.
        if ((requestCode == 2) && (resultCode == -1) && (data != null)) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String[] names = bundle.getStringArray("branelia.form.quotes.quotesPageContentModified");
                update: {
                    if (names != null) {
                        if (QuotesActivity.getPageSwiper(activity) != null) {
                            QuotesAdapter adapter = activity.getCurrentAdapter();
                            adapter.resetSorting();

                            // If syncRows reports false, the whole page is reloaded instead of
                            // only notifying the adapter.
                            if (QuotesActivity.syncRows(activity, adapter.rows(), names)) {
                                adapter.notifyChange();

                                if (QuotesActivity.branchFlag != 0) {
                                    QuotesActivity.reloadPage(activity, activity.pageTracker());
                                }
                            } else {
                                QuotesActivity.reloadPage(activity, activity.pageTracker());
                            }

                            if (QuotesActivity.branchFlag == 0) break update;
                        }

                        // Without a swiper, the table model's rows are synced, falling back to
                        // reloading its tracker's page.
                        if (!QuotesActivity.syncRows(activity, activity.subscription.rows(), names))
                            QuotesActivity.reloadPage(activity, activity.subscription.pageTracker());
                    }
                }
                // Runs whenever the bundle exists, even when names is null.
                activity.refresh();
            }

            if (QuotesActivity.branchFlag == 0) {
                return;
            }

        }

        // Request 111 needs only RESULT_OK, because data is not read. Resubscribing is posted to
        // the current thread's looper, so it runs after this unsubscribe.
        if ((requestCode == 111) && (resultCode == -1)) {
            final QuotesAdapter adapter = activity.getCurrentAdapter();
            adapter.unsubscribeData(false);

            new Handler().post(new Runnable()
            {
                @Override
                public void run() {
                    adapter.subscribe();
                    adapter.notifyChange();
                }
            });
        } }

}
