/*
 * Runnable that reports an activity resume to the helper's TwsPlatform. Like PauseTask, it runs
 * only once the helper has a platform.
 */
package branelia.activity.base;

class ResumeTask implements Runnable {

	final TwsPlatformBindHelper helper;
	
	ResumeTask(TwsPlatformBindHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void run() {
		helper.platform().onResume();
	}

}
