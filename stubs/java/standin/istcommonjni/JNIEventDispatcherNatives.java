// Part of the plain stand-in for the proprietary native library ISTCommonJNI (not the real SDK).
package standin.istcommonjni;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.eltenix.platform.events.JNIEventDispatcher;
import com.eltenix.platform.events.JNILibraryEvent;

import standin.Handles;

/**
 * Stand-in for the natives of com.eltenix.platform.events.JNIEventDispatcher. The stand-in libraries post
 * their events with {@link #postEvent} to the dispatcher registered under a name: while polling is on
 * (setDispatcherPolling) they wait in that dispatcher's queue until it polls them, otherwise they are
 * handed to its dispatchEvent at once, as the library's callback would.
 */
public class JNIEventDispatcherNatives {

	static final Map<String, JNIEventDispatcher> registered = new ConcurrentHashMap<>();
	static volatile boolean polling = true;
	static volatile long clockOffset = 0;

	static class State {
		String name;
		Queue<JNILibraryEvent> events = new ConcurrentLinkedQueue<>();
	}

	public static void initHandle(JNIEventDispatcher self) {
		Handles.attach(self, new State());
	}

	public static void closeHandle(JNIEventDispatcher self) {
		State state = Handles.get(self);
		if (state != null && state.name != null) {
			registered.remove(state.name, self);
		}
		Handles.release(self);
	}

	public static void register(JNIEventDispatcher self, String name) {
		State state = Handles.get(self);
		state.name = name;
		registered.put(name, self);
	}

	public static boolean hasMoreEvents(JNIEventDispatcher self) {
		State state = Handles.get(self);
		return state != null && !state.events.isEmpty();
	}

	public static JNILibraryEvent pollNextEvent(JNIEventDispatcher self) {
		State state = Handles.get(self);
		return state == null ? null : state.events.poll();
	}

	public static void setDispatcherPolling(boolean usePolling) {
		polling = usePolling;
	}

	/**
	 * Sets the library's event clock to the given Java time stamp
	 */
	public static void libraryLogSynchronize(long timeStamp) {
		clockOffset = timeStamp - System.currentTimeMillis();
	}

	/**
	 * Posts an event of the library to the dispatcher registered under the name.
	 * 
	 * @return false when no dispatcher is registered under the name
	 */
	public static boolean postEvent(String dispatcherName, String module, int eventId, Object source, List<Object> params) {
		JNIEventDispatcher dispatcher = registered.get(dispatcherName);
		if (dispatcher == null) {
			return false;
		}
		long timeStamp = System.currentTimeMillis() + clockOffset;
		if (polling) {
			JNILibraryEvent event = new JNILibraryEvent(module, eventId, source == null ? dispatcher : source, params);
			event.setTimeStampSend(timeStamp);
			State state = Handles.get(dispatcher);
			state.events.add(event);
		} else {
			dispatcher.dispatchEvent(module, eventId, timeStamp, source, params);
		}
		return true;
	}
}
