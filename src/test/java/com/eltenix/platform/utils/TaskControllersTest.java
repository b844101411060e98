package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * J53: worker threads through MTTaskController and CoherentMTController.
 */
public class TaskControllersTest {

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
		controller.executeTasks(CollectionUtils.newList(1, 2, 3, 4, 5), new Squarer(), 1, true);
		assertEquals(CollectionUtils.newList(1, 4, 9, 16, 25), controller.getResultList());
		assertEquals(false, controller.isRunning());
	}

	@Test(timeout = 20000)
	public void mtTaskControllerJoinEndsWhenATaskThrows() {
		MTTaskController<Integer, Integer> controller = new MTTaskController<Integer, Integer>();
		controller.setPollWaitInterval(10);
		controller.executeTasks(CollectionUtils.newList(2, -1, 3), new Squarer(), 1, true);
		assertEquals(CollectionUtils.newList(4), controller.getResultList());
	}

	static class PairCounter extends CoherentMTController.AbstractCoherentTaskProcessor<Integer, Integer> {
		@Override
		public Integer runSearchTask(CoherentMTController.SearchTask<Integer> task) {
			return task.getTaskPage().size();
		}
	}

	@Test(timeout = 20000)
	public void coherentControllerSearchesEachBatchAgainstEveryPage() {
		CoherentMTController<Integer, Integer> controller = new CoherentMTController<Integer, Integer>(2);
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
		assertEquals(Arrays.asList("1:2", "2:2", "3:2", "3:2", "4:2", "4:2", "5:1", "5:2", "5:2"), pairs);
	}
}
