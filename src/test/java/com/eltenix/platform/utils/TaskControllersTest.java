package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Worker threads through MTTaskController, CoherentMTController and ThreadContainer; WatchDog timeouts.
 */
public class TaskControllersTest {

	/**
	 * Negative tasks throw so that a test can make a worker fail on purpose.
	 */
	static class Squarer extends MTTaskController.AbstractTaskProcessor<Integer, Integer> {
		@Override
		public Integer executeTask(Integer task) {
			if (task < 0)
				throw new IllegalArgumentException("negative task " + task);
			return task * task;
		}
	}

	@Test(timeout = 20000)
	public void mtTaskControllerRunsEveryTaskOnItsWorkers() {
		MTTaskController<Integer, Integer> controller = new MTTaskController<Integer, Integer>();
		// Results come back in task order: 1, 4, 9, 16, 25.
		controller.executeTasks(CollectionUtils.newList(1, 2, 3, 4, 5), new Squarer(), 1, true);
		assertEquals(CollectionUtils.newList(1, 4, 9, 16, 25), controller.getResultList());
		// After this call the controller is no longer running, so the call waited for its workers.
		assertEquals(false, controller.isRunning());
	}

	@Test(timeout = 20000)
	public void mtTaskControllerJoinEndsWhenATaskThrows() {
		MTTaskController<Integer, Integer> controller = new MTTaskController<Integer, Integer>();
		controller.setPollWaitInterval(10);
		controller.executeTasks(CollectionUtils.newList(2, -1, 3), new Squarer(), 1, true);
		// With one worker, only the square of 2 is kept. The failure on -1 ends the run before 3
		// gives a result.
		assertEquals(CollectionUtils.newList(4), controller.getResultList());
	}

	static class PairCounter extends CoherentMTController.AbstractCoherentTaskProcessor<Integer, Integer> {
		@Override
		public Integer runSearchTask(CoherentMTController.SearchTask<Integer> task) {
			// The result is the size of the page searched, so each probe:size pair records which
			// page a probe met.
			return task.getTaskPage().size();
		}
	}

	@Test(timeout = 20000)
	public void coherentControllerSearchesEachBatchAgainstEveryPage() {
		CoherentMTController<Integer, Integer> controller = new CoherentMTController<Integer, Integer>(2);
		// Results arrive from worker threads, hence the synchronized list.
		final List<String> pairs = Collections.synchronizedList(CollectionUtils.<String>newList());
		controller.setTaskResponseProcessor(new MTTaskController.TaskResponseProcessor<Integer, Integer>() {
			@Override
			public void consumeResult(Integer probe, Integer pageSize) {
				pairs.add(probe + ":" + pageSize);
			}
		});
		controller.initializeThreadPool(new PairCounter(), 2);
		controller.start();
		controller.processTasks(CollectionUtils.newList(1, 2, 3, 4, 5));
		assertEquals(5, controller.getTotal());
		// pages [1,2] [3,4] [5]: each batch of two is searched against every page made so far
		assertEquals(3, controller.getTaskPageList().size());
		Collections.sort(pairs);
		// Probes 1 and 2 meet page [1,2], and probes 3 and 4 meet both [1,2] and [3,4]. Probe 5
		// meets all three pages, giving 5:1, 5:2 and 5:2, for 9 pairs in all.
		assertEquals(Arrays.asList("1:2", "2:2", "3:2", "3:2", "4:2", "4:2", "5:1", "5:2", "5:2"), pairs);
	}

	@Test(timeout = 30000)
	public void coherentControllerWaitsOutEveryBatchOfALongRun() {
		// many short batches: the controller must see each batch finished even when its workers end it before it waits
		CoherentMTController<Integer, Integer> controller = new CoherentMTController<Integer, Integer>(3);
		// The counter is atomic because consumeResult runs on the worker threads.
		final AtomicInteger results = new AtomicInteger();
		controller.setTaskResponseProcessor(new MTTaskController.TaskResponseProcessor<Integer, Integer>() {
			@Override
			public void consumeResult(Integer probe, Integer pageSize) {
				results.incrementAndGet();
			}
		});
		controller.initializeThreadPool(new PairCounter(), 3);
		controller.start();
		List<Integer> tasks = CollectionUtils.newList();
		for (int task = 0; task < 600; task++)
			tasks.add(task);
		controller.processTasks(tasks);
		// 200 batches of 3, batch k searched against the k + 1 pages made so far
		assertEquals(200 * 201 / 2 * 3, results.get());
	}

	@Test(timeout = 20000)
	public void threadContainerRunsAsManyThreadsAsItsConcurrency() {
		final AtomicInteger runs = new AtomicInteger();
		// The supplier builds a new thread object for each slot of the container.
		ThreadContainer container = new ThreadContainer(() -> new ContainerThread() {
			@Override
			public void runTask() {
				runs.incrementAndGet();
				Commons.waitMillis(5);
			}
		});
		container.setConcurrency(2);
		assertFalse(container.isActive());
		container.resetThreads();
		// resetThreads starts as many threads as the concurrency that was set.
		assertEquals(2, container.getActiveConcurrency());
		// Both threads have run tasks before the concurrency is lowered.
		while (runs.get() < 4)
			Commons.waitMillis(5);
		container.setConcurrency(1);
		// The lowered concurrency shows in the active count as soon as setConcurrency returns.
		assertEquals(1, container.getActiveConcurrency());
		container.stopAllThreads();
		assertFalse(container.isActive());
	}

	static class Bark implements Runnable {
		/**
		 * Volatile, because run executes on the watchdog's thread while the test reads the flag on
		 * its own.
		 */
		volatile boolean barked;

		@Override
		public void run() {
			barked = true;
		}
	}

	@Test(timeout = 20000)
	public void watchDogBarksOnTimeoutOverfeedOrStop() throws InterruptedException {
		Bark expired = new Bark();
		WatchDog dog = new WatchDog(100, expired);
		dog.setMargin(10);
		// This dog is never fed, so its thread ends only once the timeout expires and it barks.
		dog.start().join();
		assertTrue(expired.barked);

		Bark overfed = new Bark();
		dog = new WatchDog(60000, overfed, 2);
		Thread thread = dog.start();
		// With a limit of 2, one feed does not make it bark, but the second one does, long before
		// the 60000 timeout.
		dog.feed(true);
		assertFalse(overfed.barked);
		dog.feed(true);
		thread.join();
		assertTrue(overfed.barked);

		Bark stopped = new Bark();
		dog = new WatchDog(60000, stopped);
		thread = dog.start();
		// The test waits until the watch is active so that stop reaches a running dog.
		while (!dog.isActive())
			Commons.waitMillis(5);
		dog.stop();
		// The join is bounded so a dog that never ends fails the assertion instead of hanging the
		// test.
		thread.join(5000);
		assertTrue(stopped.barked);
	}
}
