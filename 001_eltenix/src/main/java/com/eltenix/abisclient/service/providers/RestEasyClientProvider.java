/*
 * Builds RESTEasy clients and turns their WebTargets into typed proxies, so targets from
 * buildClient's Client can be passed to getProxyClass.
 */
package com.eltenix.abisclient.service.providers;

import com.eltenix.abisclient.service.components.RestClientProvider;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.WebTarget;

import org.jboss.resteasy.client.jaxrs.ResteasyClientBuilder;
import org.jboss.resteasy.client.jaxrs.ResteasyWebTarget;

public class RestEasyClientProvider implements RestClientProvider
{

	public Client buildClient()
	{
		return new ResteasyClientBuilder().build();
	}

	@Override
	public <T> T getProxyClass(WebTarget target, Class<T> clazz)
	{
		// Throws ClassCastException unless the target came from a RESTEasy client, such as one
		// built by buildClient.
		ResteasyWebTarget rtarget = (ResteasyWebTarget)target;
		return rtarget.proxy(clazz);
	}
}
