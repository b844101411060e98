/*
 * Keeps a per-process table of named locks, each mapped to the id of the thread that took it, in
 * an expiring map shared by every InstanceLock from the single static manager. Clients hold an
 * InstanceLock bound to a name. Acquiring polls until the name is absent and then claims it under
 * a monitor, while releasing removes the entry only for the owning thread. ProcessLockClient adds
 * default methods that do nothing when no lock has been assigned.
 */
package com.eltenix.platform.tools;

import com.eltenix.platform.cache.ExpiringMap;
import com.eltenix.platform.utils.Commons;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

/**
 * A lock manager implementation with a local lock table
 * <p>
 * This class provides a very basic processing lock implementation. The data is stored locally
 * with expiry for stale locks and does not protect against concurrent locking in a cluster environment although it does 
 * work in single process environments.
 *
 */
@ManagedResource(objectName = "ABIS:type=System,name=ProcessLocks,mode=Status", description = "JMS Console")
public class ProcessLockManager {

	public interface ProcessLockClient {
		
		void setProcessLock(InstanceLock instanceLock);
		
		InstanceLock getProcessLock();
		
		/**
		 * Each call makes a new InstanceLock from the shared manager, so separate instances with
		 * the same name contend for the same table entry.
		 */
		default void setProcessLockName(String lockName) {
			InstanceLock lock = ProcessLockManager.getInstance().createInstanceLock(lockName);
			setProcessLock(lock);
		}
		
		
		@ManagedAttribute
		default String getProcessLockName() {
			return hasLock() ? getProcessLock().getLockName() : null;
		}

		
		default boolean hasLock() {
			return getProcessLock() != null;
		}
		
		default void waitUnlocked() {
			if (hasLock()) {
				getProcessLock().waitUnlocked();
			}
		}
		
		default void acquireLock() {
			if (hasLock()) {
				getProcessLock().lockExclusive();
			}
		}

		
		default void releaseLock() {
			if (hasLock()) {
				getProcessLock().releaseLock();
			}
		}
	}
	/**
	 * Maps a lock name to the owning thread id and is created lazily by getLockThreadMap with the
	 * current expiryPeriod.
	 */
	ExpiringMap<String, Long> lockThreadMap;
	long expiryPeriod = 100000;
	long defaultPollPeriod = 500;
	Object acquireMonitor = new Object();
	static ProcessLockManager instance = new ProcessLockManager();
	
	public static ProcessLockManager getInstance() {
		return instance;
	}
	
	public static class InstanceLock {
		ProcessLockManager manager;
		String lockName;
		
		public InstanceLock(ProcessLockManager lockManager, String lockName) {
			this.manager = lockManager;
			this.lockName = lockName;
		}
		
		public ProcessLockManager getManager() {
			return manager;
		}
		
		public String getLockName() {
			return lockName;
		}
		
		public boolean isLocked() {
			return manager.isLocked(lockName);
		}
		
		public boolean lockExclusive(){
			return lockExclusive(manager.defaultPollPeriod);
		}

		public boolean lockExclusive(long pollPeriod) {
			return manager.waitForLock(lockName,pollPeriod);
		}
		
		public boolean releaseLock() {
			return manager.unlock(lockName);
		}
		
		public void waitUnlocked() {
			waitUnlocked(manager.defaultPollPeriod);
		}
		
		public void waitUnlocked(long pollPeriod) {
			manager.waitUnlock(lockName,pollPeriod);
		}
	}

	public InstanceLock createInstanceLock(String lockName) {
		return new InstanceLock(this,lockName);
	}
	
	public boolean isLocked(String lockName) {
		return getLockThreadMap().contains(lockName);
	}
	
	public void waitUnlock(String lockName, long pollPeriod) {
		while(isLocked(lockName)) {
			Commons.waitMillis(pollPeriod);
		}
	}

	/**
	 * Loops until this thread claims the name. It first polls until the name is free, then checks
	 * and puts again under acquireMonitor, because another thread may take the name between the
	 * poll and the claim. It only ever returns true.
	 */
	public boolean waitForLock(String lockName, long pollPeriod) {
		boolean status = false;
		while ( ! status) {
			waitUnlock(lockName, pollPeriod);
			synchronized (acquireMonitor) {
				status = tryLock(lockName);
			}
		}
		return status;
	}
	
	
	private boolean tryLock(String lockName) {
		boolean status = false;
		if ( ! isLocked(lockName)) {
			// Uses the field directly because the isLocked call just before has already created
			// the map through getLockThreadMap.
			lockThreadMap.put(lockName, Thread.currentThread().getId());
			status = true;
		}
		return status;
	}

	/**
	 * Returns false when the name is not held or is held by another thread. For example, an entry
	 * stored with thread id 12 is left in place when thread 15 calls this.
	 */
	public boolean unlock(String lockName) {
		boolean result = false;
		Long lockThread = getLockThreadMap().get(lockName);
		if (lockThread != null) {
			if (lockThread == Thread.currentThread().getId()) {
				result = lockThreadMap.remove(lockName) != null;
			}
		}		
		return result;
	}

	@ManagedAttribute
	public long getDefaultPollPeriod() {
		return defaultPollPeriod;
	}

	@ManagedAttribute
	public void setDefaultPollPeriod(long defaultPollPeriod) {
		this.defaultPollPeriod = defaultPollPeriod;
	}

	
	@ManagedAttribute
	public long getExpiryPeriod() {
		return expiryPeriod;
	}

	@ManagedAttribute
	public void setExpiryPeriod(long expiryPeriod) {
		this.expiryPeriod = expiryPeriod;
		// Also updates an existing map. Before the first lock use, the new value is picked up when
		// the map is created.
		if (lockThreadMap != null) {
			lockThreadMap.setExpiryPeriod(expiryPeriod);
		}
	}
	
	private ExpiringMap<String, Long> getLockThreadMap() {
		if (lockThreadMap == null) {
			lockThreadMap = new ExpiringMap<String, Long>(expiryPeriod);
		}
		return lockThreadMap;
	}
}
