/*
 * Bridges events from a native library to Java listeners. Naming an instance registers it in a
 * static name map and with the native side. Events come in through dispatchEvent, or pollEvents
 * pulls them from the native handle, and each is tagged with its dispatcher. They are then either
 * delivered at once to this instance's listeners or added to one static queue shared by all
 * instances. A single static timer task polls every registered instance, drains that queue and
 * calls dispatchEventSynchronous on each event's own dispatcher.
 */
package com.eltenix.platform.events;

import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.ConstantDescriptor;
import com.eltenix.platform.utils.ConstantDescriptors;
import com.eltenix.platform.utils.NativeWrapperObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatcher for events arriving from JNI Library
 */
public class JNIEventDispatcher extends NativeWrapperObject implements EventDispatcher {
	static Logger logger = LoggerFactory.getLogger(JNIEventDispatcher.class);
	/**
	 * Registry keyed by name; registering a second instance under the same name replaces the
	 * first.
	 */
	static Map<String, EventDispatcher> dispatchers = new ConcurrentHashMap<String, EventDispatcher>();
	/**
	 * Single queue for all instances; pollEvents and dispatchEventAsync fill it, and the timer
	 * task drains it.
	 */
	private static Queue<JNILibraryEvent> eventQueue = new ConcurrentLinkedQueue<JNILibraryEvent>();
	
	long handle;
	String name;
	
	/**
	 * These flags are static, so they apply to every instance; polling is also passed to the
	 * native side.
	 */
	static boolean s_synchronous = false;
	static boolean s_usePolling = true;

	/**
	 * A copy-on-write set, so listeners can be added or removed while a dispatch loop is iterating
	 * over it.
	 */
	Set<Listener> listeners = new CopyOnWriteArraySet<Listener>();
	public static final long DEFAULT_INTERVAL = 125;
	
	private static final boolean ENABLE_DISPATCHER = true;
	public static long s_interval = DEFAULT_INTERVAL;
	
	//***********************************************************************
	//		Construction 
	//***********************************************************************
	
	static AsyncQueuedDispatcher dispatcher = new AsyncQueuedDispatcher(DEFAULT_INTERVAL);
	
	static {
		// Runs once at class load, and the native call needs the library linked by then.
		dispatcher.setEnabled(ENABLE_DISPATCHER);
		setDispatcherPolling(s_usePolling);
	}
	
	public JNIEventDispatcher() {
	}
	
	/**
	 * Setting the name also registers the instance, so a dispatcher built with a name is live at
	 * once.
	 */
	public JNIEventDispatcher(String name) {
		this();
		setName(name);
	}
	
	protected void initialize(String name) {
		//  Fill this out in derivatives
	}
	
	@Override protected void finalize() throws Throwable {
		// Deregisters when the instance is garbage collected; if it was the last one, this shuts
		// down the whole shared dispatcher.
		deRegister();
		super.finalize();
	}
	
	
	/**
	 * Stops the timer task and drops every registered dispatcher and every queued event not yet
	 * delivered.
	 */
	public static void shutDown() {
		logger.info("Shutting down Asynchronous Queue dispatcher for JNIEventDispatcher");

		dispatcher.cancel();

		dispatchers.clear();
		eventQueue.clear();
		System.gc();
	}
	
	public static void startUp() {
		logger.info("Startup Dispatcher");
		// Schedules the timer only when it is not already recurring; otherwise the call only logs.
		if (!dispatcher.isRecurrentScheduled()) {
			logger.info("Starting Asynchronous Queue dispatcher for JNIEventDispatcher");
			dispatcher.checkScheduled();
		}
	}

	public void register() {
		// The map entry comes first, then the timer check, then the native registration; a null
		// name fails here because ConcurrentHashMap rejects null keys.
		dispatchers.put(getName(), this);
		dispatcher.checkScheduled();
		register(getName());

	}

	



	private void deRegister() {
		logger.info("Deregistering dispatcher "+getName());
		
		// remove(key, value) removes the entry only while it still maps to this very instance, so
		// an instance that was replaced cannot evict its successor; shutdown follows only when the
		// map becomes empty.
		if (dispatchers.remove(getName(), this) && dispatchers.size() == 0) {
			
			shutDown();
		}
	}

	public static void setSynchronous(boolean value) {
		s_synchronous = value;
	}
	
	public static boolean isSynchronous() {
		return s_synchronous;
	}
	
