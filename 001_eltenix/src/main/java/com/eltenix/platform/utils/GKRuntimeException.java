/*
 * Unchecked exception carrying an error code and a message kept in its own field. getMessage fills
 * a blank message lazily from Commons.classShortName(this) and the code; for code 7 that gives the
 * name followed by ":7". The cause-only constructors leave the field null, so they report that
 * fallback rather than the cause's message. Whether they also log the cause's stack depends on the
 * global DefaultLogStack switch or the explicit flag.
 */
package com.eltenix.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GKRuntimeException extends RuntimeException {
	
	static Logger logger = LoggerFactory.getLogger(GKRuntimeException.class);
	public static boolean DefaultLogStack = false;
	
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
		if ((message == null) || (message.trim().length() == 0))
		{
			message = Commons.classShortName(this) + ":" + getErrorCode();
		}
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	public GKRuntimeException()
	{
		this(0);
	}
	
	public GKRuntimeException(String message)
	{
		this(message, 0);
	}
	
	public GKRuntimeException(int errorCode)
	{
		this("", errorCode);
	}
	
	public GKRuntimeException(String message, int errorCode)
	{
		setMessage(message);
		setErrorCode(errorCode);
	}
	
	public GKRuntimeException(String message, Throwable cause) {
		super(message, cause);
		// cause must be non-null; its message is appended after " - Caused by" on a new line.
		setMessage(message + " - Caused by\n" + cause.getMessage());
	}

	public GKRuntimeException(Throwable cause) {
		this(cause, DefaultLogStack);
	}
	
	public GKRuntimeException(Throwable e, boolean logStack)
	{
		super(e);
		if (logStack)
		{
			logStack(e);
		}
	}
	
	public static String getErrorDescription(long errorCode)
	{
		return "Error code : " + errorCode + " not recognised";
	}
	
	protected void logStack(Throwable cause)
	{
		logger.error(Logging.format(cause));
	}
}
