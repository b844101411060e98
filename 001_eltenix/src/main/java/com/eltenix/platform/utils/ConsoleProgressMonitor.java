/*
 * Prints progress to the console as interval events arrive, with a marker that grows with the
 * event level, and frames each run with start and end banners.
 */
package com.eltenix.platform.utils;

/**
 * Progress monitor that reports progress on the console.
 * 
 *
 */
public class ConsoleProgressMonitor extends ProgressMonitorAdapter {

	public ConsoleProgressMonitor() {
		super();
	}

	public ConsoleProgressMonitor(int blockSize) {
		super();
		super.setBlockSize(blockSize);
	}

	public ConsoleProgressMonitor(int blockSize, int nLevels) {
		super();
		super.setBlockSize(blockSize);
		super.setLevelCount(nLevels);
	}

	/**
	 * Level 0 prints a dot, 1 a line break, 2 a header and 3 or more a banner. The message is the
	 * context and running count, with " of " and the total added only when the total is positive,
	 * e.g. "load 200 of 500".
	 */
	@Override
	protected void notifyIntervalEvent(int eventLevel) {
		super.notifyIntervalEvent(eventLevel);
		String bannerMessage = getContext() + " " + getRunningCount();
		if (getTotal() > 0) {
			bannerMessage += " of " + getTotal();
		}
		switch (eventLevel) {
		case 0:
			FormatUtils.printDot();
			break;
		case 1:
			FormatUtils.nl();
			break;
		case 2:
			FormatUtils.printHeader(bannerMessage);
			break;
		default:
			FormatUtils.printBanner(bannerMessage);

		}
	}

	/**
	 * Copies block size and level count so the new monitor reports at the same intervals.
	 */
	@Override
	public ProgressMonitor newInstance() {
		return new ConsoleProgressMonitor(getBlockSize(), getLevelCount());
	}

	@Override
	public void notifyStart() {
		super.notifyStart();
		FormatUtils.printBanner("Start processing for " + getContext());
	}

	@Override
	public void notifyEnd() {
		super.notifyEnd();
		FormatUtils.printBanner("End processing for " + getContext());
	}

}
