/*
 * Screen for driving a server heartbeat ping: the start button reads an interval in seconds from a
 * text field and starts the ping on a ServerPingSubscription, and the stop button halts it. That
 * subscription is the one returned by locateSubscription when present, otherwise a new one, and it
 * is also what getSubscription hands back to the base activity. status and statsUpdated write into
 * text views looked up in initActivity, so they can only be called after it has run.
 */
package branelia.activity.debug;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import branelia.R;
import branelia.activity.base.BaseActivity;
import branelia.activity.base.INavigationRootActivity;
import branelia.activity.main.ServerPingSubscription;
import branelia.app.SubscriptionMgr;
import branelia.shared.activity.base.BaseSubscription;
import branelia.shared.activity.base.INavMenuHeaderContainer;
import branelia.shared.activity.base.WindowHeaderAdapter;

public class DebugActivity extends BaseActivity implements INavigationRootActivity, INavMenuHeaderContainer {
	
	public static int clickCount;
	
	private EditText intervalInput;
	private TextView statusView;
	private TextView statsView;
	private ServerPingSubscription pingSubscription;

	@Override
	protected BaseSubscription getSubscription() {
		return this.pingSubscription;
	}

	@Override
	public BaseSubscription.SubscriptionKey createSubscriptionKey() {
		return SubscriptionMgr.DEBUG;
	}

	@Override
	protected void initActivity(Bundle savedInstanceState) {
		
		final int previousClickCount = DebugActivity.clickCount; 
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_debug);
		
		WindowHeaderAdapter adapter = new WindowHeaderAdapter(this) {
			@Override
			protected int layoutResId() {
				return -1;
			}
		};
		adapter.setCaption("Heartbeat ping "); 
		
		// Reuses a located subscription and builds a new one only when none is found; the cast
		// assumes the located one is a ServerPingSubscription.
		this.pingSubscription = (ServerPingSubscription) this.locateSubscription();
		if (this.pingSubscription == null) {
			this.pingSubscription = new ServerPingSubscription();
		}
		
		final Button startButton = (Button) this.findViewById(R.id.debug_start_ping);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final int currentClickCount = DebugActivity.clickCount;
				// Fallback used when the field does not parse.
				long timeoutMillisec = 2000;
				try {
					// The field holds seconds, possibly fractional: "2.5" becomes 2500 ms, while
					// text that fails to parse leaves the 2000 ms default.
					double timeoutSec = Double.parseDouble(DebugActivity.this.intervalInput.getText().toString());
					timeoutMillisec = (long) (timeoutSec * 1000);
				} catch (NumberFormatException nfe) {
					// ignored
				}
				
				// Floors the interval at one second, so "0.3" (300 ms) or a negative value is sent
				// as 1000 ms.
				timeoutMillisec = Math.max(timeoutMillisec, 1000);
				
				DebugActivity.this.pingSubscription.startPing(timeoutMillisec);
				
				if (BaseActivity.sDisplayFlag) {
					DebugActivity.clickCount = currentClickCount + 1;
				}
			}
		});
		
		final Button stopButton = (Button) this.findViewById(R.id.debug_stop_ping);
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DebugActivity.this.pingSubscription.stopPing();
			}
		});
		
		this.statusView = (TextView) this.findViewById(R.id.debug_status);

		this.statsView = (TextView) this.findViewById(R.id.debug_stats);
		
		this.intervalInput = (EditText) this.findViewById(R.id.debug_ping_interval);
		
		// leave as-is on 1st time init
		if (previousClickCount != 0) {
			BaseActivity.sDisplayFlag = !BaseActivity.sDisplayFlag;
		}
	}

	public void status(String status) {
		this.statusView.setText(status); 
	}
	
	/**
	 * Needs initActivity to have run, since statsView is only assigned there.
	 */
	public void statsUpdated(ServerPingSubscription.PingStats pingStats) {
		String stats = formatStats(pingStats);
		this.statsView.setText(stats); 
	}
	
	/**
	 * Puts one label per line with a blank line after the message count; each time value gets an "
	 * ms" suffix.
	 */
	private String formatStats(ServerPingSubscription.PingStats pingStats) {
		
		StringBuilder result = new StringBuilder();
		result.append("Msg processed: ").append(pingStats.msgReceived()).append("\n");
		result.append("\n");
		result.append("Average time: ").append(pingStats.avgProcessingTime()).append(" ms\n");
		result.append("Fastest time: ").append(pingStats.minTimeMsg()).append(" ms\n");
		result.append("Slowest time: ").append(pingStats.maxTimeMsg()).append(" ms \n"); 
		result.append("Last time: ").append(pingStats.lastTime()).append(" ms \n");  
		
		return result.toString();
	}
}
