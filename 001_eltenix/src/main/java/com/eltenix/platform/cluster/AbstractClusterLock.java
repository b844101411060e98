package com.eltenix.platform.cluster;

import com.eltenix.platform.utils.Profiler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractClusterLock implements ClusterLock {
	static Logger logger = LoggerFactory.getLogger(AbstractClusterLock.class);
	
	long pollIdleTime = 100;
	long expiryTime = 0;
	long lockStartTime = 0;
	private long lastReleaseTime = 0;
	
	public long getPollIdleTime() {
		return pollIdleTime;
	}
	public void setPollIdleTime(long pollIdleTime) {
		this.pollIdleTime = pollIdleTime;
	}
	public long getExpiryTime() {
		return expiryTime;
	}
	/**
	 * 
	 * @param timeOut Time in milliseconds when a lock is to be considered 
	 * stale and nullified.
	 * 0 disables stale timeout.
	 */
	public void setExpiryTime(long timeOut) {
		this.expiryTime = timeOut;
	}
	public long getLockStartTime() {
		return this.lockStartTime;
	}
	public long getLastReleaseTime() {
		return this.lastReleaseTime;
	}
	
	protected void setLockStartTime(long lockStartTime) {
		this.lockStartTime = lockStartTime;
	}
	public long lockDuration() {
		// Zero when no acquisition is recorded; for example, a start at 1000 ms read at 1250 ms
		// gives 250.
		return lockStartTime == 0 ? 0 : (System.currentTimeMillis()-lockStartTime);
	}
	
	public boolean isTimedOut() {
		// An expiry of 0 never times out. Otherwise the duration must be strictly greater than the
		// expiry: with 500, a duration of 500 is still live and 501 is stale.
		return (expiryTime > 0) && (lockDuration() > getExpiryTime());
	}

	public void checkStaleLock() {
		// The default isLockedAtomic probes by briefly taking and releasing a free lock, so this
		// check can itself change lastReleaseTime.
		if(isLockedAtomic() && isTimedOut()) {
			release();
		}
	}

	/**
	 * Lock should be created cluster wide and should not be present if it 'timed out'.
	 */
	@Override
	public boolean lock() {
		return lock(0);
	}

	@Override
	public boolean lock(long timeOut) {
		return lock(timeOut, getPollIdleTime());
	}

	/**
	 * We shall use this api to poll for a cluster wide mutex
	 */
	@Override
	public boolean lock(long timeOut, long pollIdleTime) {
		// One attempt is made before the timer starts. A timeOut of 0 creates no timer, so only
		// acquisition or this instance's expiry check ends the loop.
		boolean status = lockImmediate();
		
		Profiler.TimeStamp ts = null;
		if(timeOut > 0) {
			ts = Profiler.getTimer();
		}
		while(!status) {
			if(isTimedOut() || (ts != null && ts.getLapsedTimeMilli() >= timeOut)) {
				break;
			}
			try {
				Thread.sleep(pollIdleTime);
				status = lockImmediate();
				
			} catch (InterruptedException e) {
				logger.trace("Wake lock thread");
			}
		}
		// Stamped only on success so lockDuration counts from acquisition.
		if(status) {
			touch();
		}
		return status;
	}
	
	/**
	 * 
	 * @return isLocked and peek lock status. Note this method
	 * inherits lock() methods equally effective over mutex objects.
	 */
	public boolean isLocked() {
		checkStaleLock();
		return isLockedAtomic();
	}

	@Override
	public boolean lockImmediate() {
		checkStaleLock();
		return lockAtomic();
	}

	@Override
	public boolean release() {
		boolean status = releaseAtomic();
		if(status) {
			unTouch();
		}
		return status;
	}
	
	/**
	 * Record the time the lock was acquired.
	 */
	protected void touch() {
		lockStartTime = System.currentTimeMillis();
	}

	protected void unTouch() {
		setLockStartTime(0);
		lastReleaseTime = System.currentTimeMillis();
	}
	
	protected boolean isLockedAtomic() {
		// If the probe acquires the lock, it is released at once, so a free lock is reported
		// unlocked and stays free.
		boolean canLock = lockAtomic();
		if(canLock) {
			release();
		}
		return !canLock;
	}
	
	/**
	 * Lock without any checks.
	 * 
	 * @return
	 */
	protected abstract boolean lockAtomic();
	
	protected abstract boolean releaseAtomic();
}
