/*
 * Runtime exception for the native event dispatcher; each constructor passes its arguments
 * unchanged to GKRuntimeException.
 */
package com.eltenix.platform.events;

import com.eltenix.platform.utils.GKRuntimeException;

public class JNIDispatcherException extends GKRuntimeException {

	/**
	 * Error codes for the constructors that take an errorCode; 0 is the general dispatcher error.
	 */
	public static final int DISPATCHER_ERROR = 0;
	public static final int DISPATCHER_INITIALIZATION_ERROR = 1;
	public static final int DISPATCHER_TERMINATION_ERROR = 2;

	private static final long serialVersionUID = 1L;

	public JNIDispatcherException() {
		super();
	}

	/**
	 * @param errorCode
	 */
	public JNIDispatcherException(int errorCode) {
		super(errorCode);
	}

	/**
	 * @param message
	 * @param errorCode
	 */
	public JNIDispatcherException(String message, int errorCode) {
		super(message, errorCode);
	}

	/**
	 * @param message
	 */
	public JNIDispatcherException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public JNIDispatcherException(Throwable cause) {
		super(cause);
	}

}
