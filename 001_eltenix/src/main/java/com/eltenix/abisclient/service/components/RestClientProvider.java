package com.eltenix.abisclient.service.components;

import javax.ws.rs.client.WebTarget;

/** Isolates the REST client library dependency for web proxy class instantiation
 * 
 */
public interface RestClientProvider
    {
    /**
     * Builds a proxy of clazz whose methods call endpoints below target.
     */
    public <T> T getProxyClass(final WebTarget target, final Class<T> clazz);
    }
