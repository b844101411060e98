/*
 * Timer task that delivers the events of the native event dispatchers on a fixed interval. Each
 * run asks every registered dispatcher to move its pending native events into the one static
 * queue. It then empties that queue and hands each event back to the dispatcher that queued it,
 * for delivery to that dispatcher's listeners on this timer thread. The run time is measured and
 * logged when it passes a threshold.
 */
package com.eltenix.platform.events;

import com.eltenix.platform.utils.GKTimerTask;
import com.eltenix.platform.utils.Profiler;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AsyncQueuedDispatcher extends GKTimerTask {
	static Logger logger = LoggerFactory.getLogger(AsyncQueuedDispatcher.class);

	/**
	 * Run time in ms above which a run is logged at warn level; it is checked before the info
	 * threshold.
	 */
	long warnThreshold = 100;
	long infoThreshold = 50;
	
	
	/**
	 * When false, events are still taken off the queue and counted but are not delivered, so they
	 * are dropped.
	 */
	boolean enabled = true;
	//***********************************************************************
	//		Construction 
	//***********************************************************************
	AsyncQueuedDispatcher() {
		this(JNIEventDispatcher.DEFAULT_INTERVAL);
	}
	
	AsyncQueuedDispatcher( long interval)  {
		logger.debug("Initialising JNI event scheduler  with interval "+interval);
		setInterval(interval);
	}

	 public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	protected void runTask() {
		Profiler.TimeStamp timer = Profiler.getTimer();
	    
	    // Polling first, so events still pending on the native side are delivered in this same
	    // run.
	    JNIEventDispatcher.pollAllEvents();
		Queue<JNILibraryEvent> queue = JNIEventDispatcher.getEventQueue();
		
		
		int nEvents = 0;
		
		
		JNILibraryEvent event = null;
		while( (event = queue.poll()) != null) {
			JNIEventDispatcher dispatcher = event.getDispatcher() ;
			if (dispatcher == null) {
				logger.debug("Corrupted dispatcher");
			} else {
			
				if( isEnabled() ) {
					dispatcher.dispatchEventSynchronous(event);
				}
			}
			nEvents++;
		}
		
		double delay = timer.getLapsedTimeMilli();
		// Example with the defaults: a 40 ms run logs nothing, a 70 ms run logs at info and a 150
		// ms run logs at warn.
		if (delay > warnThreshold) {
			logger.warn("Queue check complete - processed "+nEvents+" events in "+delay+" ms");
		} else if (delay > infoThreshold) {
			logger.info("Queue check complete - processed "+nEvents+" events in "+timer.getLapsedTimeMilli()+" ms");
		}
	}
	
	public long getWarnThreshold() {
		return warnThreshold;
	}

	public void setWarnThreshold(long warnThreshold) {
		this.warnThreshold = warnThreshold;
	}

	public long getInfoThreshold() {
		return infoThreshold;
	}

	public void setInfoThreshold(long infoThreshold) {
		this.infoThreshold = infoThreshold;
	}


}
