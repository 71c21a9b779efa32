/*
 * Helpers for the news-detail HTML. They find plain-text links, add previous and next
 * chained-story links, and add a Related Tickers section. The injected links use the callback URLs
 * below, which the hosting view is expected to intercept. The caller supplies titles, label and
 * tickers through INewsInjectedUrlCallBackInterface.
 */
package news;

import java.util.Enumeration;

import utils.ArrayList;
import utils.S;

public class NewsUtilities {
    private static final String BROWSER_TAG_PATTERN = "TWS:BROWSER";
    public static final String METHOD_PARAMS_SEPARATOR = "|";
    /**
     * Each callback URL is this prefix plus a handler name. The ticker link also appends
     * parameters separated by METHOD_PARAMS_SEPARATOR.
     */
    private static final String NEWS_DETAILS_JAVA_SCRIPT_CALL_BACK =
            "mobileNewsDetailsURLCallBack#";
    public static final String URL_MAIL_TO = "mailto:";
    public final static String URL_NEXT = NEWS_DETAILS_JAVA_SCRIPT_CALL_BACK +
            "onNextClicked";
    public final static String URL_PREV = NEWS_DETAILS_JAVA_SCRIPT_CALL_BACK +
            "onPreviousClicked";
    public final static String URL_ROOT = NEWS_DETAILS_JAVA_SCRIPT_CALL_BACK +
            "onNewsContent";
    public final static String URL_TICKER = NEWS_DETAILS_JAVA_SCRIPT_CALL_BACK +
            "onTickerClicked";

    private static final String HYPERLINK_STARTS[] =
            new String[] { "http://", "https://", "www." };

    public static boolean isTwsOpenInBrowser(String newsContent) {
        return !S.isNull(newsContent)
                && newsContent.indexOf(BROWSER_TAG_PATTERN) >= 0;
    }

    public static String findFirstHyperlinkAtIndex(String text, int index) {
        String result = null;
        int sindex = -1;
        // earliest position of any known hyperlink start
        for (int i = 0; i < HYPERLINK_STARTS.length; i++) {
            String start = HYPERLINK_STARTS[i];
            int hyperindex = text.indexOf(start, index);
            if (hyperindex != -1) {
                if (sindex == -1)
                    sindex = hyperindex;
                else
                    sindex = Math.min(sindex, hyperindex);
            }
        }
        if (sindex != -1) {
            int eindex = -1;
            for (int nextIndex = sindex; nextIndex < text.length(); nextIndex++) {
                if (isHyperlinkStopper(text.charAt(nextIndex))) {
                    eindex = nextIndex;
                    break;
                }
            }
            if (eindex == -1)
                eindex = text.length();
            while (eindex >= sindex
                    && isHyperlinkExcludeCharacter(text.charAt(eindex - 1)))
                --eindex;
            if (eindex > sindex) {
                result = text.substring(sindex, eindex);
            }
        }
        return result;
    }

    private static boolean isHyperlinkStopper(char c) {
        // Any character at or below a space, so spaces, tabs, line breaks and other control
        // characters end a link.
        return ((c <= 32) || (c == '>'));
    }

    private static boolean isHyperlinkExcludeCharacter(char c) {
        return isHyperlinkStopper(c) || c == '.' || c == ';' || c == ',' || c == ')'
                || c == '(';
    }

