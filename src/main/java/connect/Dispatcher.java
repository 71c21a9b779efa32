/*
 * Runs a thread that takes raw bytes handed over through a shared Data buffer, cuts them into
 * FIX-style frames and routes each decoded message to a registered command or processor. The run
 * loop waits on the shared buffer's monitor, moves its bytes into a private buffer and parses
 * every complete frame, leaving a partial one for the next read. Frames carry a type field ("8=")
 * and a body length ("9="); compressed frames are inflated and parsed the same way, and plain FIX
 * frames go to processMessage. Unsolicited messages are routed by message type and sub-type, and
 * replies by a request-id-to-command map filled by addCommand. One timer can fail a pending
 * request on timeout, and transferCommands moves all registrations to a replacement dispatcher.
 */
package connect;

import alerts.AlertDetails;
import alerts.AlertsCommand;

import alrafen.AlraFenCommand;

import build.BuildId;

import command.BaseOkFailCommand;
import command.ICommand;
import command.IContinuousCommand;
import command.INotTrackableCommand;
import command.ISingleTypeCommand;

import contract.ContractRollReply;
import contract.PromptMessage;

import control.Control;

import dumper.FinalazableThread;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import login.ILoginProcessor;
import login.ReadOnlyAccessKeyCommand;

import messages.AbstractMapIntToString;
import messages.FixPair;
import messages.MapIntToString;
import messages.MessageProxy;
import messages.tags.FixTags;

import mktdata.FutureRollMgr;
import mktdata.IRolloverProcessor;
import mktdata.MarketDataCommand;

import news.NewsCommand;

import notify.NotifyProcessor;

import orders.OrderStatusCommand;
import orders.OrdersCommand;

import pdf.PdfCommand;

import portfolio.PortfolioCommand;

import trades.TradesCommand;

import zalbevio.ZalbeVioCommand;
import zalbevio.ZalbeVioType;

import utils.KsmaCrypt;
import utils.Log;
import utils.S;
import utils.StringTokenizer;
import utils.StringUtils;
import utils.Timer;

public class Dispatcher extends FinalazableThread {
  /**
   * trailer: "10" + "=" + ddd + 0x01.
   */
  private static final int TRAILER_LEN = 2 + 1 + 3 + 1;

  /**
   * Held around every processMessage call, so handlers invoked from processFixMsg run one at a
   * time under this monitor.
   */
  private final Object m_lock = new Object();
  /**
   * Read and written only while holding m_data's monitor; the run loop checks it only when no data
   * is pending, so bytes already handed over are still dispatched before the thread ends.
   */
  private boolean m_flushAndDie;

  /**
   * Buffer shared with the producer that fills it; the thread waits on its monitor and empties it
   * after copying.
   */
  private final Data m_data;

  private ILoginProcessor m_loginProcessor;
  private PortfolioCommand m_portfolioCommand;
  private ZalbeVioCommand m_zalbeVioCommand;
  private MarketDataCommand m_marketDataCommand;
  private MarketDataCommand m_scannerDataCommand;
  private OrderStatusCommand m_orderStatusCommand;
  private OrdersCommand m_ordersCommand;
  private TradesCommand m_tradesCommand;
  private NotifyProcessor m_notifyProcessor;
  private IRolloverProcessor m_rolloverProcessor;
  private ReadOnlyAccessKeyCommand m_readOnlyAccessKeyCommand;
  private NewsCommand m_newsCommand;
  private NewsCommand m_contractNewsCommand;
  private PdfCommand m_pdfCommand;

  private int m_maxProcessTime;
  private long m_totalProcessTime;
  private int m_totalMsgProcessed;
  private AlertsCommand m_alertsCommand;
  private AlertDetails m_alertDetailsCommand;
  private AlraFenCommand m_alraFenCommand;

  /**
   * Private accumulation buffer: a frame split across reads stays here until the rest arrives, and
   * parsing runs on it without holding m_data's lock.
   */
  private final Data m_readedData = new Data();
  /**
   * Maps a request id to the command that waits for its replies; one-shot commands are removed on
   * their first reply, continuous ones stay.
   */
  private final Hashtable m_requestToCommandMap = new Hashtable();
  /**
   * Maps a single-type command's typeId to the request id most recently registered for it, so a
   * newer command of that type replaces the older one.
   */
  private final Hashtable m_singleTypeCmdToRequestMap = new Hashtable();

  /**
   * Log chunk size: a 9000-character message is written as parts 0-4000, 4000-8000 and 8000-9000.
   */
  private static final int MAX_SINGLE_LOG_MESSAGE_LEN = 4000;

  private boolean m_dbgBrokeNextCompressedBytes;
  private boolean m_dbgBrokeNextMsgHeader;

  private static final boolean LOG_DISPATCHING = true;

  private HeartbeatForTimeDiffProcessor m_timeDiffHeartbeatProcessor = new HeartbeatForTimeDiffProcessor();

  private FixMessageTimerRunner m_timerRunner = new FixMessageTimerRunner();

  private long m_lastCommandsMapStatTimestamp;

  /**
   * Five minutes in milliseconds (300000); processMessage logs the command-map statistics at most
   * once per this interval.
   */
  private static final int COMMANDS_STAT_DELAY = 1000 * 60 * 5;

  public Dispatcher(String name, Data data) {
    super(name);
    // Starting the stamp at construction delays the first periodic statistics log by a full
    // interval.
    m_lastCommandsMapStatTimestamp = System.currentTimeMillis();
    m_data = data;
  }

