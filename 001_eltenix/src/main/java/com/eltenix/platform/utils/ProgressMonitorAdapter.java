package com.eltenix.platform.utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProgressMonitorAdapter implements ProgressMonitor {
	
	static Logger logger = LoggerFactory.getLogger(ProgressMonitorAdapter.class);
	
	int runningCount = 0; 
	int total; 
	List<Integer> intervals = CollectionUtils.newList(new Integer[0]);
	String lock = "countLock";
	String context;
	int blockSize = 100;
	int levelCount = 3;
	boolean enabled = true;
	
	public ProgressMonitorAdapter() {
		super();
	}
	
	@Override
	public void notifyStart() {
		logger.info("Start");
		setRunningCount(0);
	}
	
	@Override
	public void notifyEnd() {
		logger.info("End");
	}
	
	@Override
	public void notifyNext() {
		// Counting continues while disabled; only reporting is suppressed.
		incrementRunningCount();
		if (isEnabled()) {
			checkIntervalEvent();
		}
	}
	
	/**
	 * Rebuilds the reporting intervals: each level is the previous one multiplied by min(blockSize, 10).
	 */
	public void setBlockSize(int blockSize, int levelCount) {
		intervals = CollectionUtils.newList(new Integer[0]);
		int interval = blockSize;
		// With blockSize 100 and levelCount 3 the intervals are 100, 1,000 and 10,000; with
		// blockSize 5 they are 5, 25 and 125. The blockSize and levelCount fields are not updated.
		int multiple = Math.min(blockSize, 10);
		for (int ix = 0; ix < levelCount; ix++) {
			intervals.add(interval);
			interval *= multiple;
		}
	}
	
	private void checkIntervalEvent() {
		int eventLevel = 0;
		// The level is the number of leading intervals that divide the count, stopping at the
		// first non-divisor; e.g. 2,000 with intervals 100, 1,000 and 10,000 gives level 2.
		for (Integer interval : getIntervals()) {
			int modulus = interval;
			if (runningCount%modulus != 0) {
				break;
			}
			eventLevel++;
		}
		notifyIntervalEvent(eventLevel);
	}
	
	protected void notifyIntervalEvent(int eventLevel) {
		switch (eventLevel) {
		// Level 0 means no interval boundary was reached, so nothing is logged.
		case 0:
			break;
		default:
			logger.info(getContext() + ":" + eventLevel + "=>" + getRunningCount() + " of " + getTotal());
		}
	}

	protected void incrementRunningCount() {
		synchronized (lock) {
			runningCount++;
		}
	}
	
	@Override
	public void notifyCount(int count) {
		setRunningCount(count);
	}
	
	@Override
	public void notifyTotal(int total) {
		setTotal(total);
	}
	
	public int getRunningCount() {
		return runningCount;
	}
	
	/**
	 * @param runningCount the runningCount to set
	 */
	public void setRunningCount(int runningCount) {
		synchronized (lock) {
			this.runningCount = runningCount;
		}
	}
	
	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}
	
	/**
	 * @param total the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}
	
	/**
	 * @return the intervals, built from blockSize and levelCount when empty
	 */
	public List<Integer> getIntervals() {
		// Built lazily from the current blockSize and levelCount; setBlockSize(int) alone does not
		// rebuild intervals that already exist.
		if (CollectionUtils.isNullContainer(intervals)) {
			setBlockSize(getBlockSize(), getLevelCount());
		}
		return intervals;
	}
	
	/**
	 * @param intervals the intervals to set
	 */
	public void setIntervals(List<Integer> intervals) {
		this.intervals = intervals;
	}
	
	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}
	
	/**
	 * @param context the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}
	
	/**
	 * @return the blockSize
	 */
	public int getBlockSize() {
		return blockSize;
	}
	
	/**
	 * @param blockSize the blockSize to set
	 */
	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}
	
	/**
	 * @return the levelCount
	 */
	public int getLevelCount() {
		return levelCount;
	}
	
	/**
	 * @param levelCount the levelCount to set
	 */
	public void setLevelCount(int levelCount) {
		this.levelCount = levelCount;
	}
	
	/**
	 *
	 * @param context
	 *            name used as prefix in the progress log messages
	 * @return
	 */
	@Override
	public ProgressMonitor generateSessionContext(String context) {
		ProgressMonitorAdapter adapter = null;
		// Uses the runtime class's no-arg constructor, so subclasses need an accessible one; block
		// size, levels and total are not copied.
		adapter = (ProgressMonitorAdapter) newInstance();
		adapter.setContext(context);
		adapter.setEnabled(true);
		return adapter;
	}
	
	public ProgressMonitor newInstance() {
		try {
			// Creation failures surface as GKRuntimeException.
			return (ProgressMonitor) getClass().newInstance();
		} catch (Exception e) {
			throw new GKRuntimeException(e);
		}
	}
	
	public static ProgressMonitor nullMonitor() {
		ProgressMonitorAdapter adapter = new ProgressMonitorAdapter();
		// Still counts, but never logs interval events.
		adapter.setEnabled(false);
		return adapter;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
