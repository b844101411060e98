/*
 * Exposes DebugUtils switches and limits as JMX operations through Spring's annotation-driven
 * export; each operation only delegates to the shared static DebugUtils maps, so a change affects
 * every caller in the JVM.
 */
package com.eltenix.platform.utils;

import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "ABIS:type=System,category=debugUtils,name=status",
				 description = "Profiler")
public class DebugUtilsMonitor {

	/**
	 * Sole instance, since the constructor is private.
	 */
	public static DebugUtilsMonitor instance = new DebugUtilsMonitor();

	private DebugUtilsMonitor() {
	}

	@ManagedOperation
	public void setDebugSwitch(String switchName, boolean status) {
		DebugUtils.setSwitch(switchName, status);
	}

	@ManagedOperation
	public void setLimit(String limit, double value) {
		DebugUtils.setLimit(limit, value);
	}

	@ManagedOperation
	public String showConfiguration() {
		return DebugUtils.formatConfiguration();
	}
}
