/*
 * Computes reconnection wait times from a count of failed attempts and the time since the last
 * socket was opened. Callers raise the count after each failure, reset it after success, and mark
 * each socket opening. getTimeout returns a randomized delay for the current attempt, minus the
 * time already spent since the last socket opening. getMaxTimeout returns the same formula with
 * the random part at its maximum, for any attempt. The socket-open timeout comes from its own
 * table. Every delay is divided by the caller's k.
 */
package connect;

import chart.DateFormatter;

import control.Control;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import utils.S;

public class TimeoutLogic {
    
    private static final int BASE_CONST = 2;
    private static final int RANGE_MAX = 20;
    
    private static final Random RND = new Random();
    /**
     * This single static Calendar is reset with setTime before each format call.
     */
    private static final Calendar CALENDAR = Calendar.getInstance();
    
    /**
     * Base delays in seconds, indexed by attempt. Attempts past the end use the last entry, 60.
     */
    private static final int BASE[] = new int[]{0, 0, 5, 15, 30, 50, 60};
    /**
     * Socket-open timeouts in seconds. Attempts 2 and above all get 30.
     */
    private static final int SOCKET_OPEN[] = new int[]{20, 20, 30};
        
    private int m_currentAttempt;
    /**
     * A value of 0 means no socket has been opened yet. In that case the elapsed time is huge and
     * every wait computes to 0.
     */
    private long m_lastSocketOpenTime = 0;
    
    
    public TimeoutLogic() {
        
    }
    
    public int currentAttempt() {
        return m_currentAttempt;
    }
    
    public void setLastSocketOpenTime() {
        m_lastSocketOpenTime = System.currentTimeMillis();
        S.log ("Opening socket:" + m_lastSocketOpenTime, true);
    }
        
    public void increaseAttempt() {
        m_currentAttempt++;
        S.log ("Timeout attempt increased:" + m_currentAttempt, true);
    }
    
    public void resetAttempt() {
        m_currentAttempt = 0;
        S.log ("Timeout attempt reset:" + m_currentAttempt, true);
    }
     
    public long getTimeout(int k) {
        long ret = 0;
        
        long currentTime = System.currentTimeMillis();
        
        long timeFormSocketOpen = currentTime - m_lastSocketOpenTime;
        
        int base = 0;
        int range = 0;
        
        // At attempt 0 the delay stays 0, so the next connection is immediate.
        if (m_currentAttempt > 0) {
            base = getBase(m_currentAttempt);
            range = getRange(m_currentAttempt);
            
            // Example: at attempt 3, base is 15 and range is 15. With a random draw of 0.4 and k
            // 1, the delay is (17 * 1000 + 6000) / 1 = 23000 ms. If the socket opened 5000 ms ago,
            // the wait is 18000.
            ret = ((base+BASE_CONST)*1000 + (long)(range*1000*RND.nextDouble()))/k;
        }
        
        // The wait is never negative. If more time than the delay has already passed, the next
        // attempt starts at once.
        long waitTime = Math.max(0, ret - timeFormSocketOpen);
        
        long socketTimeout = getSocketOpenTimeout();

        CALENDAR.setTime(new Date(m_lastSocketOpenTime));
        // Shown as UNKNOWN when no socket has been opened yet.
        String lastSocketOpenStr = m_lastSocketOpenTime == 0 ? "UNKNOWN" : DateFormatter.FORMAT_TIME.format(CALENDAR);
        
        CALENDAR.setTime(new Date(currentTime + waitTime));
        String nextSocketOpenStr = DateFormatter.FORMAT_TIME.format(CALENDAR);
        
        StringBuffer builder = new StringBuffer ("Timeout: N=");
        builder.append(m_currentAttempt)
            .append(";lastSocketOpen=").append(lastSocketOpenStr)
            .append(";base=").append(base)
            .append(";range=").append(range)
            .append(";timeout=").append(ret)
            .append(";k=").append(k)
            .append(";wait=").append(waitTime).append(" ms")
            .append(" nextConnect at:").append(nextSocketOpenStr)            
            .append(";socketTimeout=").append(socketTimeout)
        ;
        
        S.log(builder.toString (), true);
        
        return waitTime;
    }
    
    public long getMaxTimeout(int attempt, int k) {
    
        long currentTime = System.currentTimeMillis();
        
        long timeFormSocketOpen = currentTime - m_lastSocketOpenTime;
        
        long ret = calculateAttemptDelay(attempt, k);
        
        long waitTime = Math.max(0, ret - timeFormSocketOpen);
        
        if (Control.logAll()) {
            S.log("MaxTimeout:"
                + "attmpt=" + attempt
                + "(" + m_currentAttempt + ");"
                + "curTime=" + currentTime + ";"
                + "lastSocket=" + m_lastSocketOpenTime + ";"
                + "timeFormSocket="+timeFormSocketOpen + ";"
                + "timeout=" + ret + ";"
                + "k=" + k + ";"
                + "nextIn=" + waitTime
            , true);
        }
        
        return waitTime;
    }

    public static int calculateAttemptDelay(int attempt, int k) {
        int ret = 0;
        
        if (attempt > 0) {
            int base = getBase(attempt);
            int range = getRange(attempt);
            // This is the upper bound of getTimeout's delay. Example: at attempt 3 with k 2, it is
            // (15 + 2 + 15) * 1000 / 2 = 16000 ms. k must be non-zero.
            ret = (base+BASE_CONST + range)*1000/k;
        }
        
        return ret;
    }
    
    public int getSocketOpenTimeout() {    
        return getSocketOpenTimeout(m_currentAttempt);
    }
    
    public static int getSocketOpenTimeout(int attempt) {
        // The attempt is capped at the last index, so large attempt numbers reuse the final
        // timeout.
        int index = Math.min(attempt, SOCKET_OPEN.length-1);
        return SOCKET_OPEN[index]*1000;        
    }

    private static int getBase(int attempt) {
        int index = Math.min(attempt, BASE.length-1);
        return BASE[index];
    }

    private static int getRange(int attempt) {
        // The range grows by 5 seconds per attempt up to 20. Example: attempt 3 gives 15, and
        // attempt 4 or more gives 20.
        return Math.min(attempt*5, RANGE_MAX);
    }

}
