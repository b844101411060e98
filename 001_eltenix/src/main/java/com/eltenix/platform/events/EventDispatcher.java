/*
 * Contract for a named event source that takes in raw event data, polls pending events and
 * notifies registered listeners.
 */
package com.eltenix.platform.events;

import java.util.List;

public interface EventDispatcher {
	void dispatchEvent(String module, int eventID, long timeStamp, Object source, List<Object> params);
	void addListener(Listener listener);
	void removeListener(Listener listener);
	void pollEvents();
	public interface Listener {
		public void onEvent(JNILibraryEvent event);
	}
}
