/*
 * Exception describing a failed REST call by status code, error message and an optional cause, and
 * it reports itself as never successful. Its cause lives in a local field that can be set after
 * construction. toString prints the class, status and message on one line, followed by the cause.
 */
package com.eltenix.abisclient.service;

import com.eltenix.platform.rest.RestResponseParameter;
import com.eltenix.platform.utils.ObjectFormatter;
import com.eltenix.platform.utils.StringUtils;

/**
 * class: RestClientException
 * 
 * 
 */
public class RestClientException extends ABISClientServiceException implements RestResponseParameter{

	private static final long serialVersionUID = 1L;
	
	int statusCode = 0;
	String errorMessage;
	/**
	 * Takes precedence over the inherited cause in getCause; setCause writes only this field, so
	 * the cause can be replaced any number of times.
	 */
	Throwable localCause = null;
	
	public RestClientException(Exception e) {
		super(e);
	}
	
	public  RestClientException(int status , String message , Throwable nestedException) {
		setStatusCode(status);
		setErrorMessage(message);
		if (nestedException != null) {
			setCause(nestedException);
		}
	}
	
	public synchronized  Throwable 	getCause() {
		Throwable result;
		if (localCause != null) {
			result = localCause;
		} else {
			result = super.getCause();
		}
		return result;
	}
	
	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public void setStatusCode(int code) {
		statusCode = code;

	}

	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	@Override
	public boolean isRestReturnCode() {
		// True only for a pure status-code failure, with no cause and a positive status; for
		// example, 404 with no nested exception.
		return getCause() == null && getStatusCode() > 0;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}
	
	public String toString() {
		ObjectFormatter of = new ObjectFormatter();
		String result = format(of);
		return result;
	}
	
	String getLocalMessage() {
		StringBuffer result = new StringBuffer();
		result.append(this.getClass().getName());
		// A zero status and a null-string message are left out, so an exception with neither
		// prints only its class name.
		if (this.getStatusCode() != 0) {
			result.append(" statusCode " + describe(getStatusCode()));
		}
		if (! StringUtils.isNullString(this.errorMessage)) {
			result.append("::" + getErrorMessage());
		}
		return result.toString();
	}
	
	private String format(ObjectFormatter of) {
		String localMessage = getLocalMessage();
		of.println(localMessage);
		if (this.getCause() != null) {
			of.print(this.getCause().toString());
		}
		return of.toString();
	}

	@Override
	public void setCause(Throwable cause) {
		localCause = cause;
	}
	

}
