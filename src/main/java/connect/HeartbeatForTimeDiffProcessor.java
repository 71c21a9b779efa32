/*
 * Answers server heartbeats and checks whether they arrive on time. An 'R' message stores the ping
 * interval and allowed delay and starts timing. Each 'O' message after that measures the gap from
 * the one before and replies 'O' or 'D'. An 'L' message is echoed back and clears the timing, so
 * the next 'O' only records its arrival. The three fields hold state shared across calls.
 */
package connect;

import control.Control;

import messages.MessageProxy;
import messages.tags.FixTags;

import utils.S;

public class HeartbeatForTimeDiffProcessor {

	public static final String TYPE = "u";

	public static final char LOOPBACK = 'L';
	public static final char INITIAL_REQUEST = 'R';
	public static final char TIME_DIFF_DELAYED = 'D';
	public static final char TIME_DIFF_OK = 'O';

	/**
	 * Zero means no reference time, so the next 'O' only records its arrival.
	 */
	private long m_lastPingDeliveryTime;
	private int m_allowedDelay;
	private int m_pingInterval;

	
	public void process(MessageProxy msg, char messageSubType, String requestId) {
		if (INITIAL_REQUEST == messageSubType) {
			onRequest(FixTags.HEARTBEAT_INTERVAL.intFromStream(msg.idMap()), FixTags.HEARTBEAT_TIMEOUT.intFromStream(msg
					.idMap()));
		} else if (TIME_DIFF_OK == messageSubType) {
			onOk(requestId);
		} else if (LOOPBACK == messageSubType) {
			onLoopback(requestId);
		} else {
			S.err("Unknown heartbeat: " + messageSubType);
		}
	}

	public void onLoopback(String requestId) {
		m_lastPingDeliveryTime = 0;
		sendHeartbeatResponse(requestId, LOOPBACK);
	}

	public void onOk(String requestId) {
		long time = System.currentTimeMillis();
		if (m_lastPingDeliveryTime != 0L) { // not first heartbeat
			// The gap is compared in milliseconds. With an interval of 30000 and a delay of 5000,
			// a gap of 36000 is not below 35000, so the reply is 'D'.
			boolean inTime = time - m_lastPingDeliveryTime < m_pingInterval + m_allowedDelay;
			if (!inTime) {
				S.err("Heartbeat delayed send");
			}
			sendHeartbeatResponse(requestId, inTime ? TIME_DIFF_OK : TIME_DIFF_DELAYED);
		}
		m_lastPingDeliveryTime = time;
	}

	public void onRequest(int pingIngerval, int allowedDelay) {
		m_pingInterval = pingIngerval;
		m_allowedDelay = allowedDelay;
		// Starts timing here, so the first 'O' after a request is already checked.
		m_lastPingDeliveryTime = System.currentTimeMillis();
	}

	private void sendHeartbeatResponse(String requestId, char messageSubType) {
		HeartbeatMessage message = HeartbeatMessage.createResponse(requestId, messageSubType);
		Control.instance().sendMessage(message, null);
	}

}
