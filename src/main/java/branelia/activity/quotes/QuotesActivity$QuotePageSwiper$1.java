package branelia.activity.quotes;

import branelia.shared.ui.component.HScroll;

class QuotesActivity$QuotePageSwiper$1
        implements HScroll.IHScrollListener
{
    final QuotesActivity$QuotePageSwiper swiper;

    QuotesActivity$QuotePageSwiper$1(QuotesActivity$QuotePageSwiper swiper)
    {
        this.swiper = swiper;
    }

    @Override
    public void onSwipe(boolean rightToLeft) {
        // The swipe goes to whichever page swiper the activity holds when the swipe happens.
        QuotesActivity.getPageSwiper(this.swiper.activity).onSwipe(rightToLeft);
    }
}
