/*
 * Builds outgoing portfolio request messages whose message type code comes from a ZalbeVioType.
 * Each static factory creates an anonymous subclass whose addExtra writes the tags for that
 * request, then adds a SUBMSG_TYPE tag with one sub-type letter and a request id, in that order.
 * The subscribe request bundles its many arguments into a ZalbeVioRequest captured by the
 * subclass. The constructor is private, so these factories are the only way to create a message.
 */
package zalbevio;

import messages.BaseMessage;
import messages.tags.FixTags;

public class ZalbeVioMessage extends BaseMessage {

    /**
     * These letters go into the SUBMSG_TYPE tag, which ZalbeVioReplyMessage reads back as
     * subType(). No factory here sends ADD, DELETE or PRELOAD.
     */
    public static final char SUB_TYPE_SUBSCRIBE = 'S';
    public static final char SUB_TYPE_MOVE = 'M';
    public static final char SUB_TYPE_ADD = 'A';
    public static final char SUB_TYPE_DELETE = 'D';
    public static final char SUB_TYPE_CONTRACT_DATA = 'C';
    public static final char SUB_TYPE_PRELOAD = 'P';
    public static final char SUB_TYPE_FULL_SYNC = 'F';
    public static final char SUB_TYPE_CONTRACT_SEARCH = 'J';
    public static final char SUB_TYPE_CHANGE_SORTING = 'T';

    private ZalbeVioMessage( ZalbeVioType portfolioType) {
        super( portfolioType.code() );
    }