  public int totalMsgProcessed() {
    return m_totalMsgProcessed;
  }

  public long maxProcessTime() {
    return m_maxProcessTime;
  }

  /**
   * Integer mean of per-message times, e.g. a total of 500 ms over 4 messages gives 125; with
   * nothing processed it returns 0 instead of dividing by zero.
   */
  public int averageProcessTime() {
    return m_totalMsgProcessed == 0 ? 0
        : (int) (((double) m_totalProcessTime) / ((double) m_totalMsgProcessed));
  }

  public void loginProcessor(ILoginProcessor lp) {
    Dispatcher.this.m_loginProcessor = lp;
  }

  public void notifyProcessor(NotifyProcessor np) {
    m_notifyProcessor = np;
  }

  public void rolloverProcessor(IRolloverProcessor rp) {
    m_rolloverProcessor = rp;
  }

  public void readOnlyAccessKeyCommand(ReadOnlyAccessKeyCommand roCommand) {
    m_readOnlyAccessKeyCommand = roCommand;
  }


  /**
   * One-shot debug switch: processCompressedMsg overwrites every tenth byte of the next compressed
   * frame and then clears the flag.
   */
  public void dbgBrokeNextCompressedBytes(boolean v) {
    m_dbgBrokeNextCompressedBytes = v;
  }

  /**
   * One-shot debug switch: processMsg replaces the first byte of the next header with '@', so the
   * "8=" check fails for that frame.
   */
  public void dbgBrokeNextMsgHeader(boolean v) {
    m_dbgBrokeNextMsgHeader = v;
  }


  public void scannerDataCommand(MarketDataCommand v) {
    m_scannerDataCommand = v;
  }

  public void cleanup() {
    // Stops only the request timeout timer; the dispatching thread itself is ended through
    // flushAndDie or interruption.
    m_timerRunner.stopTimer();
  }


  public void flushAndDie() {
    // The flag is set under the same monitor the run loop waits on, so notifyAll wakes a waiting
    // loop, which then sees the flag on its next empty check.
    synchronized (m_data) {
      m_flushAndDie = true;
      // wake if waiting
      m_data.notifyAll();
    }
  }

  public void startDispatching() {
    if (S.extLogEnabled()) log(StringUtils.concatAll("Start ", getName()));
    start();
  }

  @Override
  public void runGuardedInt() {
    log("Dispatcher.started");
    // The loop repeats while the thread is alive and active() holds; active() is re-read only
    // after each chunk has been processed.
    boolean active = active();
    // main listening cycle
    loop:
    while (isAlive() && active) {
      int dataSize;
      // wait for some data
      synchronized (m_data) {
        // The wait repeats while the buffer stays empty, so a wakeup without data either waits
        // again or ends the loop on flush or interruption.
        while (m_data.lenght() == 0) {
          if (Control.logAll()) debug("Dispatcher: no data - WAITing...");
          if (m_flushAndDie) {
            if (S.extLogEnabled()) log("Dispatcher.flushAndDie");
            break loop;
          }
          // waitUnlessInterrupted() returns false when the wait was interrupted
          boolean notified = m_data.waitUnlessInterrupted();
          if (!notified) {
            if (S.extLogEnabled()) log("Dispatcher.interrupted");
            break loop;
          }
        }
        dataSize = m_data.lenght();
        if (Control.logAll()) debug(StringUtils.concatAll(
            "Dispatcher.got data: ", Integer.toString(dataSize), " bytes"));
        // Bytes are appended after any partial frame left in m_readedData, and m_data is cleared
        // while still locked, so the producer never sees half-copied state.
        m_readedData.putBytes(m_data.data(), dataSize);
        m_data.clear();
      }
      // here we have some data in m_readedData
      // extract and process messages from data until the complete message
      long startProcessingTime = System.currentTimeMillis();
      // The receive time is recorded once per chunk, before parsing, not once per message.
      Control.instance().lastMsgReceiveTime(startProcessingTime);

      try {
        // Every Throwable from parsing is logged and swallowed, so one bad chunk does not end the
        // thread; the chunk's bytes may still sit in m_readedData for the next round.
        int msgProcessed = processData();
        if (msgProcessed > 1 && S.debugEnabled()) {
          S.debug(StringUtils.concatAll(
              "Dispatcher: ", Integer.toString(msgProcessed), " messages processed in one chunk"));
        }
        long processingTime = System.currentTimeMillis() - startProcessingTime;
        // Chunks taking over one second are reported with their size and message count.
        if (processingTime > 1000) {
          S.warning(StringUtils.concatAll(
              "Dispatching time: ", Long.toString(processingTime),
              "ms, data size: ", Integer.toString(dataSize),
              ", msgProcessed: ", Integer.toString(msgProcessed)));
        }
      } catch (Throwable t) {
        S.err(StringUtils.concatAll(
            "Exception during dispatching: ",
            Log.errorDetails(t)), t);
      }
      active = active();
    }
    if (S.extLogEnabled()) log("Dispatcher thread finished");
  }

  protected int processData() {
    int msgProcessed = 0;
    // processMsg returns true after consuming a frame and false when more bytes are needed or the
    // stream failed, so this counts the frames handled in the chunk.
    while (isAlive() && active() && processMsg(m_readedData)) {
      ++msgProcessed;
      Thread.yield();
    }
    return msgProcessed;
  }

