/*
 * Runs a multithreaded stress test in which the factory builds one test per thread and each test
 * is set up on the calling thread. Each worker then calls its test's runTask for loop indexes 0 to
 * nLoops-1. The call blocks until all workers end, then rethrows the first failure that any of
 * them recorded.
 */
package com.eltenix.platform.test.concurrent;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiThreadTestRunner
{

    public static void execute(MultiThreadTestFactory task, int nThreads, int nLoops)
    {
        List<MultiThreadTest> threadTests = CollectionUtils.newList();
        List<Thread> threadList = CollectionUtils.newList();
        // Synchronized because the handler runs on whichever worker fails, and several workers may
        // add failures at once.
        final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler failureHandler = new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread t, Throwable e)
            {
                failures.add(e);
            }
        };

        for (int ix = 0; ix < nThreads; ix++)
        {
            // Every test is created before any setUp runs.
            threadTests.add(task.generateThreadTest(ix));
        }
        LoopTest test;
        for (int ix = 0; ix < nThreads; ix++)
        {
            // Set up the test in this thread.
            threadTests.get(ix).setUp(ix);
            test = new LoopTest(threadTests.get(ix), nLoops);
            Thread worker = new Thread(test);
            worker.setUncaughtExceptionHandler(failureHandler);
            threadList.add(worker);
        }
        // Threads start only after all of them are built and set up, so no task runs while a setUp
        // is still in progress.
        for (Thread thread : threadList)
        {
            thread.start();
        }

        for (Thread thread : threadList)
        {
            try
            {
                // If the caller is interrupted while waiting, that thread is no longer waited for
                // and joining moves on to the next one.
                thread.join();
            }
            catch (InterruptedException ex)
            {

            }
        }
        if (!failures.isEmpty())
        {
            // The earliest recorded failure is thrown and later ones are dropped; unchecked
            // throwables are rethrown as they are, and checked ones are wrapped.
            Throwable failure = failures.get(0);
            if (failure instanceof RuntimeException)
            {
                throw (RuntimeException) failure;
            }
            if (failure instanceof Error)
            {
                throw (Error) failure;
            }
            throw new RuntimeException(failure);
        }
    }

    static class LoopTest implements Runnable
    {
        int nLoops;
        MultiThreadTest task;

        public LoopTest(MultiThreadTest test, int nLoops)
        {
            this.task = test;
            this.nLoops = nLoops;
        }

        @Override
        public void run()
        {
            // An exception from runTask ends only this thread's loop, while the other threads
            // carry on.
            for (int ix = 0; ix < nLoops; ix++)
            {
                printMessage(" Running loop " + ix);
                task.runTask(ix);
            }
        }

        private void printMessage(String message)
        {
            // Each message is tagged with the thread id so that output from different threads can
            // be told apart.
            long threadId = Thread.currentThread().getId();
            FormatUtils.println("[" + threadId + "] ::> " + message);
        }

    }

}
