/*
 * Tracks request load for one service: throughput per timer period through an
 * ActivityStatisticsMonitor, response time through an AverageStatisticsMonitor, and a count of
 * requests in flight. notifyRequest at the start of a request stores its start time and size in
 * thread locals, counts the event and raises the in-flight count. The matching notifyResponse, on
 * the same thread, reads them back, feeds the elapsed time per unit of size into the averages and
 * lowers the count. Both constructors build an auto-scheduled, non-clustered activity monitor.
 */
package com.eltenix.platform.monitor;

import java.util.Map;

import org.springframework.jmx.export.annotation.ManagedAttribute;

public class ServiceRequestMonitor {
	
	ActivityStatisticsMonitor activityStatisticsMonitor;

	AverageStatisticsMonitor averageStatisticsMonitor;

	/**
	 * Start time of this thread's current request; cleared once a response is recorded, so each
	 * request is timed only once.
	 */
	ThreadLocal<Long> lastRequestTime = new ThreadLocal<>();

	ThreadLocal<Integer> lastRequestSize = new ThreadLocal<>();

	int inflightCount = 0;
	
	/**
	 * Shared across threads, unlike lastRequestTime; holds the latest start time from any thread.
	 */
	long lastAccessTime  = 0;
	
	String serviceName = "system";
	
	boolean useClusteredCount = false;
	

	public ServiceRequestMonitor() {
		init(serviceName);
	}

	public ServiceRequestMonitor(String serviceName) {
		// The name is set before init so the activity monitor is built with it.
		setServiceName(serviceName);
		init(serviceName);
	}

	void init(String serviceName) {
		init(serviceName,ActivityStatisticsMonitor.DefaultInterval,ActivityStatisticsMonitor.DefaultRange);
	}


	void init(String serviceName,long interval,int range) {
		init(serviceName,interval,range,false,true);
	}


	void init(String serviceName,long interval,int range,boolean useClusteredCount,boolean autoSchedule) {
		activityStatisticsMonitor = new ActivityStatisticsMonitor(serviceName,interval,range,autoSchedule);
		// Applies the field's current value, which is false on a freshly built instance.
		activityStatisticsMonitor.setUseClusteredCount(isUseClusteredCount());
		averageStatisticsMonitor = new AverageStatisticsMonitor();
	}


	public boolean isUseClusteredCount() {
		return useClusteredCount;
	}

	public void setUseClusteredCount(boolean useClusteredCount) {
		this.useClusteredCount = useClusteredCount;
		getActivityStatisticsMonitor().setUseClusteredCount(useClusteredCount);
	}
	
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@ManagedAttribute
	public void setActivityMonitorRange(int range) {
		getActivityStatisticsMonitor().setRange(range);
	}

	@ManagedAttribute
	public int getActivityMonitorRange() {
		return getActivityStatisticsMonitor().getRange();
	}

	@ManagedAttribute
	public void setMovingAverageSpec(String spec) {
		getAverageStatisticsMonitor().setRangeSpec(spec);
	}

	@ManagedAttribute
	public String getMovingAverageSpec() {
		return getAverageStatisticsMonitor().getRangeSpec();
	}

	@ManagedAttribute
	public void setActivityMonitorInterval(long value) {
		// A running activity monitor discards its history when the interval changes.
		getActivityStatisticsMonitor().setTimeInterval(value);
	}

	@ManagedAttribute
	public long getActivityMonitorInterval() {
		return getActivityStatisticsMonitor().getTimeInterval();
	}
	
	public void initializeStatisticsMonitors() {
		getActivityStatisticsMonitor().initSchedule();
	}


	public ActivityStatisticsMonitor getActivityStatisticsMonitor() {
		if (activityStatisticsMonitor == null)
			 activityStatisticsMonitor = new ActivityStatisticsMonitor(getServiceName());
		return activityStatisticsMonitor;
	}

	public void setActivityStatisticsMonitor(ActivityStatisticsMonitor activityStatisticsMonitor) {
		this.activityStatisticsMonitor = activityStatisticsMonitor;
	}