  /**
   * Parses one frame from the start of data: returns true after the frame has been consumed and
   * shifted out, and false when the header is absent, the frame is incomplete or the stream was
   * dropped, in which case nothing is shifted.
   */
  private boolean processMsg(Data data) {
    boolean ret;
    final byte[] bytes = data.data();
    final int dataLen = data.lenght();
    final int headerLen = data.getTypeLen();

    // A zero header length from getTypeLen ends parsing for now; the loop resumes when the next
    // chunk arrives.
    if (headerLen == 0) {
      ret = false;
    } else {
      if (m_dbgBrokeNextMsgHeader) {
        // @ as begin
        bytes[0] = 0x40;
        m_dbgBrokeNextMsgHeader = false;
      }

      String head = new String(bytes, 0, headerLen);
      // Both the "8=" and "9=" fields must appear in the header; otherwise the connection is
      // dropped, because later frame boundaries could not be located.
      if (head.indexOf("8=") == -1 || head.indexOf("9=") == -1) {
        S.err(StringUtils.concatAll("NOT a FIX header: '", head, "' dropping connection"));
    	Control.instance().disconnect("invalid FIX header", true);
        ret = false;
      } else {
        StringTokenizer st = new StringTokenizer(head, "\001");
        // The first header field holds the frame type and the second the body length, split on the
        // SOH separator (\001).
        FixPair fixTypePair = new FixPair(st.nextToken());
        FixPair msgLenFix = new FixPair(st.nextToken());
        int bodyLen = msgLenFix.intVal();
        // Example: a 20-byte header with "9=100" gives 120; a plain FIX frame then needs 127 bytes
        // in the buffer before it is parsed.
        int headerAndBodyLen = headerLen + bodyLen;

        if (dataLen < headerAndBodyLen) {
          ret = false; // need more data
        } else {
          String fixType = S.notNull(fixTypePair.val());
          if ("FIXCOMP".equals(fixType)) {
            // On a decompression failure the frame is not shifted and false is returned, which
            // stops the loop; the connection has already been dropped in that case.
            if (!processCompressedMsg(bytes, headerLen)) {
              return false;
            }
            data.shift(headerAndBodyLen);
          } else if ("O".equals(fixType)) {
            try {
              processOutOfBandMsg(bytes, headerLen, bodyLen);
            } catch (Exception e) {
              S.err("Error processing out-of-band msg", e);
            }
            data.shift(headerAndBodyLen);
          } else if ("1".equals(fixType)) {
            // Type "1" frames take five trailer bytes instead of seven: with a 20-byte header and
            // a 100-byte body the frame is 125 bytes.
            int totalMsgLen = headerAndBodyLen + TRAILER_LEN - 2;
            if (dataLen < totalMsgLen) {
              if (S.extLogEnabled()) log("Need more data for auth msg");
              return false;
            }
            try {
              processAuthMsg(bytes, headerLen, bodyLen);
            } catch (Exception e) {
              S.err("Error processing auth msg", e);
            }
            data.shift(totalMsgLen);
          } else if ("FIX.4.1".equals(fixType)) {
            int totalMsgLen = headerAndBodyLen + TRAILER_LEN;
            if (dataLen < totalMsgLen) return false;
            String msgBody = null;
            // Index of the last byte of the frame, which is expected to be the SOH (value 1)
            // closing the checksum field; a mismatch is logged but the frame is still processed.
            int i = totalMsgLen - 1;
            try {
              if (bytes[i] != 1) {
                S.err("Error: last character of fix msg must be separator");
              }
              // The body string has exactly bodyLen bytes: with totalMsgLen 127, header 20 and
              // trailer 7 it spans 100 bytes starting at offset 20, and the checksum trailer is
              // not included.
              msgBody = new String(bytes, headerLen, totalMsgLen - headerLen - TRAILER_LEN);
              processFixMsg(msgBody);
            } catch (Exception e) {
              S.err(StringUtils.concatAll("Error processing FIX msg :", Log.errorDetails(e), " : '", msgBody, "'"), e);
            } catch (Throwable e) {
              S.err(StringUtils.concatAll("----- Unhandled error during processing FIX msg: ", Log.errorDetails(e), " : '", msgBody, "'"));
              e.printStackTrace();
            }
            // The frame is shifted out even when handling threw, so one failing message is not
            // re-parsed forever.
            data.shift(totalMsgLen);
          } else {
            S.err(StringUtils.concatAll("Error: unknown fix type ", fixType));
            // For an unknown type only the header's first field and its separator are dropped, and
            // parsing retries from the following bytes.
            data.shift(head.indexOf(1) + 1);
          }
          // Every branch that reaches here consumed bytes, so the caller loops to try the next
          // frame.
          ret = true;
        }
      }
    }
    return ret;
  }

  /**
   * Inflates a compressed frame and dispatches the messages inside it through processMsg on a
   * separate Data; returns false after any exception, having already disconnected.
   */
  private boolean processCompressedMsg(final byte[] bytes, final int headerLen) {
    boolean ret = true;

    try {
      // The decompressor is given the whole backing array, not just this frame's bytes, and is
      // told to skip the header first.
      int l = bytes.length;
      ByteArrayOutputStream realMsg = new ByteArrayOutputStream(l);

      if (m_dbgBrokeNextCompressedBytes) {
        for (int i = 0; i < l; i += 10) {
          bytes[i] = -1;
        }
        m_dbgBrokeNextCompressedBytes = false;
      }

      final IDecompressor decomp = BaseDecompressor.createDecompressor(bytes);

      decomp.skip(headerLen);
      int realMsgLen = decomp.decompress(realMsg);
      byte[] decompressed = realMsg.toByteArray();

      // The inner frames are parsed from this local buffer until processMsg returns false; any
      // bytes still in it afterwards are dropped with it.
      Data mydata = new Data(decompressed, realMsgLen);
      while (isAlive() && active() && processMsg(mydata)) {
      }


    } catch (Exception e) {
      S.err(StringUtils.concatAll("Error processing compressed msg: ", Log.errorDetails(e)));
      S.err("Unable to recover the stream - disconnecting");
      Control.instance().disconnect("decompressing error", true);
      ret = false;
    }

    return ret;
  }


