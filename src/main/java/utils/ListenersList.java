/*
 * A list of listeners that runs one action for each of them.
 */
package utils;

public class ListenersList extends ArrayList {

	public void notifyListeners( IListenerAction action) {
		int listenersNum = size();
		// Copies into an array first, so listeners added or removed during an action do not
		// disturb this pass.
		Object[] listeners = new Object[ listenersNum];
		copyInto( listeners);
		for( int i = 0; i < listenersNum; i++) {
			Object listener = listeners[ i];
			action.doAction( listener);
		}
	}
	
	public static interface IListenerAction {
		public void doAction( Object listenerObj);
	}	
}
