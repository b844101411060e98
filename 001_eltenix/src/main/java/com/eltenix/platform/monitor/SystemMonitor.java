/*
 * Reports JVM and host figures, each from a MonitorField-tagged getter that reads Runtime or the
 * platform MXBeans live on every call. toString and format pass the object to ObjectFormatter,
 * which formats its reflected properties. It keeps its own packet names and refresh period in
 * place of the interface defaults.
 */
package com.eltenix.platform.monitor;

import com.eltenix.platform.utils.FormattedObject;
import com.eltenix.platform.utils.ObjectFormatter;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.util.Collection;

public class SystemMonitor implements DashboardMonitorObject, FormattedObject {
		
	/**
	 * Bytes per GiB (2^30), so 536870912 bytes converts to 0.5.
	 */
	long giga = 1024 * 1024 * 1024;
	
	Collection<String> tabPages;
	
	/**
	 * Returned as the dashboard refresh period; 0 until set.
	 */
	int refreshPeriod = 0;

	public SystemMonitor() {
		
	}
	
	public SystemMonitor(String dashboardTab) {
		this();
		setPacketName(dashboardTab);
	}

	/**
	 * Memory currently allocated to the JVM, in GiB.
	 */
	@MonitorField(fieldName="totalMem")
	public double getTotalMemory() {
		return asGiga(Runtime.getRuntime().totalMemory());
	}
	
	private double asGiga(long totalMemory) {
		return (double)totalMemory/giga;
	}

	@MonitorField(fieldName = "maxMem")
	public double getMaxMemory() {
		return asGiga(Runtime.getRuntime().maxMemory());
	}
	
	@MonitorField(fieldName = "cpuLoad")
	public double getSystemLoad() {
		// The load average is negative when the platform cannot supply it, so it is clamped to 0.
		return  Math.max(0, getManagementBean().getSystemLoadAverage());
	}
	
	@MonitorField(fieldName = "memUsage")
	public double getMemoryUsage() {
		double freeMem = Runtime.getRuntime().freeMemory();
		double totalMem = Runtime.getRuntime().totalMemory();
		// Fraction of the currently allocated heap in use: 256 MB free of 1024 MB total gives
		// 0.75.
		return (1 - freeMem / totalMem);
	}

	@MonitorField(fieldName = "cpuCount")
	public int getNumProcessors() {
		return  getManagementBean().getAvailableProcessors();
	}
	
	@MonitorField(fieldName = "threadCount")
	public int getThreadCount() {
		return  getThreadBean().getThreadCount();
	}

	@MonitorField(fieldName = "peakThreadCount")
	public int getPeakThreadCount() {
		return  getThreadBean().getPeakThreadCount();
	}
	@MonitorField(fieldName = "heapMemoryUsage")
	public double getHeapMemoryUsage() {
		return getMemoryUsage(getMemoryBean().getHeapMemoryUsage());
	}

	@MonitorField(fieldName = "nonHeapMemoryUsage")
	public double getNonHeapMemoryUsage() {
		return getMemoryUsage(getMemoryBean().getNonHeapMemoryUsage());
	}
	
	@Override
	public int getRefreshPeriod() {
		return refreshPeriod;
	}

	public void setRefreshPeriod(int refreshPeriod) {
		this.refreshPeriod = refreshPeriod;
	}

	private double getMemoryUsage(MemoryUsage memoryUsage) {
		long used = memoryUsage.getUsed();
		// getMax is -1 when no maximum is defined, so committed memory becomes the divisor.
		long total = memoryUsage.getMax() < 0 ? memoryUsage.getCommitted() : memoryUsage.getMax();
		double result = (double)used/total;
		return Math.max(result, 0d);
	}

	MemoryMXBean getMemoryBean() {
		MemoryMXBean result = ManagementFactory.getMemoryMXBean();
		result.getHeapMemoryUsage();
		return result; 
	}

	OperatingSystemMXBean getManagementBean() {
		return ManagementFactory.getOperatingSystemMXBean();
	}

	ThreadMXBean getThreadBean() {
		ThreadMXBean result = ManagementFactory.getThreadMXBean();
		return result;
	}

	@Override
	public String toString() {
		return ObjectFormatter.format(this);
	}

	@Override
	public void format(ObjectFormatter formatter) {
		formatter.formatReflectedProperties(this);

	}

	@Override
	public Collection<String> getPacketNames() {
		// Null until set, unlike the interface default of an empty list.
		return tabPages ;
	}

	/**
	 * This override is what makes the interface's setPacketName and setPacketSpecification work,
	 * since the default implementation throws.
	 */
	@Override
	public void setPacketNames(Collection<String> tabPages) {
		this.tabPages = tabPages;
		
	}
	
	@Override
	public void setPacketSpecification(String pageSpecification) {
		DashboardMonitorObject.super.setPacketSpecification(pageSpecification);
	}
	
	@Override
	public String getPacketSpecification() {
		return DashboardMonitorObject.super.getPacketSpecification();
	}
}
