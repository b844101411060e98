/*
 * One thread's test: set up with its thread index, then run once for each loop index.
 */
package com.eltenix.platform.test.concurrent;

public interface MultiThreadTest
{
    void setUp(int threadIndex);
    void runTask(int loopIndex);
}
