/*
 * Builds portfolio request messages. The factory picks type "x" for FX portfolios and "o"
 * otherwise, appends the account and a fixed data-flags tag as extra body, and stamps a request
 * id. Replies that echo that id are later treated as full snapshots.
 */
package portfolio;

import messages.BaseMessage;
import messages.tags.FixTags;

public class PortfolioMessage extends BaseMessage {
    /**
     * Private, so instances come only from createPortfolioMessage.
     */
    private PortfolioMessage (String type) {
        super(type);
    }

    public static final String TYPE = "o";
    public static final String TYPEFX = "x";

    public static PortfolioMessage createPortfolioMessage (String account, boolean fxPortfolio) {
        final PortfolioRequest portfolioRequest = new PortfolioRequest(account);

        // The anonymous subclass overrides addExtra so that the account and flags are written
        // whenever the base message serialises its body.
        PortfolioMessage ret = new PortfolioMessage(fxPortfolio ? TYPEFX : TYPE) {
            protected void addExtra (StringBuffer buf) {
                portfolioRequest.saveToStream(buf);
            }
        };
        ret.addRequestId();
        return ret;
    }

    public static class PortfolioRequest {
        private final String m_account;

        public PortfolioRequest (String account) {
            m_account = account;
        }

        public void saveToStream (StringBuffer fixStream) {
            FixTags.ACCOUNT.mkTag(m_account).toStream(fixStream);
            // Every request carries the same constant flags value, whatever the account or
            // portfolio type.
            FixTags.DATA_FLAGS.toStream(fixStream, new Long (0x0001000000000000L));
        }
    }
}