    public static ZalbeVioMessage createRequestPortfolioMessage(ZalbeVioType portfolioType,
                                                                  String acct, long dataFlags, int viewportHeight, int viewportPosition,
                                                                  String conidExch, ZalbeVioSorting sortingType, boolean reverseSorting,
                                                                  Integer preloadingSize, Integer preloadingInterval )
    {
        // The request is built at once, so defaults are fixed here: a null sorting becomes
        // SYMBOL's code, and a null preloading size or interval becomes -1.
        final ZalbeVioRequest req = new ZalbeVioRequest( acct, dataFlags, viewportHeight, viewportPosition,
                conidExch, sortingType, reverseSorting, preloadingSize, preloadingInterval );

        // The anonymous subclass writes the subscribe fields through addExtra rather than as tags
        // added with add; req is captured from the enclosing method.
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            protected void addExtra( StringBuffer buf) {
                req.saveToStream( buf );
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_SUBSCRIBE));
        ret.addRequestId();
        return ret;
    }

    public static ZalbeVioMessage createViewportMoveRequest(ZalbeVioType portfolioType,
                                                              final int viewportPosition )
    {
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            protected void addExtra( StringBuffer buf) {
                // viewportPosition is declared final in the signature so that the anonymous class
                // can capture it. The same holds for the parameters of the other factories.
                FixTags.VIEWPORT_START.toStream( buf, viewportPosition );
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_MOVE));
        ret.addRequestId();
        return ret;
    }

    public static ZalbeVioMessage createSymbolSearchRequest(ZalbeVioType portfolioType,
                                                              final int viewportPosition, final String symbol )
    {
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            public void addExtra( StringBuffer buf) {
                FixTags.VIEWPORT_START.toStream( buf, viewportPosition );
                FixTags.SYMBOL.toStream( buf, symbol );
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_CONTRACT_SEARCH));
        ret.addRequestId();
        return ret;
    }

    public static ZalbeVioMessage createContractDetailsRequest(ZalbeVioType portfolioType,
                                                                 final String[] conids )
    {
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            public void addExtra( StringBuffer buf) {
                // Writes one CONIDEX tag per array entry, in array order; an empty array adds no
                // CONIDEX tags.
                for (int i = 0; i < conids.length; i++) {
                    FixTags.CONIDEX.toStream( buf, conids[ i ]);
                }
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_CONTRACT_DATA));
        ret.addRequestId();
        return ret;
    }

    public static ZalbeVioMessage createFullSyncRequest(ZalbeVioType portfolioType,
                                                          final int viewportPosition, final ZalbeVioSorting sortingType, final boolean reverseSorting )
    {
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            public void addExtra( StringBuffer buf) {
                FixTags.VIEWPORT_START.toStream( buf, viewportPosition );
                // sortingCode turns a null sorting into SYMBOL's code, the same default
                // ZalbeVioRequest applies to subscriptions.
                FixTags.LIST_SORTING_TYPE.toStream( buf, ZalbeVioSorting.sortingCode(sortingType) );
                FixTags.LIST_SORTING_REVERSED.toStream( buf, reverseSorting );
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_FULL_SYNC));
        ret.addRequestId();
        return ret;
    }

    public static ZalbeVioMessage createChangeSortingRequest(ZalbeVioType portfolioType,
                                                               final ZalbeVioSorting sortingType, final boolean reverseSorting )
    {
        ZalbeVioMessage  ret = new ZalbeVioMessage (portfolioType) {
            public void addExtra( StringBuffer buf) {
                FixTags.LIST_SORTING_TYPE.toStream( buf, ZalbeVioSorting.sortingCode(sortingType) );
                FixTags.LIST_SORTING_REVERSED.toStream( buf, reverseSorting );
            }
        };
        ret.add(FixTags.SUBMSG_TYPE.mkTag(ZalbeVioMessage.SUB_TYPE_CHANGE_SORTING));
        ret.addRequestId();
        return ret;
    }

    /**
     * Snapshot of the subscribe parameters, taken when the subscribe message is built and written
     * by saveToStream.
     */
    private static class ZalbeVioRequest {
        private final String m_account;
        private final long m_dataFlags;
        private final int m_viewportHeight;
        private final int m_viewportPosition;
        private final String m_conidExch;
        /**
         * Stores the sorting code character, not the ZalbeVioSorting object.
         */
        private final char m_sotringType;
        private final boolean m_reverseSorting;
        private final int m_preloadingSize;
        private final int m_preloadingInterval;

        private ZalbeVioRequest(String account, long dataFlags, int viewportHeight, int viewportPosition,
                                  String conidExch, ZalbeVioSorting sortingType, boolean reverseSorting, Integer preloadingSize,
                                  Integer preloadingInterval) {
            m_account = account;
            m_dataFlags = dataFlags;
            m_viewportHeight = viewportHeight;
            m_viewportPosition = viewportPosition;
            m_conidExch = conidExch;
            m_sotringType = sortingType != null ? sortingType.code() : ZalbeVioSorting.SYMBOL.code();
            m_reverseSorting = reverseSorting;
            // -1 stands for a preloading value that was not given; saveToStream checks for it.
            m_preloadingSize = preloadingSize == null ? -1 : preloadingSize.intValue();
            m_preloadingInterval = preloadingInterval != null ? preloadingInterval.intValue() : -1;
        }

        public void saveToStream(StringBuffer fixStream) {
            FixTags.ACCOUNT.mkTag(m_account).toStream(fixStream);
            // The flags are boxed as a Long before they are written.
            FixTags.DATA_FLAGS.toStream(fixStream, new Long( m_dataFlags ));
            // The height is written only when it is positive, so 0 or a negative height leaves the
            // tag out. The viewport start is always written, even when it is 0.
            if (m_viewportHeight > 0) {
                FixTags.VIEWPORT_HEIGHT.toStream(fixStream, m_viewportHeight);
            }
            FixTags.VIEWPORT_START.toStream(fixStream, m_viewportPosition);

            // The CONIDEX, sorting code and reversal flag are written for every subscription,
            // whatever their values.
            FixTags.CONIDEX.toStream(fixStream, m_conidExch);
            FixTags.LIST_SORTING_TYPE.toStream(fixStream, m_sotringType);
            FixTags.LIST_SORTING_REVERSED.toStream(fixStream, m_reverseSorting);
            // The preloading tags are sent as a pair or not at all. A size of 50 with a null
            // interval gives an interval of -1, so neither tag is written.
            if (m_preloadingSize >= 0 && m_preloadingInterval >= 0) {
                FixTags.PRELOADING_SIZE.toStream(fixStream, m_preloadingSize);
                FixTags.PRELOADING_INTERVAL.toStream(fixStream, m_preloadingInterval);
            }
        }
    }
}
