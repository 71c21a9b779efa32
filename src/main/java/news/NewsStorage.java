/*
 * Keeps the news records for one subscription and tells new arrivals apart from records already
 * loaded. A request goes out through Control with a NewsCommand that points back here, and replies
 * come back through onNews into the base storage's updateOrders. A timer and the m_markAsFresh
 * flag set the freshness rule: after an unfiltered request or a snapshot, records are not marked
 * fresh for 15 seconds. Once that window ends, or right away for filtered or load-more requests,
 * createDataRecord flags any record whose news id is not yet stored. unsubscribeNews tears down
 * the listener, the stored records and the timer.
 */
package news;

import control.Control;

import messages.BaseMessage;
import messages.tags.FixTags;

import orders.IOrdersListener;

import utils.AbstractStorage;
import utils.ArrayList;
import utils.BaseDataRecord;
import utils.S;
import utils.StringUtils;
import utils.Timer;

public class NewsStorage extends AbstractStorage implements NewsCommand.INewsProcessor {
    /**
     * Quiet period in milliseconds after a full load or snapshot, during which incoming records
     * are not flagged as fresh.
     */
    private static final int FRESH_ROWS_MARK_DELAY = 15000;
    private static final String FRESH_ROWS_MARK_STARTER = "Fresh_Rows_Mark_Starter";
    private Timer m_freshRowTimer;
    private boolean m_hasMoreNews;
    private final String m_serverId;
    private boolean m_markAsFresh;
    /**
     * Shared by the timer and by filtered requests, so both switch on fresh marking the same way.
     */
    private final Runnable m_freshRowsMarkTask = new Runnable() {
        @Override
        public void run() {
            m_markAsFresh = true;
        }
    };

    public NewsStorage(String serverId) {
        m_serverId = serverId;
    }

    @Override
    protected boolean firstIncomingMessageIsSnapshot() {
        // A non-null server id means the first reply holds the full current list and not just
        // updates.
        return S.isNotNull(m_serverId);
    }

    public boolean hasMoreNews() {
        return m_hasMoreNews;
    }

    @Override
    public String serverId() {
        return m_serverId;
    }

    public void requestNews(IOrdersListener listener) {
        // The same call with no id, no date and no load-more counts as unfiltered, so fresh
        // marking stays off until the 15 second timer fires.
        requestNews(listener, null, null, false);
        startFreshRowCheckDelayer();
    }

    public void requestNews(IOrdersListener listener, String newsId, String fromDate,
            boolean loadMoreNews) {
        boolean isFilteredRequest;
        // Any one of the filters, or paging with load-more, makes the request filtered.
        isFilteredRequest = S.isNotNull(newsId) || S.isNotNull(fromDate)
                || loadMoreNews;
        requestNewsInt(NewsMessage.createNewsRequest(newsId, fromDate, m_serverId), listener,
                isFilteredRequest);
        if (isFilteredRequest) {
            // Filtered replies are follow-ups to a list already shown, so fresh marking starts at
            // once with no delay.
            m_freshRowsMarkTask.run();
        }
    }

    public void requestPortfolioAndRelatedNews(IOrdersListener listener) {
        requestNewsInt(NewsMessage.createPortfolioAndRelatedRequest(), listener, false);
    }

    /**
     * The third argument carries isFilteredRequest from requestNews. When the command has a server
     * id and the request is unfiltered, the command is only registered with Control and the built
     * message is not sent; otherwise the message is sent together with the command.
     */
    private void requestNewsInt(BaseMessage message, IOrdersListener listener, boolean loadMore) {

        listener(listener);
        NewsCommand command = new NewsCommand(this);
        if (S.isNotNull(command.serverId()) && !loadMore) {
            Control.instance().setCommand(command);
        } else {
            Control.instance().sendMessage(message, command);
        }
        S.log("News storage subscribed. ServerId:" + m_serverId);
    }

