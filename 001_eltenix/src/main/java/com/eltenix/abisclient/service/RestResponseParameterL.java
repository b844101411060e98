/*
 * Status code, error message, cause and success flag of a REST reply, plus isRestReturnCode to
 * flag a status-code result.
 */
package com.eltenix.abisclient.service;

public interface RestResponseParameterL {
	
	public  int getStatusCode();
	
	public  String getErrorMessage() ;
	
	
	public  boolean isSuccess() ;

	public  void setStatusCode(int code);
	public  void setErrorMessage(String message);
	
	public  Throwable getCause();
	public  void setCause(Throwable cause);
	
	
	public  boolean isRestReturnCode();
	
	

}
