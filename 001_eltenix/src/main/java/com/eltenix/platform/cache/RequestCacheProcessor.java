package com.eltenix.platform.cache;

/**
 * Replays requests stored by the RestRequestCacher it holds. The returned count includes failed
 * replays.
 */
public interface RequestCacheProcessor
{
  /** Replay any cached that are ready to be processed
   * Note: This method may be throttled so not all cached requests are processed
   *
   * @return the number requests processed (either successful or otherwise).
   */
  int replayCachedRequests();
  
  
  /** 
   * Return the RestRequestCacher that performs the caching.
   *
   * @return the rest request cacher
   */
  RestRequestCacher getRestRequestCacher();
  
  
  /**
   * Set the rest request cacher used to perform the caching work.
   *
   * @param restRequestCacher the new rest request cacher
   */
  void setRestRequestCacher(RestRequestCacher restRequestCacher);

}
