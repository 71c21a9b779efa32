package branelia.activity.quotes;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.shared.activity.quotes.QuotePage;
import branelia.shared.ui.PageSwiper;
import branelia.shared.ui.component.HScroll;

/**
 * Swipes between the quote pages of the activity's page tracker. Each page view is an inflated
 * HScroll with its own list and adapter.
 */
public class QuotesActivity$QuotePageSwiper extends PageSwiper
{
    QuotesActivity activity;

    public QuotesActivity$QuotePageSwiper(QuotesActivity quotesActivity, Activity activity, int pageIndex)
    {
        super(activity, pageIndex);
        this.activity = quotesActivity;
    }

    @Override
    protected View getView(PageIndex type) {
        // A null type means the current page, and only that view is created active.
        return createPageView(positionOf(type), type == null);
    }

    @Override
    protected boolean isThereNextPage()
    {
        return this.activity.pageTracker().isThereNextPage();
    }

    @Override
    protected boolean isTherePrevPage()
    {
        return this.activity.pageTracker().isTherePrevPage();
    }

    @Override
    protected void onBeforeChange(PageSwiper.PageIndex type) {
        // Before leaving a page, its adapter saves state, unsubscribes and drops its row listener.
        // onAfterChange restores these on the new page.
        QuotesActivity.getAdapter(this.activity).save(QuotesActivity.getSaveTarget(this.activity));
        QuotesActivity.getAdapter(this.activity).unsubscribe();
        QuotesActivity.getAdapter(this.activity).clearRowListener();
    }

    @Override
    protected void onAfterChange(PageSwiper.PageIndex type) {
        int pageIndex = positionOf(type);
        // The tracker switches pages before the adapter subscribes. The list position is restored
        // last, after refresh.
        this.activity.pageTracker().switchToPage(pageIndex);
        QuotesActivity.getAdapter(this.activity).setRowListener(this.activity.rowListener);

        QuotesActivity.getAdapter(this.activity).subscribe();
        QuotesActivity.refreshPageState(this.activity);
        this.activity.onPagesChanged();

        this.activity.refresh();
        QuotesActivity.getAdapter(this.activity).restore(QuotesActivity.getListView(this.activity));
    }

    @Override
    protected void destroyView(View view) {
        ((HScroll)view).setHScrollListener(null);
    }

    public void gotoPage(int pageIndex) {
        gotoPage(pageIndex, null);
    }

    public void gotoPage(int pageIndex, Runnable onComplete) {
        PageSwiper.PageIndex index = new PageSwiper.PageIndex(pageIndex);
        int currPage = this.activity.currentPageIndex();
        // A higher index swipes in from the right and a lower one from the left. For the same
        // page, onComplete only runs on the UI thread.
        if (pageIndex > currPage) {
            showOtherPageRight(index, onComplete);
            if (QuotesActivity.branchFlag == 0) return;
        }
        if (pageIndex < currPage) {
            showOtherPageLeft(index, onComplete);
            if (QuotesActivity.branchFlag == 0) return;
        }
        if (onComplete != null)
            this.activity.runOnUiThread(onComplete);
    }

    // Maps a swipe target (next, previous, current or explicit) to a page position.
    protected int positionOf(PageSwiper.PageIndex pageIndex)
    {
        int position;
        if (pageIndex == PageSwiper.PageIndex.NEXT_PAGE) {
            position = this.activity.currentPageIndex() + 1;
            if (QuotesActivity.branchFlag == 0) return position;
        }
        if (pageIndex == PageSwiper.PageIndex.PREV_PAGE) {
            position = this.activity.currentPageIndex() - 1;
            if (QuotesActivity.branchFlag == 0) return position;
        }
        if (pageIndex == null) {
            position = this.activity.currentPageIndex();
            if (QuotesActivity.branchFlag == 0) return position;
        }
        // Otherwise the explicit index is used. With current page 2, NEXT_PAGE gives 3 and
        // PREV_PAGE gives 1.
        return pageIndex.index();
    }

    protected View createPageView(int position, boolean isActive)
    {
        // Each call replaces the activity's list view, adapter and horizontal scroll, so the
        // activity holds those of the last view created.
        HScroll scroll = (HScroll)QuotesActivity.getInflater(this.activity).inflate(R.layout.quotes_page_scroll, null, false);

        scroll.setHScrollListener(new QuotesActivity$QuotePageSwiper$1(this));
        // position must index an existing page, otherwise get throws IndexOutOfBoundsException.
        QuotePage page = this.activity.pageTracker().pages().get(position);
        QuotesAdapter adapter = this.activity.createAdapter(page, isActive);

        QuotesActivity.setListView(this.activity, (ListView)scroll.findViewById(R.id.quotes_list));

        QuotesActivity.getListView(this.activity).setAdapter(adapter);
        QuotesActivity.getListView(this.activity).setOnItemClickListener(QuotesActivity.getItemClickListener(this.activity));
        QuotesActivity.getListView(this.activity).setOnScrollListener(QuotesActivity.getScrollListener(this.activity));

        adapter.adjustHeaders(scroll);

        QuotesActivity.setAdapter(this.activity, adapter);
        QuotesActivity.setHorizontalScroll(this.activity, scroll);

        if (QuotesActivity.branchFlag != 0) BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
        return scroll;
    }
}
