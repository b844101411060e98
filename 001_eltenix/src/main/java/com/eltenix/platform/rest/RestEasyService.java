/*
 * Marks Spring beans that the service manager publishes; isSingleton chooses between registering
 * the bean instance and registering only its class.
 */
package com.eltenix.platform.rest;

public interface RestEasyService
{
  
  default boolean isSingleton()
  {
    return true;
  }

}
