/*
 * A key-value cache contract with an expiry period and a maximum size. Its default methods build
 * typed reads on top of get: a class-cast variant through Commons.dynamicCast, a variant that
 * takes a default value, numeric helpers, and poll, which reads an entry and then removes it.
 */
package com.eltenix.platform.cache;

import com.eltenix.platform.utils.Commons;

import java.util.Set;
import java.util.stream.Collectors;

public interface SessionCacheMap<K,V>
{
  
  
  public enum CacheMapType 
  {
    BIOMETRIC_SUBJECT_CACHE,
    REST_RESPONSE_CACHE,
    ACTIVE_INSERT_CACHE
  };

  void put(K k,V v);
  
  void putTimeStamped(K k,V v);
  
  TimeStampedObject<V> getTimeStamped(K k);
  
  V get(K k);
  
  default <T> T get(K k,Class<T> clazz)
  {
    V value = get(k);
    return Commons.dynamicCast(value, clazz);
  }
  
  default <T> T get(K k,Class<T> clazz,T defaultValue)
  {
    V value = get(k);
    // A missing key (null) returns defaultValue without any cast. A present value is cast to
    // clazz.
    return value != null?Commons.dynamicCast(value, clazz):defaultValue;
  }
  
  default Number getNumberValue(K key,Number defaultValue )
  {
    return get(key,Number.class,defaultValue);
  }
  
  default int getIntValue(K key, int defaultValue )
  {
    // The int default is boxed to an Integer and passed as a Number, so the stored number is
    // narrowed with intValue.
    return getNumberValue(key,defaultValue).intValue();
  }
  
  
  default long getLongValue(K key,Long defaultValue )
  {
    return getNumberValue(key,defaultValue).longValue();
  }
  
  V remove(K k);
  
  
  long getExpiryPeriod();
  
  /**
   * poll makes two separate calls, get then remove. remove is called only when get returned a
   * non-null value.
   */
  default V poll(K k)
  {
    V result=  get(k);
    if (result !=null)
    {
      remove(k);
    }
    return result;
  }
  
  
  void setExpiryPeriod(long expiryPeriod);
  
  boolean contains(K k);
  
  void setMaximumSize(int maximumSize);
  
  int getMaximumSize();
  
  public int currentSize();
  
  Set<K> keySet();
  
  /**
   * Copies the keys into a new set, so later changes to the map do not show up in the returned
   * set.
   */
  default Set<K> keySetC()
  {
    return keySet()
    .stream()
    .collect(Collectors.toSet());
  }

  boolean putLock(K nameID, V requestHash);
  
  V  putIfEmpty(K k,V v);

  
}
