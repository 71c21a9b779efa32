/*
 * Tracks one probability-lab subscription: the chosen underlying symbol and expiry, the chart
 * built up from replies, and cached header rows for the two strategy tables. The public subscribe
 * and request methods update state under m_lock and send request messages through Control, with
 * m_command as the handler. Replies come back through onPdfMessage or fail, and processResponse
 * routes them by message type. Replies whose symbol or expiry do not match the current
 * subscription are dropped. Each accepted reply becomes a typed object passed to the listener. A
 * contract must be subscribed before market or custom chart requests, which otherwise report a
 * logical error.
 */
package pdf;

import control.Control;

import java.util.List;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class PdfManager {
    /**
     * Guards the symbol, the expiry, the current chart and the header rows. The outgoing message
     * sends and the chart, contract-change and error listener callbacks are made after the lock is
     * released.
     */
    private final Object m_lock = new Object();
    private final PdfCommand m_command = new PdfCommand(this);
    /**
     * Chart accumulated by merging successive chart replies. It is null after a reset until the
     * next chart reply arrives.
     */
    private PdfChartReply m_currentChart;
    private String m_symbol;
    private String m_expiry;
    /**
     * Volatile so a listener set on one thread is seen by the reply thread. Each callback copies
     * it into a local first, so the null check and the call use the same reference.
     */
    private volatile IPdfManagerListener m_listener;
    private PdfRow m_strategiesHeaderRow;
    private PdfRow m_strategyDetailsHeaderRow;
    public static final String IB_BRANELIA = "IB Probability Lab";
    public static final String PDF_HELP_LINK = "https://www.interactivebrokers.com/en/index.php?f=5910";

    private static Control control() {
        return Control.instance();
    }

    public void listener(IPdfManagerListener lst) {
        m_listener = lst;
    }

    /**
     * Subscribes to the empty string, which resets state and sends a contract change for "". The
     * symbol is left as "" rather than null.
     */
    public void unsubcribe() {
        subscribeUnderlyingContract("");
    }

    /**
     * Reset runs before the new symbol is stored, so the old expiry and chart are dropped. The
     * cached header rows are kept.
     */
    public void subscribeUnderlyingContract(String userUnderlying) {
        synchronized(m_lock) {
            reset(false);
            m_symbol = userUnderlying;
        }
        control().sendMessage(PdfContractChangeMessage.createPdfContractChangeMessage(userUnderlying), m_command);
    }

    /**
     * The expiry is stored first so that checkKeysMismatch accepts replies for it. The chart is
     * cleared, so the next reply starts it afresh instead of merging into old data.
     */
    public void subscribeMarketPdf(String expiry, boolean reconnect) {
        String symbol;
        synchronized(m_lock) {
            m_expiry = expiry;
            symbol = m_symbol;
            if (m_currentChart != null) {
                m_currentChart.resetChartAndCustomData();
            }
        }
        if (symbol == null) {
            notifyLogicalError("Unable to request market pdf due to missing underlying");
            return;
        }
        control().sendMessage(
                PdfMarketPdfRequestMessage.createPdfMarketPdfRequestMessage(symbol, expiry, reconnect), m_command);
    }

    /**
     * The chart is cleared only when the modification asks for a reset; otherwise the next reply
     * is merged into the existing chart. The request is refused when there is no symbol or when
     * S.isNull rejects the modification data.
     */
    public void subscribeCustomPdf(PdfChartUserChanges modification) {
        String symbol;
        synchronized(m_lock) {
            symbol = m_symbol;
            if (modification.isReset() && m_currentChart != null) {
                m_currentChart.resetChartAndCustomData();
            }
        }
        if (symbol == null || S.isNull(modification.data())) {
            notifyLogicalError("Unable to request market pdf due to missing underlying");
            return;
        }
        control().sendMessage(PdfCustomPdfRequestMessage.createPdfCustomPdfRequestMessage(modification.data()), m_command);
    }

    /**
     * Sends the request at once, with no check on the current symbol.
     */
    public void subscribeStrategies(boolean deltaNeutral, int numberOfLegs, PdfProbabilityBasis probabilityBasis,
            boolean useUnderlyingLeg, PdfPerformanceScannerType scannerType) {
        PdfStrategiesRequestMessage request = PdfStrategiesRequestMessage.createPdfStrategiesRequestMessage(
                deltaNeutral, numberOfLegs, probabilityBasis, useUnderlyingLeg, scannerType);
        control().sendMessage(request, m_command);
    }

    public void requestPerformance(List<String> strategiesId, PdfPerformanceScannerType priceScannerType, String date) {
        PdfPerformanceRequestMessage request = PdfPerformanceRequestMessage.createPdfPerformanceDetailsRequest(
                strategiesId, priceScannerType, date);
        control().sendMessage(request, m_command);
    }

    public void subscribeStrategyDetails(String strategiesId) {
        PdfStrategyDetailsRequestMessage request = PdfStrategyDetailsRequestMessage
                .createPdfStrategyDetailsRequest(strategiesId);
        control().sendMessage(request, m_command);
    }

    /**
     * Subscription changes pass false, so later strategy replies keep reusing the cached header
     * rows. Only cleanUp passes true and also drops them.
     */
    private void reset(boolean cleanup) {
        synchronized(m_lock) {
            m_symbol = null;
            m_expiry = null;
            m_currentChart = null;
            if (cleanup) {
                m_strategiesHeaderRow = null;
                m_strategyDetailsHeaderRow = null;
            }
        }

    }

    public void cleanUp() {
        reset(true);
    }

    void onPdfMessage(MessageProxy message) {
        // tag 35 holds the message type
        processResponse(message, message.tagValue(35), null);
    }

    /**
     * Failure path: the caller supplies the type and a non-null error text. With error text
     * present, checkKeysMismatch reports no mismatch, and the handlers report the rejection to the
     * listener.
     */
    void fail(String message, String type, MessageProxy msg) {
        processResponse(msg, type, message);
    }

    /**
     * Covers every type that processResponse routes, so a caller can tell whether a message
     * belongs here.
     */
    public static boolean isProblabMessage(String type) {
        return isContractChange(type) || isMarketPdf(type)
                || isCustomPdf(type) || isStrategiesRequest(type)
                || isPerformanceDetailsRequest(type) || isMarketUpdate(type)
                || isStrategyDetails(type);
    }

    /**
     * The mismatch filter runs first. Contract-change and chart replies handle their own error
     * text. Every other type is parsed only when checkRejectError finds no error text. Types not
     * listed here fall through and are ignored.
     */
    private void processResponse(MessageProxy message, String type, String errorText) {
        boolean processed = checkKeysMismatch(message, errorText, type);
        if (processed) {
            return;
        }
        if (isContractChange(type)) {
            processContractChange(message, type, errorText);
        } else if (isMarketPdf(type)
                || isCustomPdf(type)) {
            processPdfChart(message, type, errorText);
        } else if (!checkRejectError(message, type, errorText)) {
            if (isStrategiesRequest(type)) {
                processStrategies(message);
            } else if (isPerformanceDetailsRequest(type)) {
                processPerformance(message);
            } else if (isMarketUpdate(type)) {
                processMarketUpdate(message);
            } else if(isStrategyDetails(type)) {
                processStrategyDetails(message);
            }
        }
    }

    private static boolean isContractChange(String type) {
        return S.equals("PU", type);
    }

    /**
     * These checks call equals on the constant or go through S.equals. Note that performance
     * replies and requests share the type "PP".
     */
    private static boolean isMarketPdf(String type) {
        return PdfMarketPdfRequestMessage.TYPE.equals(type);
    }

    private static boolean isCustomPdf(String type) {
        return S.equals(PdfCustomPdfRequestMessage.TYPE, type);
    }

    private static boolean isStrategiesRequest(String type) {
        return S.equals(PdfStrategiesRequestMessage.TYPE, type);
    }

    private static boolean isPerformanceDetailsRequest(String type) {
        return PdfPerformanceRequestMessage.TYPE.equals(type);
    }

    private static boolean isMarketUpdate(String type) {
        return S.equals(PdfMktUpdate.TYPE, type);
    }
    private static boolean isStrategyDetails(String type) {
        return S.equals(PdfStrategyDetailsRequestMessage.TYPE, type);
    }
    /**
     * Returns true when the reply must be ignored. The check applies only when S.isNotNull rejects
     * the error text, so reported errors always get through. The symbol matches, ignoring case,
     * either the reply's symbol or the user-entered symbol tag. Except for market updates, the
     * expiry must also match. Example: subscribed to "IBM" with expiry "Jun 20 '14", a reply for
     * "ibm" and "Jun 20 '14" passes, but one for "May 16 '14" is dropped.
     */
    private boolean checkKeysMismatch(MessageProxy message, String errorText, String type) {
        boolean ret = false;
        if (!S.isNotNull(errorText)) {
            PdfBaseReply reply = new PdfBaseReply(message.idMap());
            String userSymbol = FixTags.PDF_SYMBOL_ENTERED.fromStream(message.idMap());
            String symbol;
            String exp;
            synchronized(m_lock) {
                symbol = m_symbol;
                exp = m_expiry;
            }
            boolean symbolMissmatch = !(S.equalsIgnoreCase(symbol, reply.symbol()) || S
                                .equalsIgnoreCase(symbol, userSymbol));
            boolean expiryMissmatch = !(isMarketUpdate(type)
                            || S.equalsIgnoreCase(exp,
                            reply.expiry()));
            ret = symbolMissmatch || expiryMissmatch;
            if (ret) {
                S.err("PDF incoming message will be ignored due to symbol/exp missmatch: symbol=" + symbol + " expiry="
                        + exp + " msg:" + reply.symbol() + " " + userSymbol);
            }
        }
        return ret;
    }

    /**
     * On a reject the symbol is cleared, so later chart requests report a missing underlying. On
     * success the symbol is replaced by the one in the reply, and only then is the listener told.
     */
    private void processContractChange(MessageProxy message, String type, String errorText) {
        if (checkRejectError(message, type, errorText)) {
            synchronized(m_lock) {
                m_symbol = null;
            }
        } else {
            PdfContractChangeReplyMessage reply = new PdfContractChangeReplyMessage(message.idMap());
            synchronized(m_lock) {
                m_symbol = reply.symbol();
            }
            IPdfManagerListener lst = m_listener;
            if (lst != null) {
                lst.onContractChanged(reply);
            }
        }
    }

    /**
     * An error is reported, but processing continues. A reply without the probabilities tag stops
     * here.
     */
    private void processPdfChart(MessageProxy message, String type, String errorText) {
        checkRejectError(message, type, errorText);
        String probs = FixTags.PDF_PROBABILITIES.fromStream(message.idMap());
        if (probs == null) {
            return;
        }
        PdfChartReply reply = new PdfChartReply(message.idMap());
        PdfChartReply copy;
        synchronized(m_lock) {
            // The first chart reply becomes the current chart; later ones are merged into it. The
            // listener receives a new PdfChartReply built from the merged chart while the lock is
            // held.
            boolean notFirst = m_currentChart != null;
            if (notFirst) {
                m_currentChart.merge(reply);
            } else {
                m_currentChart = reply;
            }
            copy = new PdfChartReply(m_currentChart);
        }
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onPdfChart(copy);
        }
    }

    /**
     * The first reply that carries a header row fills the cache, and later replies are built with
     * it. If no header is found, the error is logged and the field stays null, so the next reply
     * tries again.
     */
    private void processStrategies(MessageProxy message) {
        PdfRow header = m_strategiesHeaderRow;
        PdfStrategiesReply reply = new PdfStrategiesReply(message, header);
        if (header == null) {
            synchronized(m_lock) {
                m_strategiesHeaderRow = reply.getHeaderRow();
                if (m_strategiesHeaderRow == null) {
                    S.err("Failed to get PDF header row !!!");
                }
            }
        }
        S.debug("PDF strategy rows received:" + reply);
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onStrategiesUpdate(reply);
        }
    }

    /**
     * Same header caching as processStrategies, kept in its own field for the details table.
     */
    private void processStrategyDetails(MessageProxy message) {
        PdfRow header = m_strategyDetailsHeaderRow;
        PdfStrategyDetailsReply reply = new PdfStrategyDetailsReply(message, header);
        if (header == null) {
            synchronized(m_lock) {
                m_strategyDetailsHeaderRow = reply.getHeaderRow();
                if (m_strategyDetailsHeaderRow == null) {
                    S.err("Failed to get PDF header row !!!");
                }
            }
        }
        S.debug("PDF strategy details rows received:" + reply);
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onStrategyDetails(reply);
        }
    }
    private void processPerformance(MessageProxy message) {
        PdfPerformanceReply reply = new PdfPerformanceReply(message.idMap());
        notifyPerformanceUpdate(reply);
    }

    private void notifyPerformanceUpdate(PdfPerformanceReply reply) {
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onPerformanceUpdate(reply);
        }
    }

    private void processMarketUpdate(MessageProxy message) {
        PdfMktUpdate update = new PdfMktUpdate(message.idMap());
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onMktUpdate(update);
        }
    }

    /**
     * Returns true, after notifying the listener, when S.isNotNull accepts the error text.
     */
    private boolean checkRejectError(MessageProxy message, String type, String errorText) {
        boolean ret = S.isNotNull(errorText);
        if (ret) {
            notifyRejectError(message, type, errorText);
        }
        return ret;
    }

    /**
     * Logical errors carry no type, code -1, true as the fourth argument and no message. Reject
     * errors pass false there.
     */
    private void notifyLogicalError(String errorText) {
        S.err(errorText);
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onError(null, errorText, -1, true, null);
        }
    }

    /**
     * The error code is read from the message's tag only when a message is present; otherwise it
     * is null.
     */
    private void notifyRejectError(MessageProxy message, String type, String errorText) {
        S.err(errorText);
        IPdfManagerListener lst = m_listener;
        if (lst != null) {
            lst.onError(type, errorText, (message == null ? null : FixTags.ERROR_CODE.intFromStream(message.idMap())),
                    false, message);
        }
    }
}
