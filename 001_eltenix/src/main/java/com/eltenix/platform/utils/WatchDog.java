/*
 * Runs a background loop that fires a callback once time since the last feed passes the expiry, a
 * feed-count limit is reached, or stop is called. feed resets the timer, and feed(true) also
 * counts toward the limit. start launches a thread running run, which waits on stopMonitor and
 * rechecks isTerminated each time it wakes. stop and an overfeed notify the monitor so the loop
 * wakes early, while expiry is found when a timed wait ends.
 */
package com.eltenix.platform.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A countdown trigger which may be used to automatically terminate a process
 * after a fixed timeperiod or a set number of feeds.
 * 
 *
 */
public class WatchDog implements Runnable {
    static Logger logger = LoggerFactory.getLogger(WatchDog.class);
    /**
     * Extra milliseconds added to each wait so the recheck lands just past the expiry rather than
     * just before it.
     */
    public static long DefaultMargin = 100;
    long lastFeedTime;
    long expiryTime;
    long margin = DefaultMargin;
    Runnable barkCommand;
    /**
     * 0 turns the feed-count limit off.
     */
    int maxFeedEvents = 0;
    int feedCount = 0;
    boolean forceStop = false;
    Object stopMonitor = new Object();
    Thread currentThread;
    boolean active;
    long minimumPollTime = 0;

    public WatchDog(long expiryTime, Runnable exitRoutine) {
        this(expiryTime, exitRoutine, 0);
    }

    public WatchDog(long expiryTime, Runnable exitRoutine, int maxFeeds) {
        this.barkCommand = exitRoutine;
        this.expiryTime = expiryTime;
        this.maxFeedEvents = maxFeeds;
        // Feeding here starts the timer at construction, not at start().
        this.feed();
    }

    public Thread start() {
        currentThread = new Thread(this);
        currentThread.start();
        return currentThread;
    }

    public long getMinimumPollTime() {
        return minimumPollTime;
    }

    public void setMinimumPollTime(long minimumPollTime) {
        this.minimumPollTime = minimumPollTime;
    }

    @Override
    public void run() {
        // initialise settings
        forceStop = false;
        active = true;
        while (!this.isTerminated()) {
            // Example: expiry 5000 ms, last fed 1000 ms ago, margin 100 gives a 4100 ms wait;
            // minimumPollTime sets a floor on it.
            long pollTime = Math.max(minimumPollTime, this.remainingTime() + margin);
            try {
                synchronized (stopMonitor) {
                    stopMonitor.wait(pollTime);
                }
            } catch (InterruptedException e) {
                logger.debug("Interruped on signal");
            }
        }
        // The callback runs once, on the watchdog thread, after the loop exits.
        barkCommand.run();
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTerminated() {
        String reason = null;
        boolean status = false;
        if (checkExpired()) {
            reason = "out of time";
            status = true;
        } else if (checkOverfeed()) {
            reason = StringUtils.replaceTextArgs("max feed count exceeded with {} of {}", feedCount, getMaxFeedEvents());
        } else if (this.isStopped()) {
            reason = "forced termination";
        }
        // This is an assignment: status becomes true for any of the three reasons, including
        // overfeed, whose branch does not set it. Each terminated check logs its reason.
        if (status = reason != null) {
            logger.info("Watchdog termination because {}", reason);
        }
        return status;
    }

    public boolean checkExpired() {
        return remainingTime() < 0;
    }

    public boolean checkOverfeed() {
        // Example: with a limit of 3, the third counted feed makes this true.
        return maxFeedEvents > 0 && feedCount >= maxFeedEvents;
    }

    public void feed() {
        this.feed(false);
    }

    public void feed(boolean increment) {
        // Every feed resets the timer, counted or not.
        lastFeedTime = System.currentTimeMillis();
        if (increment) {
            feedCount++;
            if (this.checkOverfeed()) {
                synchronized (stopMonitor) {
                    // Wakes the waiting loop so it sees the overfeed without waiting out its poll
                    // time.
                    stopMonitor.notify();
                }
            }
        }
    }

    public int remainingCases() {
        // Goes negative past the limit, and is -feedCount when no limit is set.
        return maxFeedEvents - getFeedCount();
    }

    public long remainingTime() {
        return expiryTime - this.currentPeriod();
    }

    public long currentPeriod() {
        return System.currentTimeMillis() - lastFeedTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getMargin() {
        return margin;
    }

    public void setMargin(long margin) {
        this.margin = margin;
    }

    public Runnable getBarkCommand() {
        return barkCommand;
    }

    public void setBarkCommand(Runnable barkCommand) {
        this.barkCommand = barkCommand;
    }

    public int getMaxFeedEvents() {
        return maxFeedEvents;
    }

    public void setMaxFeedEvents(int maxFeedEvents) {
        this.maxFeedEvents = maxFeedEvents;
    }

    public int getFeedCount() {
        return feedCount;
    }

    public void stop() {
        // The flag is set before notify so the woken loop sees it on its recheck.
        forceStop = true;
        synchronized (stopMonitor) {
            stopMonitor.notify();
        }
    }

    public boolean isStopped() {
        return forceStop;
    }

}
