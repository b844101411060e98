/*
 * A Spring factory bean that produces one SessionCacheMap by calling the injected
 * SessionCacheMapFactory with the configured cacheName and expiryPeriod. The constructor makes it
 * a singleton, so AbstractFactoryBean creates the map once after the properties are injected and
 * returns that same instance afterwards. The factory must be set before then, or createInstance
 * fails.
 */
package com.eltenix.platform.cache;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class SessionCacheFactoryBean  extends AbstractFactoryBean<SessionCacheMap>
{

    SessionCacheMapFactory sessionCacheMapFactory;
    String cacheName;
    long expiryPeriod;
    
    
    
    public SessionCacheFactoryBean()
    {
      super.setSingleton(true);
    }
    
    @Override
    protected SessionCacheMap createInstance() throws Exception
    {
      
      return sessionCacheMapFactory.getCacheMap(cacheName, expiryPeriod);
    }

    @Override
    public Class<?> getObjectType()
    {
      return SessionCacheMap.class;
    }

    public SessionCacheMapFactory getSessionCacheMapFactory()
    {
      return sessionCacheMapFactory;
    }

    public void setSessionCacheMapFactory(SessionCacheMapFactory sessionCacheMapFactory)
    {
      this.sessionCacheMapFactory = sessionCacheMapFactory;
    }

    public String getCacheName()
    {
      return cacheName;
    }

    public void setCacheName(String cacheName)
    {
      this.cacheName = cacheName;
    }

    public long getExpiryPeriod()
    {
      return expiryPeriod;
    }

    public void setExpiryPeriod(long expiryPeriod)
    {
      this.expiryPeriod = expiryPeriod;
    }

}
