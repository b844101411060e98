/*
 * RESTEasy implementation of the provider: it builds JAX-RS clients with ResteasyClientBuilder and
 * creates interface proxies from their targets.
 */
package com.eltenix.platform.rest;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class RestEasyClientProvider implements RestClientProvider
{

  public Client buildClient1()
  {
    return new ResteasyClientBuilder().build();
  }
  
  public <T> T getProxyClass2(WebTarget target, Class<T> clazz)
  {
    ResteasyWebTarget rtarget = (ResteasyWebTarget) target;
    T proxy = rtarget.proxy(clazz);
    return proxy;
  }
  
  
  public Client buildClient()
  {
    return new ResteasyClientBuilder().build();
  }
  
  public <T> T getProxyClass(WebTarget target, Class<T> clazz)
  {
    // The cast needs a target made by a RESTEasy client; any other WebTarget throws
    // ClassCastException here.
    ResteasyWebTarget rtarget = (ResteasyWebTarget) target;
    T proxy = rtarget.proxy(clazz);
    return proxy;  
  }


}
