/*
 * Callback contract for reporting a counted run's start, steps, count, total and end.
 */
package com.eltenix.platform.utils;

public interface ProgressMonitor {
	void notifyStart();

	void notifyEnd();

	void notifyNext();

	void notifyCount(int count);

	void notifyTotal(int total);

	ProgressMonitor generateSessionContext(String context);
}
