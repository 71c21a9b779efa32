/*
 * Tracks an activity's lifecycle as bit flags in a synchronized bitmask: the on* callbacks set or
 * clear flags and log the new state, and paused(), destroyed() and saveInstanceState() read them
 * back.
 */
package branelia.shared.activity.base;

import utils.S;
import utils.SynchronizedBitmask;

public class ActivityStateMask extends SynchronizedBitmask {
	/**
	 * Each flag is a distinct power of two, so flags combine, e.g. paused plus saved-state gives
	 * 3.
	 */
	public static long SAVE_INSTACE_STATE = 1;
	public static long PAUSE = 2;
	public static long DESTROYED = 4;
	
	public boolean paused() {
		return isStateSet(PAUSE);
	}

	public boolean destroyed() {
		return isStateSet(DESTROYED);
	}
	
	public boolean saveInstanceState() {
		return isStateSet(SAVE_INSTACE_STATE);
	}
	
	/**
	 * Resuming clears the pause and saved-state flags but leaves DESTROYED; nothing in this class
	 * clears that flag.
	 */
	public void onResume() {
		unsetAndReturn( SAVE_INSTACE_STATE );
		unsetAndReturn( PAUSE );
		logState("Resume");
	}
	
	public void onDestroy() {
		setState( DESTROYED );
		logState("Destroy");
	}
	
	public void onSaveInstanceState() {
		setState( SAVE_INSTACE_STATE );
		logState("SaveInstanceState");
	}
	
	public void onPause() {
		setState(PAUSE);
		logState("Pause");
	}
	
	private void logState(String state) {
		S.log("ActivityStateMask: " + state + " " + this);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(paused() ? "paused " : "");
		sb.append(destroyed() ? "destroyed " : "");
		sb.append(saveInstanceState() ? " save instace " : "");
		return sb.toString();
	}
}
