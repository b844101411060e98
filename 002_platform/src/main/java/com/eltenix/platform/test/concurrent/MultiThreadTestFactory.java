/*
 * Builds one MultiThreadTest for each thread index the runner asks for.
 */
package com.eltenix.platform.test.concurrent;

public interface MultiThreadTestFactory
{
    MultiThreadTest generateThreadTest(int threadIndex);
}