  private void processOutOfBandMsg(final byte[] bytes, final int headerLen, final int bodyLen) {
    S.err("---------Dispatcher.processOutOfBandMsg not implemented yet");
  }

  /**
   * Decodes one plain FIX body, reads its type from tag 35 and routes it; the elapsed time per
   * message feeds the maximum, total and count statistics.
   */
  private void processFixMsg(final String msgBody) {
    long start = System.currentTimeMillis();
    MessageProxy msg = new MessageProxy(msgBody);
    String msgType = msg.tagValue(35);
    // Market data ("i") is not announced here, as it is the high-volume stream.
    if (S.extLogEnabled() && !"i".equals(msgType)) log(StringUtils.concatAll(
        "Received fix msg. MSGTYPE=", msgType));
    synchronized (m_lock) {
      processMessage(msgType, msg);
    }

    long end = System.currentTimeMillis();
    long delta = end - start;
    if (Control.logAll() && delta > 100) debug(StringUtils.concatAll(
        "Dispatcher message processed in: ", Long.toString(delta), " ms"));
    updateStat((int) delta);
  }

  /**
   * Keeps the largest single time, the running total and the count used by averageProcessTime.
   */
  private void updateStat(int delta) {
    if (delta > m_maxProcessTime) {
      m_maxProcessTime = delta;
    }
    m_totalProcessTime += delta;
    m_totalMsgProcessed++;
  }

  private void processAuthMsg(final byte[] bytes, final int headerLen, final int bodyLen) {
    S.err("---------Dispatcher.processAuthMsg not implemented yet");
  }

