/*
 * Registered with Control by Client.startTradeOccuredListener. On each trade, when beep-for-trade
 * is configured, it plays a one-shot beep whose player BeepCompletionListener releases, and
 * vibrates for 500 ms; with the setting off nothing happens.
 */
package branelia.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import branelia.shared.persistent.Config;

import trades.ITradeOccuredListener;

class TradeListener implements ITradeOccuredListener {

	final Client client;

	TradeListener(Client client) {
		super();
		this.client = client;
	}

	
	/** beeps and vibrates on trade if configured */
	@Override
	public void tradeOccured() {
		if (Config.INSTANCE.beepForTrade()) {
			final TwsApp app = TwsApp.instance();
			final MediaPlayer mediaPlayer = MediaPlayer.create(app, R.raw.beep);
			mediaPlayer.setLooping(false);
			mediaPlayer.setOnCompletionListener( new BeepCompletionListener(this, mediaPlayer));
			mediaPlayer.start();
			// vibrate
			Vibrator v = (Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(500);
		}
	}

}
