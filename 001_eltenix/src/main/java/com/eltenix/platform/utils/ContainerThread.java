package com.eltenix.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container thread objects are useful for parallel processing.
 * 
 *
 */
public abstract class ContainerThread extends Thread {
	
	static Logger logger = LoggerFactory.getLogger(ContainerThread.class);

	/**
	 * Volatile so that a flag changed by one thread is seen by the loop running in another.
	 */
	volatile boolean finished = false;
	volatile boolean terminated = false;

	/**
	 * Call only after start. run resets terminated, and only run sets finished, so before start
	 * this would poll forever. Returns after the current runTask call ends, checking once a
	 * second.
	 */
	public void waitComplete() {
		if (!isTerminated()) {
			setTerminated(true);
		}
		while (!isFinished()) {
			Commons.waitMillis(1000);
		}
	}

	@Override
	public void run() {
		setTerminated(false);
		setFinished(false);
		// keep on processing runTask until the terminated state is set.
		while (!isTerminated()) {
			// runTask is called back to back with no pause, and a failure is logged while the loop
			// continues.
			try {
				// abstract call to run task
				runTask();
			} catch (Exception e) {
				logger.error("Failure on runTask",e);
			}
		}
		// set state - finished.
		setFinished(true);

	}

	/**
	 * abstract method to subclass and react when called..
	 */
	public abstract void runTask();

	/**
	 * check is finished ..
	 * 
	 * @return
	 */
	public boolean isFinished() {
		return finished;
	}

	/**
	 * set completion status..
	 */
	public void setFinished(boolean setting) {
		finished = setting;
	}

	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * set if we want to terminate this thread.
	 * 
	 * @param status
	 */
	public void setTerminated(boolean status) {
		terminated = status;
	}
	
	long idleWaitTime = 2000;
	
	public long getIdleWaitTime() {
		return idleWaitTime;
	}

	public void setIdleWaitTime(long idleWaitTime) {
		this.idleWaitTime = idleWaitTime;
	}

	public void sleepIdleTime() {
		Commons.waitMillis(getIdleWaitTime());
	}
	
	public static interface Factory {
		public ContainerThread newInstance();
	}

}
