/*
 * Keeps a pool of worker threads made by a factory and grows or shrinks it to match a target
 * concurrency. setConcurrency stores the target and, only while threads are running, calls
 * applyConcurrency, which starts the shortfall or stops the excess. Stopping removes threads from
 * the end of the list, marks each as terminated, then waits for each to complete and joins it. A
 * factory must be set before any threads are started, because startThreads calls newInstance on
 * it.
 */
package com.eltenix.platform.utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Container for calling threads to process a list processor in parallel
 * 
 *
 */
public class ThreadContainer {
    static Logger logger = LoggerFactory.getLogger(ThreadContainer.class);
    ContainerThread.Factory factory;
    /**
     * Running threads in start order; stopThreads takes them from here with
     * CollectionUtils.popLast.
     */
    List<ContainerThread> threadList = CollectionUtils.newList(new ContainerThread[0]);
    /**
     * Target thread count, default 1. isActive is based on the list size, not on this value.
     */
    int concurrency = 1;

    public ThreadContainer() {
    }

    public ThreadContainer(ContainerThread.Factory factory) {
        setFactory(factory);
    }


    public int getActiveConcurrency() {
        return threadList.size();
    }

    public ContainerThread.Factory getFactory() {
        return factory;
    }

    public void setFactory(ContainerThread.Factory factory) {
        this.factory = factory;
    }

    public int getConcurrency() {
        return concurrency;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
        // With no threads running, the new target is only stored, and it takes effect on the next
        // resetThreads or applyConcurrency.
        if (this.isActive()) {
            applyConcurrency();
        }
    }

    public boolean isActive() {
        return threadList.size() > 0;
    }

    public void applyConcurrency() {
        // Example: target 4 with 6 running gives -2, so 2 threads are stopped. When the counts are
        // equal, the else branch runs stopThreads(0), which stops nothing.
        int nThreads = concurrency - this.getActiveConcurrency();
        if (nThreads > 0) {
            logger.info("Starting " + nThreads + " additional processing threads");
            startThreads(nThreads);
        } else {
            int nStop = Math.abs(nThreads);
            logger.info("Stopping " + nStop + " processing threads");
            this.stopThreads(nStop);
        }
    }

    public void resetThreads() {
        this.stopAllThreads();
        startThreads(getConcurrency());
    }

    public void stopAllThreads() {
        this.stopThreads(this.getActiveConcurrency());
    }

    public void stopThreads(int nStop) {
        this.stopThreads(nStop, 0);
    }

    /**
     * nThreads is clamped to the list size, so stopThreads(10) with 3 running stops 3.
     */
    private void stopThreads(int nThreads, long timeOut) {
        if (nThreads > threadList.size()) {
            nThreads = threadList.size();
        }

        List<ContainerThread> stopThreads = new ArrayList<>();
        for (int ix = 0; ix < nThreads; ix++) {
            ContainerThread thread = CollectionUtils.popLast(threadList);
            if (thread == null) {
                logger.warn("Premature exit on thread pool stop");
                break;
            }
            // All chosen threads are flagged before any is waited on, so they can wind down in
            // parallel rather than one after another.
            thread.setTerminated(true);
            stopThreads.add(thread);
        }

        // first have the threads complete any outstanding loops
        for (ContainerThread processor : stopThreads) {
            processor.waitComplete();
            try {
                // An interrupted join is logged and that thread is left unjoined; the loop goes on
                // to the next one.
                processor.join();
            } catch (InterruptedException e) {
                logger.warn("Processor throws interrupt whilst waiting to join");
            }
        }
    }

    private void startThreads(int nThreads) {
        for (int ix = 0; ix < nThreads; ix++) {
            // A null factory fails here with a NullPointerException.
            ContainerThread thread = this.getFactory().newInstance();
            threadList.add(thread);
            thread.start();
        }
    }

}
