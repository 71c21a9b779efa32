/*
 * Releases the MediaPlayer that TradeListener created for one trade beep once playback ends, so
 * each beep frees its own player.
 */
package branelia.app;

import android.media.MediaPlayer;

class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final TradeListener owner;
	final MediaPlayer mediaPlayer;

	BeepCompletionListener(TradeListener owner,
			MediaPlayer mediaPlayer) {
		super();
		this.owner = owner;
		this.mediaPlayer = mediaPlayer;
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		mediaPlayer.release();
		
	}
	
	
}