  /**
   * Routes one message: without a request id it is dispatched by type and sub-type to the standing
   * handlers; with one, heartbeat, time-difference and news sub-types are handled first, and
   * otherwise the pending timeout for that id is cleared and the command registered for it is
   * called.
   */
  private void processMessage(String msgType, MessageProxy msg) {
    String requestId = msg.tagValue(FixTags.REQUEST_ID.fixId());
    char subMsgType = AbstractMapIntToString.getChar(msg.tagValue(FixTags.SUBMSG_TYPE.fixId()));

    boolean isMktMsg = "i".equals(msgType);
    boolean isAlraFenMsg = "y".equals(msgType);
    boolean isPortfolioUpdate = false;
    // Portfolio ("o") and FX portfolio ("x") messages without a request id are treated as
    // unsolicited updates and kept out of the log.
    if (("o".equals(msgType) || "x".equals(msgType)) && requestId == null) {
      isPortfolioUpdate = true;
    }

    boolean isZalbeVioUpdate = false;
    if ((!Control.logAll()) && ZalbeVioType.isZalbeVioType(msgType) && requestId == null
        && (subMsgType == 'S' || subMsgType == 'P')) {
      isZalbeVioUpdate = true;
    }
    boolean isTimeDiffReqLog = false;
    if ((!Control.logAll()) && "u".equals(msgType) && subMsgType == 'O') {
      isTimeDiffReqLog = true;
    }

    // High-volume streams are not logged unless logAll is on: market data, book trader,
    // unsolicited portfolio and zalbevio updates, and time-diff requests.
    if (Control.logAll() || (!isMktMsg && !isAlraFenMsg && !isZalbeVioUpdate && !isTimeDiffReqLog && !isPortfolioUpdate)) {
      String message = msg.message();
      int len = message.length();
      // The full message is written in chunks of at most MAX_SINGLE_LOG_MESSAGE_LEN characters,
      // the last one shorter.
      for (int i = 0; i < len; ) {
        int indx2 = i + MAX_SINGLE_LOG_MESSAGE_LEN;
        if (indx2 > len) {
          indx2 = len;
        }
        String part = message.substring(i, indx2);
        S.log(part, true);
        i = indx2;
      }
    }

    if (requestId == null) {
      // On tablet builds, market data whose server id does not start with 'Q' goes to the scanner
      // command; everything else falls through to the regular market-data handler.
      if (BuildId.IS_TABLET && m_scannerDataCommand != null && isMktMsg && 'Q'
          != msg.tagValue(FixTags.SERVER_ID.fixId()).charAt(0)) {
        if (S.debugEnabled()) debug(" msgType=ScannerMarketDataMessage");
        // Read once into a local so that the null check and the call use the same reference.
        MarketDataCommand scannerDataCommand = m_scannerDataCommand;
        if (scannerDataCommand != null) {
          scannerDataCommand.process(msg);
        }
      } else if (m_marketDataCommand != null && isMktMsg) {
        if (Control.logAll()) debug(" msgType=MarketDataMessage");
        m_marketDataCommand.process(msg);
      } else if ("o".equals(msgType)) {
        if (S.debugEnabled()) debug(" msgType=PortfolioMessage");
        m_portfolioCommand.process(msg);
      } else if ("x".equals(msgType)) {
        if (S.debugEnabled()) debug(" msgType=FXPortfolioMessage");
        m_portfolioCommand.process(msg);
      } else if (ZalbeVioType.isZalbeVioType(msgType)) {
        onZalbeVioType(msg);
      } else if ("l".equals(msgType)) {
        onOrdersMessage(msg);
      } else if ("j".equals(msgType)) {
        onTradesMessage(msg);
      } else if ("m".equals(msgType)) {
        if (S.extLogEnabled()) log(" msgType=OrderStatusMessage");
        m_orderStatusCommand.process(msg);
      } else if ("A".equals(msgType)) {
        if (S.extLogEnabled()) log(" msgType=LoginMessage");
        processLoginMessage(msg);
      } else if ("u".equals(msgType) && 'H' != subMsgType) {
        if (S.extLogEnabled()) log(" msgType=NotifyMessage");
        m_notifyProcessor.process(msg);
      } else if ("u".equals(msgType)) {
        if (S.extLogEnabled()) log(" msgType=HeartbeatMessage");
        processHeartbeat(null);
      } else if ("t".equals(msgType) && 'l' == subMsgType) {
        onAlertsMessage(msg);
      } else if ("t".equals(msgType) && 'd' == subMsgType) {
        if (S.extLogEnabled()) log(" msgType=AlertsMessage; subtype = AlertDetails");
        m_alertDetailsCommand.process(msg);
      } else if (m_alraFenCommand != null && isAlraFenMsg) {
        onAlraFenMessage(msg);
      } else if ("E".equals(msgType)) {
        if (S.debugEnabled()) debug(" msgType=ReadOnlyAccessKeyMessage");
        m_readOnlyAccessKeyCommand.process(msg);
      } else if ("F".equals(msgType)) {
        if (S.extLogEnabled()) log(" msgType=ContractRollReply");
        if (m_rolloverProcessor != null) {
          ContractRollReply rollMsg = new ContractRollReply(msg);
          m_rolloverProcessor.process(rollMsg);
        } else {
          S.warning(StringUtils.concatAll(
              "No rolloverProcessor set to process: ", msg.message()));
        }
      } else if (isNewsMessage(msgType, subMsgType)) {
        processNewsMessage(msg);
      } else if (PdfCommand.isProblabMessage(msgType)) {
        // Pdf returns messages without RequestID
        m_pdfCommand.process(msg);
      } else {
        S.warning(StringUtils.concatAll(
            "--------- Message without requestId: ", msg.message()));
      }
    } else if (subMsgType == 'H') {
      processHeartbeat(requestId);
    } else if (subMsgType == 'R' || subMsgType == 'O' || subMsgType == 'L') {
      m_timeDiffHeartbeatProcessor.process(msg, subMsgType, requestId);
    } else if (isNewsMessage(msgType, subMsgType)) {
      processNewsMessage(msg);
    } else {
      // A reply for the request being timed cancels its timer before the command runs, so it is
      // not failed on timeout afterwards.
      m_timerRunner.checkFixTimer(requestId);
      if ("R".equals(msgType)) {
        if (S.debugEnabled()) debug(" msgType=PromptRequest");
        if (m_rolloverProcessor != null) {
          PromptMessage request = new PromptMessage(msg);
          S.log(StringUtils.concatAll(
              "Got PromptMessage: ", request.toString()));
          FutureRollMgr.instance().add(request);
          m_rolloverProcessor.showPrompt();
        } else {
          S.warning(StringUtils.concatAll(
              "No rolloverProcessor set to process: ", msg.message()));
        }
      } else {
        final ICommand command = (ICommand) m_requestToCommandMap.get(requestId);
        if (command == null) {
          S.warning(StringUtils.concatAll(
              "can't find processor for request id [", requestId, "]"));
        } else {
          // One-shot commands leave the map before process runs, so a re-registration made inside
          // process under the same id is not undone afterwards.
          if (!(command instanceof IContinuousCommand)) {
            m_requestToCommandMap.remove(requestId);
          }
          command.process(msg);
          // Finalable continuous commands stay mapped until they report finished after handling a
          // message.
          if (command instanceof IContinuousCommand.IFinalableContinuousCommand) {
            if (((IContinuousCommand.IFinalableContinuousCommand) command).finished()) {
              m_requestToCommandMap.remove(requestId);
            }
          }
          Thread.yield();
        }
      }
    }

    // The statistics check runs after every routed message; logCommandsMapStat resets the stamp.
    if (System.currentTimeMillis() - m_lastCommandsMapStatTimestamp > COMMANDS_STAT_DELAY) {
      logCommandsMapStat(false);
    }
  }

  private void onAlraFenMessage(MessageProxy msg) {
    if (S.debugEnabled()) debug(" msgType=AlraFenMessage;");
    if (m_alraFenCommand != null) {
      m_alraFenCommand.process(msg);
    } else {
      log("AlraFenMessage msg comes while unsubscribed: " + msg);
    }
  }

  private void onAlertsMessage(MessageProxy msg) {
    if (S.extLogEnabled()) log(" msgType=AlertsMessage; subtype = RequestAlerts");
    if (m_alertsCommand != null) {
      m_alertsCommand.process(msg);
    } else {
      log("AlertsMessage msg comes while unsubscribed: " + msg);
    }
  }

