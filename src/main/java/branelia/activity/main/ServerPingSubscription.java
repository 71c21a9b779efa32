/*
 * Runs a debug ping loop that repeatedly sends heartbeat requests to the server and measures each
 * reply's round-trip time. Results and status text are pushed to the bound DebugActivity on its UI
 * thread. startPing and stopPing flip a flag on one long-lived thread. That thread is started on
 * the first startPing and then loops, sleeping for the interval between rounds. Each reply
 * replaces the immutable PingStats snapshot with an updated one.
 */
package branelia.activity.main;

import android.app.Activity;

import command.ICommand;

import connect.HeartbeatMessage;

import control.Control;

import java.util.concurrent.atomic.AtomicBoolean;

import messages.MessageProxy;

import branelia.activity.debug.DebugActivity;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;

import utils.S;

public class ServerPingSubscription extends BaseSubscription {
	/**
	 * One thread per subscription; a Thread can be started only once, which is why startPinging
	 * checks isAlive.
	 */
	private PingThread pingThread = new PingThread(this);

	public ServerPingSubscription() {
		// Registers under the DEBUG key so SubscriptionMgr can bind it to the debug screen.
		super(SubscriptionMgr.DEBUG);
		SubscriptionMgr.setSubscription(this);
	}

	public void startPing(long timeInterval) {
		pingThread.startPinging(timeInterval);
	}

	public void stopPing() {
		pingThread.stopPinging();
	}

	@Override
	protected void subscribe() {}

	@Override
	protected void unsubscribe() {
		// Interrupting only wakes the thread from sleep; run catches the exception, reports
		// "Interrupted" and keeps looping.
		pingThread.interrupt();
	}

	@Override
	protected void bind(Activity activity) {
		onBindDebug((DebugActivity) activity);
	}

	@Override
	protected void unbind(Activity activity) {
		onUnbindDebug((DebugActivity) activity);
	}

	/** on bind this subscription */
	protected void onBindDebug(DebugActivity debugActivity) {
		// Re-sends the latest stats and status, so a debug screen opened later shows current
		// values at once.
		pingThread.publishStats();
	}
	protected void onUnbindDebug(DebugActivity debugActivity) {}

	private void showStatus(final String status) {
		// With no bound activity, updates are simply dropped.
		final DebugActivity activity = (DebugActivity) activity();
		if (activity == null) {
			return;
		}
		// Status and stats come from the ping thread or reply callbacks, so they are posted to the
		// UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				activity.status(status);
			}
		});
	}

	private void showStats(final PingStats stats) {
		final DebugActivity activity = (DebugActivity) activity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() { 
			@Override public void run() {
				activity.statsUpdated(stats);
			}
		});
	}

	/**
	 * Immutable snapshot; min and max of 0 mean no sample yet.
	 */
	public static class PingStats {
		private long lastTime;
		private double avgProcessingTime;
		private int msgReceived;
		private long minTimeMsg;
		private long maxTimeMsg;
		public long lastTime() { return lastTime; }
		public double avgProcessingTime() { return avgProcessingTime; }
		public int msgReceived() { return msgReceived; }
		public long minTimeMsg() { return minTimeMsg; }
		public long maxTimeMsg() { return maxTimeMsg; }
		
		public PingStats() {	}
		// constructor
		private PingStats(int msgNumber, long lastTime, double avgProcessingTime, long maxTimeMsg, long minTimeMsg) {
			this.msgReceived = msgNumber;
			this.lastTime = lastTime;
			this.avgProcessingTime = avgProcessingTime;
			this.maxTimeMsg = maxTimeMsg;
			this.minTimeMsg = minTimeMsg;
		}
		// calculator
		private PingStats withProcessingTime(long startTimeMs) {
			long processingTime = System.currentTimeMillis() - startTimeMs;
			int newMsgReceived = msgReceived+1;
			// Running mean rounded to three decimals, e.g. 2 replies averaging 100 ms plus a 130
			// ms reply gives (200+130)/3 = 110.0.
			double newAverage = Math.round( ((msgReceived*avgProcessingTime + processingTime) / newMsgReceived) * 1000.0) / 1000.0;
			// A zero minimum or maximum is treated as unset, so the first reply sets both to its
			// own time.
			long newMinTimeMs = processingTime < minTimeMsg || minTimeMsg == 0 ? processingTime : minTimeMsg;
			long newMaxTimeMs = processingTime > maxTimeMsg || maxTimeMsg == 0 ? processingTime : maxTimeMsg;
			S.log("Processing:" + processingTime + " avg:" + newAverage + " msgr:" + newMsgReceived);
			// lastTime holds the latest round-trip duration, not a timestamp; the constructor
			// takes max before min.
			return new PingStats( newMsgReceived, processingTime, newAverage, newMaxTimeMs, newMinTimeMs); 
		}
	}

	class PingThread extends Thread {
		/**
		 * Written by the caller of startPinging/stopPinging and read by the loop thread, hence
		 * atomic.
		 */
		private AtomicBoolean pinging = new AtomicBoolean( false);
		private long interval;
		private PingStats stats;
		private String status;
		final ServerPingSubscription subscription;

		PingThread(ServerPingSubscription subscription) {
			super("Debug Ping thread");
			this.subscription = subscription;
		}
		
		void startPinging(long interval) {
			setStatus("Starting");
			// Each start resets the statistics to an empty snapshot.
			this.stats = new PingStats();
			this.interval = interval;
			pinging.getAndSet( true);
			// Only the first call starts the thread; later calls just update the interval and set
			// the flag.
			if (!isAlive() && !isInterrupted() ) {
				start();
			}
		}
		
		void stopPinging() {
			setStatus("Stopping");
			pinging.getAndSet( false);
		}

		@Override
		public void run() {
			while (true) {
				if (pinging.get() ) {
					setStatus( "Ping with " + interval/1000.0 + " seconds interval");
					final long startTime = System.currentTimeMillis();
					HeartbeatMessage message = HeartbeatMessage.createRequest(); 
					
					// startTime is captured per request, so each reply is measured against its own
					// send time.
					Control.instance().sendMessage( message, new ICommand() {
						@Override public void process(MessageProxy msg) {
							stats = stats.withProcessingTime(startTime);
							subscription.showStats(stats);
						}
					});
					if (MainActivityAdapter.guardFlag != 0) setStatus("Inactive");
				} else { 
					setStatus("Inactive");
				}
				try {
					// The same interval also paces the idle loop while pinging is off.
					sleep(interval);
				} catch (InterruptedException e) {
					setStatus("Interrupted");
				}
			}
		}
		
		private void setStatus(String status) {
			this.status = status;
			subscription.showStatus(status);
		}
		private void publishStats() {
			// Nothing is published before the first startPinging creates stats.
			if (stats != null) {
				subscription.showStats(stats);
				subscription.showStatus(status);
			}
		}
	}
}
