/*
 * Defines the start, stop and running-check lifecycle, with each member exposed to JMX through
 * Spring annotations.
 */
package com.eltenix.platform.process;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;

public interface ManagedProcessor {
	@ManagedOperation
	public void stop();
	
	@ManagedOperation
	void start();

	@ManagedAttribute
	boolean isRunning();
}
