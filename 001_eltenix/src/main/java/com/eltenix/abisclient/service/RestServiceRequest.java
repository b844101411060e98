/*
 * Exposes a REST request's ID, method name, XML body and an opaque context object.
 */
package com.eltenix.abisclient.service;

/**
 * class: RestServiceRequest
 * 
 * 
 */
public interface RestServiceRequest {
	
	public String getRequestID();
	
	public String getMethodName();
	
	public String getXMLContent();
	
	public Object getContext();


}
