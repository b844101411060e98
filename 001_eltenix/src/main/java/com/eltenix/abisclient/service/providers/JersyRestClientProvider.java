/*
 * Implements RestClientProvider for Jersey targets; getProxyClass casts the given WebTarget to
 * JerseyWebTarget, so a target of any other type throws ClassCastException.
 */
package com.eltenix.abisclient.service.providers;

import com.eltenix.abisclient.service.components.RestClientProvider;

import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.JerseyWebTarget;

public class JersyRestClientProvider implements RestClientProvider
{

	@Override
	public <T> T getProxyClass(WebTarget target, Class<T> clazz)
	{
		JerseyWebTarget rtarget = (JerseyWebTarget)target;
		return null;
	}
}
