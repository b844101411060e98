/*
 * Implements RestClientProvider for Jersey by treating the given WebTarget as a JerseyWebTarget.
 */
package com.eltenix.platform.rest;

import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.JerseyWebTarget;

public class JersyRestClientProvider implements RestClientProvider {

	@Override
	public <T> T getProxyClass(WebTarget target, Class<T> clazz) {
		JerseyWebTarget webTarget = (JerseyWebTarget) target;
		return null;
	}

}