	public String  getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
		logger.debug("Setting name "+name);
		register();
	}
	
	static Queue<JNILibraryEvent> getEventQueue() {
		return eventQueue;
	}
	
	public static boolean existsDispatcher(String name) {
		return getDispatcher(name) != null;
	}
	
	public static EventDispatcher getDispatcher(String name) {
		EventDispatcher dispatcher = dispatchers.get(name);
		return dispatcher;
	}

	public static void addListener(String packageName, EventDispatcher.Listener listener) {
		EventDispatcher dispatcher = getDispatcher(packageName);
		// The name must already be registered, because getDispatcher returns null for an unknown
		// name.
		dispatcher.addListener(listener);
	}

	@Override
	public void addListener(Listener listener) {
		if( !listeners.contains(listener) ) {
			listeners.add(listener);
		}
	}

	
	public static void setPolling(boolean status) {
		s_usePolling = status;
		setDispatcherPolling(status);
	}

	public static boolean usePolling() {
		return s_usePolling;
	}
	
	static void pollAllEvents() {
		// Polls a snapshot of the values, so dispatchers added or removed during the pass do not
		// change it.
		List<EventDispatcher> dispatcherList = new ArrayList<EventDispatcher>(dispatchers.values());
		for (EventDispatcher dispatcher: dispatcherList) {
			dispatcher.pollEvents();
		}
	}
	
	@Override
	public void pollEvents() {
		// Drains the native handle until it reports no more events or returns null, and tags each
		// event with this instance so the timer task routes it back here.
		while (hasMoreEvents()) {
			JNILibraryEvent event = pollNextEvent();
			if (event == null) {
				break;
			}
			
			event.setDispatcher(this);
			eventQueue.add(event);
		}
	}

	//***********************************************************************
	//		EventDispatcher implementation
	//***********************************************************************
	public synchronized void dispatchEvent(String module, int eventID, long timeStamp, Object source, List<Object> params) {
		// The descriptor lookup and the string concatenation run for the log message even when
		// debug logging is off.
		ConstantDescriptor  descriptor = ConstantDescriptors.getDescriptor(module);
		logger.debug("Dispatching event entry "+module+" eventId "+descriptor.getConstantName(eventID));
	
		// A null source becomes this dispatcher, because EventObject rejects a null source.
		if (source == null) {
			source = this;
		}
		JNILibraryEvent event = new JNILibraryEvent(module, eventID, source, params);

		logger.debug("Received event \n"+event);
		// The caller's timestamp becomes the send time, while the event constructor has already
		// set the receive time to now.
		event.setTimeStampSend(timeStamp);
		event.setDispatcher(this);
		
		dispatchEvent(event);
	}
	
	public void trigger() {
		System.out.println("Trigger method is called");
		this.pollEvents();
	}
	
	
	public void dispatchEvent(JNILibraryEvent event) {
		// Events that already carry a dispatcher keep it and their receive time; only untagged
		// events are stamped here.
		if (event.getDispatcher() == null) {
			event.setDispatcher(this);
			event.setTimeStampReceive(System.currentTimeMillis());
		}
		// The static flag decides between delivery on the calling thread and queuing for the timer
		// thread.
		if (isSynchronous()) {
			dispatchEventSynchronous(event);
		} else {
			logger.debug("Enqueuing JNI Event : \n"+event);
			dispatchEventAsync(event);
		}
	}

	/** dispatch directly to listeners in this thread
	 */
	public void dispatchEventSynchronous(JNILibraryEvent event) {
		logger.debug("Dispatching event new2 "+event);

		// Each listener is isolated: any Throwable it throws is logged and the remaining listeners
		// still get the event.
		for (Listener listener: listeners) {
			try {
				listener.onEvent(event);
			} catch (Throwable e) {
				logger.error("Exception "+e.toString()+" thrown on listener "+Commons.classShortName(listener)+"\n"+event );
				logger.error(Commons.formatErrorStack(e));
			}
		}
	}

	/** dispatch to queue as executed by worker thread 
	 */
	public void dispatchEventAsync(JNILibraryEvent event) {
		eventQueue.add(event);
	}
	
	@Override
	public void removeListener(Listener listener) {
		listeners.remove(listener);

	}

	//***********************************************************************
	//		Native methods
	//***********************************************************************
	public static void libraryLogSynchronize() {
		// Passes the current wall-clock time in ms to the native library.
		libraryLogSynchronize(System.currentTimeMillis());
	}

	
	public native static void libraryLogSynchronize(long timeStamp);

	//***********************************************************************
	//		Native method impls
	//***********************************************************************
	protected native void closeHandle();
	protected native void initHandle();
	protected native boolean hasMoreEvents();
	/**
	 * Called only through pollEvents after hasMoreEvents; it is synchronized on this instance.
	 */
	protected synchronized native JNILibraryEvent pollNextEvent(); 
	protected native void register(String name);
	

	/**
	 * Sets the native polling mode; both the static initializer and setPolling call it.
	 */
	public native static void setDispatcherPolling(boolean polling);

	
}