  private void onTradesMessage(MessageProxy msg) {
    if (S.extLogEnabled()) log(" msgType=TradesMessage");
    if (m_tradesCommand != null) {
      m_tradesCommand.process(msg);
    } else {
      log("TradesMessage msg comes while unsubscribed: " + msg);
    }
  }

  private void onOrdersMessage(MessageProxy msg) {
    if (S.extLogEnabled()) log(" msgType=OrdersMessage");
    if (m_ordersCommand != null) {
      m_ordersCommand.process(msg);
    } else {
      log("OrdersMessage msg comes while unsubscribed: " + msg);
    }
  }

  private void onZalbeVioType(MessageProxy msg) {
    if (S.debugEnabled()) debug(" msgType=ZalbeVioMessage");
    if (m_zalbeVioCommand != null) {
      m_zalbeVioCommand.process(msg);
    } else {
      // Zalbevio updates arriving while no command is set are only logged.
      log("UPortfilio msg comes while unsubscribed: " + msg);
    }
  }

  /**
   * Messages with a server id go to the contract news command only when its server id matches, and
   * are otherwise dropped with a warning; messages without a server id go to the general news
   * command.
   */
  public void processNewsMessage(MessageProxy msg) {
    String serverId = msg.tagValue(FixTags.SERVER_ID.fixId());
    if (S.isNotNull(serverId)) {
      if (S.equals(serverId, m_contractNewsCommand.serverId())) {
        m_contractNewsCommand.process(msg);
      } else {
        S.warning(
            "Contract news ommitted for serverId:" + serverId + " current serverId:" + m_contractNewsCommand.serverId());
      }
    } else {
      m_newsCommand.process(msg);
    }
  }

  private boolean isNewsMessage(String msgType, char subMsgType) {
    // News is type "Z" with sub-type P, R or C; this check is used both with and without a request
    // id.
    return "Z".equals(msgType) && ('P' == subMsgType || 'R' == subMsgType || 'C' == subMsgType);
  }

  /**
   * Answers a server heartbeat; a null id is used for unsolicited heartbeats.
   */
  private static void processHeartbeat(String requestId) {
    if (S.extLogEnabled()) log("Got heartbeat request from server - sending response...");
    HeartbeatMessage message = HeartbeatMessage.createResponse(requestId);
    Control.instance().sendMessage(message, null);
  }

  /**
   * A login reply is one of three kinds: a competition notice, an authentication step for a named
   * service (with a session id and extra parameters), or general server information followed by an
   * optional authentication step.
   */
  private void processLoginMessage(MessageProxy msg) {
    if (m_loginProcessor != null) {
      MapIntToString idMap = msg.idMap();
      Boolean competition = FixTags.COMPETITION.fromStream(idMap);
      if (competition != null && competition) {
        String competitionText = FixTags.TEXT.get(idMap);
        m_loginProcessor.onCompetition(competitionText);
      } else {
        String service = FixTags.SERVICE_NAME.get(idMap);
        String data = FixTags.AUTH_MESSAGE.get(idMap);
        String authParams = FixTags.AUTH_PARAMS.fromStream(idMap);

        if (S.isNotNull(service)) {
          Integer sessionId = FixTags.AUTH_SESSION_ID.fromStream(idMap);
          String extraAuthParams = FixTags.AUTH_PARAMS_EXTRA.fromStream(idMap);
          // Textual auth parameters take precedence; the hex-encoded auth message is used only
          // when no parameters are present.
          if (S.isNotNull(authParams)) {
            m_loginProcessor.authParams(authParams, service, sessionId);
          } else if (S.isNotNull(data)) {
            byte[] authMessage = KsmaCrypt.hexToBytes(data);
            m_loginProcessor.simpleAuthMessage(service, authMessage, sessionId, extraAuthParams);
          }
        } else {
          // Server name and version are stored globally before the login processor is told, and
          // each field is applied only when present.
          String serverName = FixTags.SERVER_NAME.fromStream(idMap);
          if (S.isNotNull(serverName)) {
            Control.instance().setServerName(serverName);
            m_loginProcessor.server(serverName);
          }
          String serverVersion = FixTags.SERVER_VERSION.fromStream(idMap);
          if (S.isNotNull(serverVersion)) {
            Control.instance().serverVersion(serverVersion);
          }
          String username = FixTags.USERNAME.fromStream(idMap);
          if (S.isNotNull(username)) {
            m_loginProcessor.username(username);
          }
          if (S.isNotNull(authParams)) {
            m_loginProcessor.authParams(authParams, null, null);
          } else if (S.isNotNull(data)) {
            byte[] authMessage = KsmaCrypt.hexToBytes(data);
            m_loginProcessor.authMessage(authMessage);
          }
        }
      }
    } else {
      S.err("no loginProcessor to process LoginMessage");
    }
  }

  /**
   * Registers a command under a request id. For a single-type command the previous request of the
   * same typeId is unmapped first, e.g. a second command with typeId "T" under "r2" removes "r1"
   * from both maps. Commands marked as not trackable are never put in the request map, but every
   * command still goes through setCommand.
   */
  public void addCommand(String key, ICommand command) {
    String requestId;
    String singleTypeId = null;
    if (command instanceof ISingleTypeCommand) {
      ISingleTypeCommand singleTypeCommand = (ISingleTypeCommand) command;
      singleTypeId = singleTypeCommand.typeId();
      if (S.isNotNull(singleTypeId)) {
        requestId = (String) m_singleTypeCmdToRequestMap.remove(singleTypeId);
      } else {
        requestId = null;
      }
      if (S.isNotNull(requestId)) {
        m_requestToCommandMap.remove(requestId);
      }
    }
    if (!(command instanceof INotTrackableCommand)) {
      m_requestToCommandMap.put(key, command);
      if (S.isNotNull(singleTypeId)) {
        m_singleTypeCmdToRequestMap.put(singleTypeId, key);
      }
    }
    setCommand(command);
  }

