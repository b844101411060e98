/*
 * Receives an ABISResponse together with the request ID it belongs to.
 */
package com.eltenix.abisclient.service;

public interface ResponseCallBackProcessor {
	public void onResponse(String requestID , ABISResponse abisResponse);

}
