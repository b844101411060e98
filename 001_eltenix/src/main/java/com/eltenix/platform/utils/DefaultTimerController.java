package com.eltenix.platform.utils;

/**
 * Cancels the default timer when this object is finalized.
 */
class DefaultTimerController {

	@Override
	protected void finalize() throws Throwable {
		// Runs only when the collector finalizes this object, with no set time and possibly never.
		GKTimerTask.cancelDefaultTimer();
	}
}