    /**
     * Content is returned unchanged when both chained titles are empty. Otherwise the row goes
     * just before "</body>", or "</html>" if there is no body end, or at the very end of the
     * content.
     */
    public static String injectNextPrevButtons(String origContent,
            INewsInjectedUrlCallBackInterface jsCallBack) {
        final String next = jsCallBack.nextChainedNewsLinkTitle();
        final String prev = jsCallBack.previousChainedNewsLinkTitle();
        if (!S.isNull(next) || !S.isNull(prev)) {
            String content = origContent;
            int bodyEnd = content.indexOf("</body>");
            if (bodyEnd < 0) {
                bodyEnd = content.indexOf("</html>");
            }
            if (bodyEnd < 0) {
                bodyEnd = content.length();
            }
            StringBuffer sb = new StringBuffer(content);
            if (bodyEnd >= 0) {
                sb = new StringBuffer(content.substring(0, bodyEnd));
                sb.append("<br>");
                sb.append("<b>" + jsCallBack.label() + "</b>&nbsp;");
                if (S.isNotNull(prev)) {
                    sb.append("<a href=\"" + NewsUtilities.URL_PREV + "\"><b>");
                    sb.append(escapeHtml(prev) + "</b></a>");
                }
                if (S.isNotNull(next)) {
                    // The non-breaking spaces go in only when both links are present, so a single
                    // link has no leading gap.
                    if (S.isNotNull(prev)) {
                        sb.append("&nbsp;&nbsp;");
                    }
                    sb.append("<a href=\"" + NewsUtilities.URL_NEXT + "\"><b>");
                    sb.append(escapeHtml(next) + "</b></a>");
                }
                sb.append(content.substring(bodyEnd));
                content = sb.toString();
            }
            origContent = content;
        }
        return origContent;
    }

    public static String injectTickerLinks(String origContent,
            INewsInjectedUrlCallBackInterface jsCallBack) {
        return injectTickerLinks(origContent, jsCallBack, "");
    }

    /**
     * The style block always goes first. "<html>" and "<body>" are added only when the content
     * lacks them, so complete pages are not wrapped twice.
     */
    public static String injectTickerLinks(String origContent,
            INewsInjectedUrlCallBackInterface jsCallBack, final String customStyle) {
        StringBuffer sb = new StringBuffer();

        // style
        if (origContent.indexOf("<html>") == -1) {
            sb.append("<html>");
        }
        sb.append("<style type=\"text/css\"> body { font-family: serif; } ")
                .append(customStyle).append(" </style>");
        // body
        if (origContent.indexOf("<body>") == -1) {
            sb.append("<body>");
        }

        // content
        sb.append(origContent);

        // related tickers
        sb.append("<br><br><b>").append("Related Tickers:").append("</b><br> ");
        final ArrayList tickers = jsCallBack.tickers();
        int addedTickers = 0;
        if (tickers != null && tickers.size() > 0) {
            Enumeration iterator = tickers.elements();
            while (iterator.hasMoreElements()) {
                Object o = iterator.nextElement();
                // Items that are not NewsTickerData and tickers on the NEWS exchange get no link.
                // For conId 123 on SMART the href is the ticker callback followed by
                // "|123|SMART|".
                if (o instanceof NewsTickerData) {
                    final NewsTickerData ticker = (NewsTickerData) o;
                    if (!ticker.isNewsExchange()) {
                        sb.append("<b>");
                        sb.append("<a href=\"").append(URL_TICKER).append(
                                METHOD_PARAMS_SEPARATOR);
                        sb.append(escapeHtml(ticker.conId())).append(METHOD_PARAMS_SEPARATOR);
                        sb.append(escapeHtml(S.notNull(ticker.exchange()))).append(
                                METHOD_PARAMS_SEPARATOR);
                        sb.append("\">");
                        sb.append(escapeHtml(ticker.stringForDisplay()) + "</a>");
                        sb.append("<br><br>");
                        sb.append("<b>");
                        ++addedTickers;
                    }
                }
            }
        }
        // If no ticker produced a link, including a null or empty list, the heading is followed by
        // "None".
        if (addedTickers == 0) {
            sb.append("None");
        }

        return sb.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, so "A&B" becomes "A&amp;B". A null
     * input returns null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    // -------------------------------------------------------------------------------------------------
    // JS CallBack interface.
    public interface INewsInjectedUrlCallBackInterface {

        ArrayList tickers();

        String label();

        String previousChainedNewsLinkTitle();

        String nextChainedNewsLinkTitle();

        String relatedTickersTitle();
    }
}
