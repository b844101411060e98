/*
 * Answers any HeartBeat request by echoing the command text with a fixed liveness suffix.
 */
package com.eltenix.platform.tools;

class HeartbeatMonitor implements FileQueueRelay.FileQueueListener {
	public static final String Category = "HeartBeat";

	@Override
	public String onNewCommand(String category, String command) {
		return command + " my heart still beats";
	}

}
