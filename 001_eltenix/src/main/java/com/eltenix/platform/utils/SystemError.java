package com.eltenix.platform.utils;

/**
 * Unchecked error raised on an unexpected system failure
 */
public class SystemError extends GKRuntimeException {

	private static final long serialVersionUID = 1L;

	public SystemError(String message) {
		super(message);
	}

	public SystemError(Throwable cause) {
		super(cause);
	}
}