  /**
   * Stores the command as a standing handler for unsolicited messages; the first matching
   * instanceof branch wins, and classes not listed are ignored.
   */
  public void setCommand(ICommand command) {
    if (command instanceof PortfolioCommand) {
      m_portfolioCommand = (PortfolioCommand) command;
    } else if (command instanceof ZalbeVioCommand) {
      m_zalbeVioCommand = (ZalbeVioCommand) command;
    } else if (command instanceof MarketDataCommand) {
      m_marketDataCommand = (MarketDataCommand) command;
    } else if (command instanceof OrdersCommand) {
      m_ordersCommand = (OrdersCommand) command;
    } else if (command instanceof TradesCommand) {
      m_tradesCommand = (TradesCommand) command;
    } else if (command instanceof AlertsCommand) {
      m_alertsCommand = (AlertsCommand) command;
    } else if (command instanceof AlertDetails) {
      m_alertDetailsCommand = (AlertDetails) command;
    } else if (command instanceof OrderStatusCommand) {
      OrderStatusCommand osc = (OrderStatusCommand) command;
      // Only subscribing order-status commands become the standing handler for type "m" messages.
      if (osc.isSubscribe()) {
        m_orderStatusCommand = osc;
      }
    } else if (command instanceof AlraFenCommand) {
      m_alraFenCommand = (AlraFenCommand) command;
    } else if (command instanceof NewsCommand) {
      NewsCommand newsCommand = (NewsCommand) command;
      // A news command with a server id serves contract news, one without serves general news.
      if (S.isNotNull(newsCommand.serverId())) {
        m_contractNewsCommand = newsCommand;
      } else {
        m_newsCommand = newsCommand;
      }
    } else if (command instanceof PdfCommand) {
      m_pdfCommand = (PdfCommand) command;
    }
  }

  public void removeCommand(String requestId) {
    if (S.isNotNull(requestId)) {
      m_requestToCommandMap.remove(requestId);
    }
  }

  /**
   * Clears the standing handler for only five command kinds; other kinds keep their reference.
   */
  public void unsetCommand(ICommand command) {
    if (command instanceof OrdersCommand) {
      m_ordersCommand = null;
    } else if (command instanceof ZalbeVioCommand) {
      m_zalbeVioCommand = null;
    } else if (command instanceof AlertsCommand) {
      m_alertsCommand = null;
    } else if (command instanceof TradesCommand) {
      m_tradesCommand = null;
    } else if (command instanceof AlraFenCommand) {
      m_alraFenCommand = null;
    }
  }

  /**
   * Returns the first mapped command that is an instance of the given class, or null; Hashtable
   * enumeration order is not defined, so with several matches any of them may be returned.
   */
  public ICommand findCommand(Class theClass) {
    ICommand command;
    Enumeration elements = m_requestToCommandMap.elements();
    while (elements.hasMoreElements()) {
      command = (ICommand) elements.nextElement();
      if (theClass.isInstance(command)) {
        return command;
      }
    }
    command = null;
    return command;
  }

  /**
   * Moves both request maps and all standing handlers from the old dispatcher, then empties the
   * old maps so no reply can reach both; the timeout timer stays with each dispatcher and is not
   * carried over.
   */
  public void transferCommands(Dispatcher oldDispatcher) {
    Enumeration keys;
    ICommand command;
    String requestId;
    Hashtable oldComamndsMap = oldDispatcher.m_requestToCommandMap;
    keys = oldComamndsMap.keys();
    while (keys.hasMoreElements()) {
      requestId = (String) keys.nextElement();
      command = (ICommand) oldComamndsMap.get(requestId);
      m_requestToCommandMap.put(requestId, command);
    }
    oldComamndsMap.clear();

    String type;
    Hashtable oldSingleTypeMap = oldDispatcher.m_singleTypeCmdToRequestMap;
    keys = oldSingleTypeMap.keys();
    while (keys.hasMoreElements()) {
      type = (String) keys.nextElement();
      requestId = (String) oldSingleTypeMap.get(type);
      m_singleTypeCmdToRequestMap.put(type, requestId);
    }
    oldSingleTypeMap.clear();

    m_loginProcessor = oldDispatcher.m_loginProcessor;
    m_portfolioCommand = oldDispatcher.m_portfolioCommand;
    m_zalbeVioCommand = oldDispatcher.m_zalbeVioCommand;
    m_marketDataCommand = oldDispatcher.m_marketDataCommand;
    m_scannerDataCommand = oldDispatcher.m_scannerDataCommand;
    m_ordersCommand = oldDispatcher.m_ordersCommand;
    m_tradesCommand = oldDispatcher.m_tradesCommand;
    m_orderStatusCommand = oldDispatcher.m_orderStatusCommand;
    m_notifyProcessor = oldDispatcher.m_notifyProcessor;
    m_rolloverProcessor = oldDispatcher.m_rolloverProcessor;
    m_alertsCommand = oldDispatcher.m_alertsCommand;
    m_alertDetailsCommand = oldDispatcher.m_alertDetailsCommand;
    m_alraFenCommand = oldDispatcher.m_alraFenCommand;
    // The time-difference processor is taken over too, so an exchange in progress continues on the
    // new dispatcher.
    m_timeDiffHeartbeatProcessor = oldDispatcher.m_timeDiffHeartbeatProcessor;
    m_readOnlyAccessKeyCommand = oldDispatcher.m_readOnlyAccessKeyCommand;
    m_newsCommand = oldDispatcher.m_newsCommand;
    m_contractNewsCommand = oldDispatcher.m_contractNewsCommand;
    m_pdfCommand = oldDispatcher.m_pdfCommand;

    logCommandsMapStat(true);
  }