    public void unsubscribeNews() {
        // The portfolio unsubscribe message goes out only for a storage without a server id. Its
        // reply processor does nothing but log.
        if (S.isNull(m_serverId)) {
            NewsCommand command = new NewsCommand(new NewsCommand.INewsProcessor() {

                @Override
                public void onNews(NewsMessage.NewsReplyMessage message) {
                    if (S.extLogEnabled()) {
                        S.log("unsubscribeNews OK");
                    }

                }

                @Override
                public void fail(String reason) {
                    S.err("unsubscribeNews fail: " + reason);
                }

                @Override
                public String serverId() {
                    return m_serverId;
                }
            });
            Control.instance().sendMessage(NewsMessage.createPortfolioUnsubscribe(), command);
        }
        // Local teardown happens whatever the server id is: the listener is dropped, stored
        // records are cleared and a pending fresh-marking timer is stopped.
        listener(null);
        if (m_orders != null) {
            m_orders.clear();
        }
        destroyTimer();
        S.log("News storage unsubscribed. ServerId:" + m_serverId);
    }

    @Override
    protected void processNoSnapShot(ArrayList orders, ArrayList updateIds) {
        for (int i = 0; i < orders.size(); i++) {
            removeOrUpdate(updateIds, (BaseMessage) orders.get(i), false);
        }
    }

    @Override
    protected void processSnapshot(ArrayList orders, int len, ArrayList ids) {
        // A new snapshot resets the quiet period, so records in the snapshot are never flagged
        // fresh.
        super.processSnapshot(orders, len, ids);
        startFreshRowCheckDelayer();
    }

    @Override
    protected void checkHaltedIfNeeded(Object orderId) {
        // do nothing
    }

    // News Processor
    @Override
    public void onNews(NewsMessage.NewsReplyMessage message) {
        // Saved before the records are applied, so hasMoreNews reflects this reply when listeners
        // hear of the update.
        m_hasMoreNews = message.hasMoreNews();
        if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll("requestNews OK: ", message));
        }
        ArrayList newsList = message.orders();
        int len = newsList.size();
        if (S.extLogEnabled()) {
            S.log(StringUtils.concatAll("Received ", Integer.toString(len), " news records"));
        }
        updateOrders(message);
    }

    @Override
    public void fail(String reason) {
        S.err("requestNews fail: " + reason);
        IOrdersListener listener = listener();
        if (listener != null)
            listener.requestFailed(reason);
    }

    /**
     * Turns marking off, cancels any earlier timer and schedules the task again. Repeated calls
     * keep pushing the switch-on 15 seconds past the latest call instead of stacking timers.
     */
    private void startFreshRowCheckDelayer() {
        m_markAsFresh = false;
        destroyTimer();
        m_freshRowTimer =
                Timer.runLater(FRESH_ROWS_MARK_STARTER, FRESH_ROWS_MARK_DELAY,
                        m_freshRowsMarkTask);
    }

    private void destroyTimer() {
        Timer t = m_freshRowTimer;
        if (t != null) {
            t.stopTimer();
            m_freshRowTimer = null;
        }
    }

    @Override
    protected BaseDataRecord createDataRecord(BaseMessage order) {
        NewsDataRecord newsDataRecord = new NewsDataRecord(order);
        // A record is flagged only while marking is on and its news id is not already in m_orders.
        // For example, 20 seconds after a snapshot a reply with an unseen id gets fresh(true),
        // while an update to a stored id does not.
        if (m_markAsFresh) {
            Object orderId = messageKey(order);
            BaseDataRecord oldRec = (BaseDataRecord) m_orders.get(orderId);
            if (oldRec == null) {
                newsDataRecord.fresh(true);
            }
        }
        return newsDataRecord;
    }

    @Override
    public Object messageKey(BaseMessage message) {
        // The news id tag is the key under which records sit in m_orders, the same key
        // createDataRecord looks up.
        return FixTags.NEWS_ID.get(message);
    }
}
