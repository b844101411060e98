/*
 * Holds one process-wide SessionCacheMap behind a static instance, with static helpers that
 * forward to that instance. The map has to be injected through setSessionCache before any put, get
 * or lock call; until then isEnabled is false. Context-qualified keys put the key before the
 * context, joined by @, and cluster locks are built over the same map.
 */
package com.eltenix.platform.rest;

import com.eltenix.platform.cache.CacheUtils;
import com.eltenix.platform.cache.SessionCacheMap;
import com.eltenix.platform.cluster.ClusterLock;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.StringUtils;

import java.io.Serializable;

public class GlobalSessionCache {
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	static GlobalSessionCache instance = new GlobalSessionCache();

	public static GlobalSessionCache getInstance() {
		return instance;
	}


	SessionCacheMap<String, Object> sessionCache;

	public SessionCacheMap<String, Object> getSessionCache() {
		return sessionCache;
	}

	public void setSessionCache(SessionCacheMap<String, Object> sessionCache) {
		this.sessionCache = sessionCache;
	}
	
	public void putSessionData(String key, Serializable value)
	{
		sessionCache.put(key, value);		
	}

	public Object getSessionData(String key)
	{
		return sessionCache.get(key);		
	}
	
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getSessionData(String key, Class<T> clazz)
	{
		// Goes through Commons.dynamicCast rather than a bare cast, so what a mismatched type
		// yields depends on that helper.
		return Commons.dynamicCast(getSessionData(key), clazz);
	}
	
	
	public static String asContextKey(String context, String key)
	{
		// The key comes first: asContextKey("ctx", "k") passes k, then ctx, to concat2 with @ as
		// separator.
		return StringUtils.concat2("@", key, context);
	}

	public static void put(String context, String key, Serializable value)
	{
		put(asContextKey(context, key), value);		
	}

	public static void put(String key, Serializable value)
	{
		getInstance().putSessionData(key, value);		
	}

	public static Object get(String key)
	{
		return getInstance().getSessionData(key);		
	}
	
	@SuppressWarnings("unchecked")
	public static  <T extends Serializable> T get(String key, Class<T> clazz)
	{
		return Commons.dynamicCast(get(key), clazz);		
	}

	public static  <T extends Serializable> T get(String context, String key, Class<T> clazz)
	{
		return get(asContextKey(context, key), clazz);
	}
	
	public ClusterLock getClusterLock(String name)
	{
		// The lock is created over the same map as the session data, and the two-argument form
		// qualifies the name exactly like asContextKey.
		return CacheUtils.createClusterLock(sessionCache, name);
	}
	
	public ClusterLock getClusterLock(String context, String name)
	{
		return getClusterLock(asContextKey(context, name));
	}

	boolean isEnabled()
	{
		return sessionCache != null;
	}

	
}
