/*
 * Exposes Profiler over JMX through Spring's export annotations: the outer bean publishes the
 * enabled flag and the output file name as attributes, and the nested Ops bean offers start, stop,
 * export and reset operations, each delegating straight to Profiler's static state.
 */
package com.eltenix.platform.utils;

import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "ABIS:type=System,category=profiler,name=status", description = "Profiler")
public class ProfilerManagerControl {

	@ManagedResource(objectName = "ABIS:type=System,category=profiler,name=Actions", description = "Profiler")
	public static class Ops {

		@ManagedOperation
		public void start() {
			Profiler.setEnabled(true);
		}

		@ManagedOperation
		public void stop() {
			// Disabling also clears every collected profile, so results should be exported first.
			Profiler.setEnabled(false);
		}

		@ManagedOperation
		public String export() {
			return Profiler.saveResults();
		}

		@ManagedOperation
		public void reset() {
			Profiler.reset();
		}
	}

	@ManagedAttribute
	public boolean isEnabled() {
		return Profiler.isEnabled();
	}

	@ManagedAttribute
	public void setEnabled(boolean value) {
		Profiler.setEnabled(value);
	}

	@ManagedAttribute
	public String getFileName() {
		return Profiler.getFileName();
	}

	@ManagedAttribute
	public void setFileName(String fileName) {
		Profiler.setFileName(fileName);
	}
}
