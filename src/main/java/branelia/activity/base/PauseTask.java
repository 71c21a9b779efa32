/*
 * Runnable that tells the helper's TwsPlatform the activity paused; addOnBindTask runs it only
 * after platform() is set.
 */
package branelia.activity.base;

class PauseTask implements Runnable {

	final TwsPlatformBindHelper helper;
	
	PauseTask(TwsPlatformBindHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void run() {
		helper.platform().onPause();
	}

}
