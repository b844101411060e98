/*
 * Locates Infinispan XML configurations under the "infinispan" resource path and hands out named
 * caches from them. Each configuration file gets one DefaultCacheManager, built on first use and
 * then kept in a static map keyed by file name. There are two ways to fetch a cache.
 * getStandaloneCache throws GKRuntimeException when the lookup fails. getStandaloneCache2 logs the
 * failure and returns null, and the retrying overload relies on that null to wait and try again.
 */
package com.eltenix.platform.cache;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.Commons;
import com.eltenix.platform.utils.FileUtils;
import com.eltenix.platform.utils.GKRuntimeException;

import java.util.Map;

import org.infinispan.Cache;
import org.infinispan.manager.DefaultCacheManager;
import org.infinispan.manager.EmbeddedCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfinispanUtils
{
  static Logger logger = LoggerFactory.getLogger(InfinispanUtils.class);
  
  final static String RESOURCE_PATH = "infinispan";
  
  /**
   * Holds only managers that were built successfully, so a configuration that failed to load is
   * attempted again on the next call.
   */
  static Map<String, EmbeddedCacheManager> cacheContainerMap = CollectionUtils.newMap();
  
  public static <K,T> Cache<K,T> getLocalCache(String configName,String cacheName)
  {
    String configFile = getConfigurationFile(configName);
    logger.info("Using file "+configFile);
    // Passing 0 as maxTrys means no retry limit: the call waits 1000 ms between failed attempts
    // and blocks until the cache is obtained.
    return getStandaloneCache(configFile,cacheName,0,1000);
  }
  
  public static String getConfigurationFile(String configName)
  {
    // Joins RESOURCE_PATH and configName, then FileUtils.expandExtension applies the xml extension
    // to the result.
    String path = FileUtils.mkFilePath2(RESOURCE_PATH,configName);
    String resourceName =  FileUtils.expandExtension(path, "xml");
    return resourceName;
  }

  public static <K,T> Cache<K,T> getStandaloneCache(String resourceFile,String cacheName)
  {
    
    EmbeddedCacheManager mgr = getCacheManager(resourceFile);

    try
    {
      logger.info("Obtaining cache for {} from {}",cacheName,mgr.getClass());
      return mgr.getCache(cacheName);
    }
    catch (Throwable e)
    {
      logger.error("failure on access to cache for {}",cacheName,e);
      throw new GKRuntimeException(e);
    }
   
    
  }
  public static <K,T> Cache<K,T> getStandaloneCache(String resourceFile,String cacheName,int maxTrys,long timeOut)
  {
    
    Cache<K, T> result = null;;
    int attempt = 0;
    // With maxTrys 3, attempts 0, 1 and 2 run, each failure is followed by a wait, and null is
    // returned after the third. getCacheManager runs outside the try in getStandaloneCache2, so a
    // manager that cannot be built throws out of this loop instead of being retried.
    while ((attempt < maxTrys || maxTrys ==0) && result == null)
    {
      result = getStandaloneCache2(resourceFile, cacheName);
      if (result != null)
      {
        // The attempt number logged here counts from zero.
        logger.info("Succeeded on access on attempt {} of {}",attempt,maxTrys);
        break;
      }
      logger.warn("Waiting for retry for {} seconds",timeOut/1000.0);
      Commons.waitMillis(timeOut);
      attempt++;
    }
    return result;
    
    
  }
  
  public static <K,T> Cache<K,T> getStandaloneCache2(String resourceFile,String cacheName)
  {
    
    EmbeddedCacheManager mgr = getCacheManager(resourceFile);
    Cache<K, T> result = null;
    
    try
    {
      logger.info("Obtaining cache {} from manager {}",cacheName,mgr.getClass());
      result = mgr.getCache(cacheName);
    }
    catch (Throwable e)
    {
      logger.error("failure on access to cache for {}/ Exception :: {}",cacheName,e.getLocalizedMessage());
    }
    return result;
  
  }
  
  

  
  
  static EmbeddedCacheManager getCacheManager(String resourceFile)
  {
    EmbeddedCacheManager container = cacheContainerMap.get(resourceFile);
    
    if (container == null)
    {
     
      logger.info("Obtaining cache manager from {}",resourceFile);
      try
      {
        // Builds the manager directly from the resource file name. It is stored in the map only if
        // construction succeeds.
        container = new DefaultCacheManager(resourceFile); 

        
        
        cacheContainerMap.put(resourceFile,container);
        
      }
      catch (Throwable e)
      {
        logger.error("Cache Resource look up failure on "+ resourceFile,e);
        throw new GKRuntimeException(e);
      } 

    }
    return container;
  }
  
}
