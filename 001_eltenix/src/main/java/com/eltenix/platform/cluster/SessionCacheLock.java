/*
 * Implements the cluster lock as an entry in a SessionCacheMap. Acquiring puts a value under a key
 * derived from the lock name, releasing removes it, and the lock counts as held while that key has
 * a value. AbstractClusterLock builds its polling, timeout and stale-lock handling on these three
 * primitives.
 */
package com.eltenix.platform.cluster;

import com.eltenix.platform.cache.CacheUtils;
import com.eltenix.platform.cache.SessionCacheMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionCacheLock extends AbstractClusterLock {
	static Logger logger = LoggerFactory.getLogger(SessionCacheLock.class);

	/**
	 * The one-argument constructor reads this shared map when the lock is created, so it must be
	 * set first; changing it later does not affect existing locks.
	 */
	static SessionCacheMap<String, Object> DefaultCacheMap;
	
	SessionCacheMap<String, Object> cacheMap;
	String lockName;
	Integer lockValue = 41;
	
	public static SessionCacheMap<String, Object> getDefaultCacheMap() {
		return DefaultCacheMap;
	}


	public static void setDefaultCacheMap(SessionCacheMap<String, Object> defaultCacheMap) {
		DefaultCacheMap = defaultCacheMap;
	}

	public SessionCacheLock() {
	}


	public SessionCacheLock(String lockName) {
		this(lockName, DefaultCacheMap);
	}

	public SessionCacheLock(String lockName, SessionCacheMap<String, Object> cacheMap) {
		setLockName(lockName);
		setCacheMap(cacheMap);
	}
	
	/**
	 * Two instances with the same name and map compete for the same cache entry.
	 */
	protected String keyName() {
		return CacheUtils.specialKeyName(CacheUtils.SpecialKey.Lock, lockName);
	}

	public String getLockName() {
		return lockName;
	}
	public void setLockName(String lockName) {
		this.lockName = lockName;
	}
	public SessionCacheMap<String, Object> getCacheMap() {
		return cacheMap;
	}
	public void setCacheMap(SessionCacheMap<String, Object> cacheMap) {
		this.cacheMap = cacheMap;
	}

	/**
	 * Reads the entry with get instead of the base class's acquire-then-release probe, so checking
	 * the state never briefly takes the lock.
	 */
	@Override
	protected boolean isLockedAtomic() {
		return cacheMap.get(keyName()) != null;
	}

	@Override
	protected boolean lockAtomic() {
		return cacheMap.putLock(keyName(), lockValue);
	}


	@Override
	protected boolean releaseAtomic() {
		// Returns true only if an entry was present, so releasing an unheld lock gives false and
		// the base release skips unTouch.
		Object prior = cacheMap.remove(keyName());
		return prior != null;
	}
}
