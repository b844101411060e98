/*
 * Checked exception with an integer error code and its own message field, which getMessage returns
 * in place of the Throwable detail. The no-argument and code-only constructors use code 0 or an
 * empty message. getErrorDescription gives one template for every code, e.g. 5 yields "Error code
 * : 5 not recognised".
 */
package com.eltenix.platform.utils;

public class GKCheckedException extends Exception {
	private static final long serialVersionUID = 1L;
	
	int errorCode;
	String message;

	public int getErrorCode() {
		return errorCode;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public GKCheckedException()
	{
		this(0);
	}
	
	public GKCheckedException(String message)
	{
		this(message, 0);
	}
	
	public GKCheckedException(int errorCode)
	{
		this("", errorCode);
	}
	
	public GKCheckedException(String message, int errorCode)
	{
		setMessage(message);
		setErrorCode(errorCode);
	}
	
	public GKCheckedException(String message, Throwable cause) {
		super(message, cause);
		setMessage(message);
	}

	public GKCheckedException(Throwable cause) {
		super(cause);
		setMessage(super.getMessage());
	}
	
	public static String getErrorDescription(int errorCode)
	{
		return "Error code : " + errorCode + " not recognised";
	}
}
