/*
 * Readable and settable view of a REST reply: the request ID it answers, method name, status code
 * and XML body, plus a success flag.
 */
package com.eltenix.abisclient.service;

import com.eltenix.platform.rest.RestResponseParameter;

/**
 * class: RestServiceResponse
 * 
 * 
 */
public interface RestServiceResponse extends RestResponseParameter {
	
	
	public String getRequestID();
	
	public  String getMethodName();
	
	public int getStatusCode() ;
	
	public void setMethodName(String name);
	
	public void setRequestID(String requestID);
	
	public void setStatusCode(int code);
	
	public String getXmlContent();
	
	public void setXmlContent(String content);
	
	public boolean isSuccess();
	
	

}