	public AverageStatisticsMonitor getAverageStatisticsMonitor() {
		if (averageStatisticsMonitor==null)
			averageStatisticsMonitor =  new AverageStatisticsMonitor();
		return averageStatisticsMonitor;
	}

	public void setAverageStatisticsMonitor(AverageStatisticsMonitor averageStatisticsMonitor) {
		this.averageStatisticsMonitor = averageStatisticsMonitor;
	}

	
	/**
	 * to be called at start of request processing.
	 */
	public int notifyRequest() {
		touchRequestTime();
		getActivityStatisticsMonitor().notifyEvent();
		return incrementInflightCount();
	}
	
	/**
	 * The size counts as that many events and that many in-flight requests.
	 */
	public int notifyRequest(int size) {
		touchRequestTime();
		lastRequestSize.set(size);
		getActivityStatisticsMonitor().notifyEvents(size);
		return incrementInflightCount(size);
	}
	
	private void touchRequestTime() {
		long accessTime = System.currentTimeMillis();
		touchRequestTime(accessTime);
	}
	
	private void touchRequestTime(long accessTime) {
		
		lastAccessTime = accessTime;
		lastRequestTime.set(accessTime);
	}
	
	public long getIdleTime() {
		// Before any request lastAccessTime is 0, so the result equals the current epoch
		// milliseconds.
		return System.currentTimeMillis() - lastAccessTime;
	}

	/**
	 * to be called at end of request processing.
	 */
	public int notifyResponse() {
		// Consumes the size stored by this thread, or uses 1 when none is stored.
		int lastRequestSize = lastRequestSize(true);
		return notifyResponse(lastRequestSize);
	}

	/**
	 * to be called at end of request processing.
	 */
	public int notifyResponse(int requestSize) {
		Long lastRequest = lastRequestTime.get();
		// Timed only when this thread has a recorded start and a positive size: 300 ms for a size
		// of 3 records 100. The count is lowered either way.
		if (lastRequest != null && requestSize > 0) {
			long responseTime = System.currentTimeMillis() - lastRequest;
			double wtResponseTime = (double) responseTime / requestSize;
			getAverageStatisticsMonitor().notifyValue(wtResponseTime);
			lastRequestTime.set(null);
		}
		return decrementInflightCount(requestSize);
	}

	private int lastRequestSize(boolean consume) {
		Integer size = lastRequestSize.get();
		lastRequestSize.set(null);
		return size == null ? 1 : size;
	}

	/**
	 * Static, so in-flight updates across all instances are serialised on one lock.
	 */
	static Object counterLock  =  new Object();

	protected int incrementInflightCount() {
		return incrementInflightCount(1);
	}

	protected int incrementInflightCount(int size) {
		return updateInflightCount(size);
	}

	protected int updateInflightCount(int size) {
		synchronized (counterLock) {
			// Stores the applied delta, negative on a decrement, as this thread's last request
			// size.
			lastRequestSize.set(size);
			inflightCount += size;
		}
		return getInflightCount();
	}

	@ManagedAttribute
	public int getInflightCount() {
		return inflightCount;
	}
	
	protected int decrementInflightCount() {
		return decrementInflightCount(1);
	}

	protected int decrementInflightCount(int size) {
		return updateInflightCount(-size);
	}
	
	
	
	/**
	 * get the number of requests notified within the given timespan,
	 * counted in whole history intervals of the activity monitor.
	 */
	public int getThroughput(long timespan) {
		// The period still open is left out.
		return getActivityStatisticsMonitor().getRecentActivityByDuration(timespan, false);
	}
	
	public Map<Integer, Double> getMovingAverages() {
		// Keys are window sizes, and values are their current averages.
		return getAverageStatisticsMonitor().getResultMap();
	}
	
	public double getMovingAverage(int nValues) {
		return getAverageStatisticsMonitor().getMovingAverage(nValues);
	}
	
	public double getLastResponseValue() {
		return getAverageStatisticsMonitor().getLastValue();
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

}
