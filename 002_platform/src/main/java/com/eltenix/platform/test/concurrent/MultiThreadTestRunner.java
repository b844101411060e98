package com.eltenix.platform.test.concurrent;

import com.eltenix.platform.utils.CollectionUtils;
import com.eltenix.platform.utils.FormatUtils;

import java.util.List;

public class MultiThreadTestRunner
{

    public static void execute(MultiThreadTestFactory task, int nThreads, int nLoops)
    {
        List<MultiThreadTest> threadTests = CollectionUtils.newList();
        List<Thread> threadList = CollectionUtils.newList();

        for (int ix = 0; ix < nThreads; ix++)
        {
            threadTests.add(task.generateThreadTest(ix));
        }
        LoopTest test;
        for (int ix = 0; ix < nThreads; ix++)
        {
            // Set up the test in this thread.
            threadTests.get(ix).setUp(ix);
            test = new LoopTest(threadTests.get(ix), nLoops);
            threadList.add(new Thread(test));
        }
        for (Thread thread : threadList)
        {
            thread.start();
        }

        for (Thread thread : threadList)
        {
            try
            {
                thread.join();
            }
            catch (InterruptedException ex)
            {

            }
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
            for (int ix = 0; ix < nLoops; ix++)
            {
                printMessage(" Running loop " + ix);
                task.runTask(ix);
            }
        }

        private void printMessage(String message)
        {
            long threadId = Thread.currentThread().getId();
            FormatUtils.println("[" + threadId + "] ::> " + message);
        }

    }

}
