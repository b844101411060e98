/*
 * A contract for obtaining a SessionCacheMap by cache name and expiry period.
 */
package com.eltenix.platform.cache;

public interface SessionCacheMapFactory
{
  <K,T>  SessionCacheMap<K,T>  getCacheMap(String cacheName,long expiryPeriod);
}