  private static void log(String msg) {
    S.log(msg);
  }

  private static void debug(String msg) {
    S.debug(msg);
  }

  /**
   * Forwards to the login processor, which must have been set through loginProcessor beforehand.
   */
  public void wrongPassword() {
    m_loginProcessor.wrongPassword();
  }

  public void runFixMessageTimer(String requestId, long timeout) {
    m_timerRunner.runFixMessageTimer(requestId, timeout);
  }

  /**
   * Single-shot timer for one request id; the id is kept so a reply or a newer timer can tell
   * which request it covers.
   */
  private class FixMessageTimer extends Timer {
    private String m_requestId;

    String requestId() {
      return m_requestId;
    }

    private FixMessageTimer(String requestId, long delay, Runnable runnable) {
      // The delay is passed with a zero repeat interval and the runnable to run on expiry.
      super(StringUtils.concatAll("FixMessage timeout[id=", requestId, "]"), delay, 0, runnable);
      m_requestId = requestId;
    }
  }

  /**
   * Owns at most one timeout timer at a time; all changes to that field happen under this object's
   * monitor, which the timer thread also takes.
   */
  private class FixMessageTimerRunner {
    private FixMessageTimer m_fixMessageTimer;

    synchronized void checkFixTimer(String requestId) {
      if (m_fixMessageTimer != null) {
        // Only a reply carrying the timed request's id cancels the timer; other replies leave it
        // running.
        if (S.equals(requestId, m_fixMessageTimer.requestId())) {
          m_fixMessageTimer.stopTimer();
          m_fixMessageTimer = null;
        }
      }
    }

    /**
     * Runs on the timer thread: only BaseOkFailCommand commands are unmapped and told to fail,
     * while other commands stay mapped.
     */
    public void onMessageTimedOut(String requestId) {
      Object commandObj = m_requestToCommandMap.get(requestId);
      if (commandObj instanceof BaseOkFailCommand) {
        S.log(
            StringUtils.concatAll("Timeout on command - requestId=", requestId, "; ", commandObj.getClass()
                .getName()), true);
        m_requestToCommandMap.remove(requestId);
        ((BaseOkFailCommand) commandObj).failOnTimeout();
      }
    }


    synchronized void runFixMessageTimer(final String requestId, long timeout) {
      // Starting a timer while another is active logs an error and cancels the old one, so only
      // the latest request is timed.
      if (m_fixMessageTimer != null) {
        S.err("FixMessage timeout timer exists");
        m_fixMessageTimer.stopTimer();
      }
      m_fixMessageTimer = new FixMessageTimer(requestId,
          timeout,
          new Runnable() {
            @Override
            public void run() {
              synchronized (FixMessageTimerRunner.this) {
                // The field is cleared only if it still holds this request's timer, so a newer
                // timer started in the meantime is kept.
                if (m_fixMessageTimer != null && S.equals(requestId, m_fixMessageTimer.requestId())) {
                  m_fixMessageTimer = null;
                }
              }
              onMessageTimedOut(requestId);
            }
          });
      m_fixMessageTimer.start();
      if (S.extLogEnabled()) S.log(StringUtils.concatAll(
          "FixMessage timer started: ", requestId));
    }

    /**
     * Used by cleanup to stop any pending timeout.
     */
    synchronized void stopTimer() {
      if (m_fixMessageTimer != null) {
        m_fixMessageTimer.stopTimer();
        m_fixMessageTimer = null;
      }
    }
  }

  /**
   * Groups the mapped request ids by command class and logs each class with its count and ids,
   * e.g. "OrdersCommand:2 [r1, r7]; "; the stamp is reset whether the call was forced or periodic.
   */
  public void logCommandsMapStat(boolean forced) {
    Hashtable stat = new Hashtable();

    Enumeration keys = m_requestToCommandMap.keys();
    while (keys.hasMoreElements()) {
      String requestId = (String) keys.nextElement();
      ICommand command = (ICommand) m_requestToCommandMap.get(requestId);
      Class commandClass = command.getClass();
      Vector requestIds = (Vector) stat.get(commandClass);
      if (requestIds == null) {
        requestIds = new Vector();
        stat.put(commandClass, requestIds);
      }
      requestIds.addElement(requestId);
    }
    StringBuffer buff = new StringBuffer("Dispatcher.CommandsMap Stat: ");
    keys = stat.keys();
    while (keys.hasMoreElements()) {
      Class commandClass = (Class) keys.nextElement();
      Vector requestIds = (Vector) stat.get(commandClass);
      buff.append(commandClass.getName()).append(":").append(requestIds.size()).append(" ").append(requestIds).append(
          "; ");
    }
    S.log(buff.toString(), forced);
    m_lastCommandsMapStatTimestamp = System.currentTimeMillis();
  }
}
