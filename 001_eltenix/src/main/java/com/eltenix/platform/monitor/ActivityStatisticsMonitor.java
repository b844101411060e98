/*
 * Counts events per timer period and keeps the totals of the last range periods in a circular
 * history for throughput queries. Callers report events through notifyEvent or notifyEvents. On
 * each tick, runTask either pushes the local count into history and zeroes it, or in clustered
 * mode moves the shared cache counter into a shared accumulator and records that. In clustered
 * mode the counter, accumulator and lock live in a session cache fetched lazily from
 * GlobalSessionCache, keyed by service and counter name. Where both locks are taken,
 * currentCountLock comes before historyLock.
 */
package com.eltenix.platform.monitor;

import com.eltenix.platform.cache.CacheUtils;
import com.eltenix.platform.cache.ExpiringMap;
import com.eltenix.platform.cache.SessionCacheMap;
import com.eltenix.platform.cluster.ClusterLock;
import com.eltenix.platform.rest.GlobalSessionCache;
import com.eltenix.platform.utils.CircularList;
import com.eltenix.platform.utils.GKTimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityStatisticsMonitor extends GKTimerTask {

	private static final String AccumulatorName = "accumulator";

	static Logger logger = LoggerFactory.getLogger(ActivityStatisticsMonitor.class);

	public static long DefaultInterval = 1000;

	public static int DefaultRange = 90;

	public static String DefaultCounterName = "RequestCount";
	
	/**
	 * One total per timer tick, with capacity equal to range; getHistory creates it on first use.
	 */
	CircularList<Integer> history;

	/**
	 * Guards lastReadCount and the clustered counter update.
	 */
	Object currentCountLock = new Object();
	
	Object historyLock = new Object();
	
	/**
	 * Guards the lazy creation of sessionCache and cacheLock.
	 */
	Object sessionLock = new Object();

	long currentPeriodStart = 0;

	int range = 10;

	/**
	 * In local mode, the events counted in the current period; in clustered mode, the shared
	 * counter value this instance last got back from its own increment.
	 */
	int lastReadCount =0;
	
	int counterAccumulator;

	String serviceName;
	
	String counterName = DefaultCounterName;

	SessionCacheMap<String, Object> sessionCache;

	/**
	 * getSessionCache returns this while the global cache is unavailable; it is never stored in
	 * sessionCache, so each call retries the global lookup.
	 */
	SessionCacheMap<String, Object> tempCache = new ExpiringMap<>();
	
	ClusterLock cacheLock;
	
	boolean useClusteredCount = false;

	public ActivityStatisticsMonitor(String serviceName) {
		
		this(serviceName, DefaultInterval, false);
	}

	public ActivityStatisticsMonitor(String serviceName, long interval, boolean autoSchedule) {
		
		this(serviceName, interval, DefaultRange, autoSchedule);
	}
	
	public ActivityStatisticsMonitor(String serviceName, long interval, int range, boolean autoSchedule) {
		logger.info("Initialising 20:54 ActivityStatisticsMonitor for {},{} with auto-schedule {} on instance {}",interval, range,
				autoSchedule,hashCode());
		// The interval must be set before initSchedule reads it through getTimeInterval.
		setInterval(interval);
		// The range field starts at 10, so any other value triggers resetHistory and allocates the
		// history now; a range of 10 leaves that to getHistory.
		setRange(range);
		setServiceName(serviceName);
		if (autoSchedule) {
			initSchedule();
		}
	}

	/**
	 * Synchronised so two concurrent callers cannot both see the task as unscheduled and schedule
	 * it twice.
	 */
	public synchronized void initSchedule() {
		logger.info("Initializing statistics schedule");
		if (!isRecurrentScheduled()) 
			schedule(getTimeInterval());
		else
			logger.warn("Skipping initialisation as already scheduled");
	}

	public long getTimeInterval() {
		return super.getInterval();
	}

	/**
	 * Changing the interval of a running task discards the history, because old slots measured a
	 * different period length; an unscheduled task only stores the new interval.
	 */
	public void setTimeInterval(long timeInterval) {
		if (timeInterval == getTimeInterval())
			return;
		if (isRecurrentScheduled()) {
			resetInterval(timeInterval);
			resetHistory(false);
		} else
			super.setInterval(timeInterval);

	}

	public boolean isUseClusteredCount() {
		return useClusteredCount;
	}

	public void setUseClusteredCount(boolean useClusteredCount) {
		this.useClusteredCount = useClusteredCount;
	}
	
	
	/**
	 * Double-checked lazy lookup: if the global cache returns null, tempCache is handed out but
	 * sessionCache stays null.
	 */
	public SessionCacheMap<String, Object> getSessionCache() {
		if (sessionCache == null) {
			synchronized (sessionLock) {
				if (sessionCache != null) 
					logger.info("Session cache established on race");
				else {
					sessionCache = GlobalSessionCache.getInstance().getSessionCache();
					if (sessionCache == null) {
						logger.info("Defaulting to tempCache");
						return tempCache;
					}
				}
			}
		}
		return sessionCache;
	}

	
	/**
	 * Creates the lock once, named after the counter key; the nested getSessionCache call
	 * re-enters sessionLock, which Java monitors allow.
	 */
	public ClusterLock getCacheLock() {
		if (cacheLock == null) {
			synchronized (sessionLock) {
				if (cacheLock == null) {
					logger.debug("Creating cache lock");
					cacheLock =  CacheUtils.createClusterLock(getSessionCache(), cacheCounterName());
					logger.info("Cluster lock created");
				}
			}
		}
		return cacheLock;
	}
	
	
	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		if (range != this.range) {
			this.range = range;
			resetHistory(true);
		}
	}
	/**
	 * increment the count of requests for the current period.
	 */
	public void notifyEvent() {
		notifyEvents(1);
	}

	/**
	 * Serialised so increments cannot race with runTask reading and zeroing lastReadCount.
	 */
	public void notifyEvents(int nRequests) {
		synchronized (currentCountLock) {
			incrementCurrentCount(nRequests);
		}
	}

	public void incrementCurrentCount(int nRequests) {
		if (useClusteredCount) {
			// Returns the new shared total, which replaces lastReadCount rather than being added
			// to it.
			lastReadCount =  (int)CacheUtils.counterIncrement(getCacheLock(), getSessionCache(), cacheCounterName(), nRequests);
		} else 
			lastReadCount +=nRequests;
	}
	

	public int getClusterCount() {
		logger.debug("Accessing value for {}",cacheCounterName());
		return getSessionCache().getIntValue(cacheCounterName(), 0);
	}
	
	public int getAccumulatorCount() {
		return getSessionCache().getIntValue(cacheAccumulatorName(), 0);
	}

	private String cacheCounterName() {
		return CacheUtils.contextName(serviceName,this.counterName);
	}
	
	private String cacheAccumulatorName() {
		return CacheUtils.contextNameV(serviceName,this.counterName,AccumulatorName);
	}
	
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getCounterName() {
		return counterName;
	}

	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}

	@Override
	protected void runTask() {
		// The mode is read on every tick, so setUseClusteredCount takes effect from the next
		// period.
		if (isUseClusteredCount()) {
			runTaskClustered();
		} else 
			runTaskLocal();
	}
	
	protected void runTaskClustered() {
		try {
				historyCounterUpdate();
			} catch (Throwable e) {
				logger.error("Exception on timer task", e);
			}
	}
	
	@Override 
	public void schedule() {
		super.schedule();
	}
	
	@Override 
	public void schedule(long interval) {
		super.schedule(interval);
	}
	

	/**
	 * Records the cluster-wide total last moved into the accumulator, not a per-instance count.
	 */
	public void historyCounterUpdate() {
		synchronized (currentCountLock) {
			int accumulatorValue = updateClusterAccumulator();
			synchronized (historyLock) {
				getHistory().add(accumulatorValue);
			}
		}
	}


	protected void runTaskLocal() {
		try {
			synchronized (currentCountLock) {
				synchronized (historyLock) {
					// Both locks are held, so no event can slip in between reading the count and
					// zeroing it.
					getHistory().add(lastReadCount);
					lastReadCount = 0;
				}
			}

		} catch (Throwable e) {
			logger.error("Failure in recurring task", e);
		}
	}

	/**
	 * Moves the shared counter into the accumulator. The unlocked read is a pre-check, repeated
	 * under the cluster lock. A counter below lastReadCount means it was reset after this
	 * instance's last increment, so the move is skipped. Example: this instance incremented to 7
	 * and the counter reads 9, so 9 goes into the accumulator and the counter becomes 0; another
	 * instance whose last increment returned 5 then reads 0, skips, and also returns 9.
	 */
	int updateClusterAccumulator() {
		int clusterCount  = getClusterCount();
	
		// compare with the current count
		if (clusterCount >= lastReadCount) {
			getCacheLock().lock();
			try {
				clusterCount = getClusterCount();
				if (clusterCount >= lastReadCount) {
					// move the cluster count into the accumulator and reset the counter
					getSessionCache().put(cacheAccumulatorName(),clusterCount);
					getSessionCache().put(cacheCounterName(),0);
				} 
			} finally {
				getCacheLock().release();
			}
		}
		lastReadCount = 0;
		return getAccumulatorCount();
	}
	
	private boolean accumulatorUpdated() {
		int clusterCount  = getClusterCount();
		return clusterCount < lastReadCount;
	}

	public int getRecentActivityByDuration(long duration, boolean includeCurrent) {
		// Integer division truncates: 5500 over an interval of 1000 gives 5 slots, and anything
		// shorter than one interval gives 0 slots.
		int nSlots = (int) (duration / getInterval());
		return sumRecentIntervals(nSlots, includeCurrent);
	}


	/**
	 * Caps nSlots at the history size and sums the first nSlots entries after switching the list
	 * to reverse iteration; includeActiveWindow adds the count of the period still open.
	 */
	public int sumRecentIntervals(int nSlots, boolean includeActiveWindow) {
		getHistory().setReverseIterate(true);
		int total = 0;
		if (nSlots > getHistory().size())
			nSlots = getHistory().size();
		synchronized (historyLock) {
			for (int ix = 0; ix < nSlots; ix++) {
				total += history.get(ix);
			}
			if (includeActiveWindow)
				total += lastReadCount;
		}
		return total;
	}

	public CircularList<Integer> getHistory() {
		if (history==null) this.resetHistory(false);
		return history;
	}

	/**
	 * Builds an empty list of range capacity; with retain, the old values are copied in forward
	 * order.
	 */
	private void resetHistory(boolean retain) {
		CircularList<Integer> oldHistory = history;
		history = new CircularList<>(new Integer[getRange()]);
		if (oldHistory != null && retain) {
			oldHistory.setReverseIterate(false);
			oldHistory.forEach((value) -> history.add(value));
		}
	}

}
