/*
 * Turns a JAX-RS WebTarget into a typed client proxy for a given interface.
 */
package com.eltenix.platform.rest;

import javax.ws.rs.client.WebTarget;

public interface RestClientProvider
{
  
  public <T> T getProxyClass(WebTarget target, Class<T> clazz);

}
