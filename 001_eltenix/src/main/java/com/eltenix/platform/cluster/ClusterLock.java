package com.eltenix.platform.cluster;

/**
 * A cluster-wide mutex. A timeOut of 0 waits indefinitely, and a successful lock call should be
 * paired with release.
 */
public interface ClusterLock {
	
	/**
	 * Lock should be created cluster wide and should not be present if it 'timed out'.
	 */
	public boolean lock() ;

	/**
	 * 
	 * @param timeOut time duration in milliseconds when lock is deemed lapsed.
	 * @return
	 */
	public boolean lock(long timeOut);

	/**
	 * We shall use this api to poll for a cluster wide mutex
	 * 
	 * @param timeOut time to wait. 
	 * 		0 indicates wait forever or until someone wakes the poll thread.
	 * @param pollIdleTime time to wait between polls when lock fails.
	 * 
	 * @return
	 */
	public boolean lock(long timeOut, long pollIdleTime) ;

	/**
	 * Attempt immediate lock. If not can lock false is returned.
	 * @return
	 */
	public boolean lockImmediate();
	
	/**
	 * 
	 * @return isLocked and peek lock status. Note this method
	 * inherits lock() methods equally effective over mutex objects.
	 */
	public boolean isLocked();
	
	/**
	 * The result reports whether a held lock was actually removed.
	 */
	public boolean release();
}
