package utils;

public class ListenersList extends ArrayList {

	public void notifyListeners( IListenerAction action) {
		int listenersNum = size();
		Object[] listeners = new Object[ listenersNum];
		copyInto( listeners);
		for( int i = 0; i < listenersNum; i++) {
			Object connectionListener = listeners[ i];
			action.doAction( connectionListener);
		}
	}
	
	public static interface IListenerAction {
		public void doAction( Object listenerObj);
	}	
}
