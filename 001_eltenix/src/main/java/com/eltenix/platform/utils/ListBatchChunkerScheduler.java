/*
 * Feeds MTTaskController from an iterable: each scheduled task is the next batch list cut by a
 * ListBatchChunker of the given batch size.
 */
package com.eltenix.platform.utils;

import java.util.List;

public class ListBatchChunkerScheduler<T> implements MTTaskController.TaskScheduler<List<T>>{
	
	ListBatchChunker<T> chunker;
	public  ListBatchChunkerScheduler(Iterable<T> baseList, int batchSize) {
		chunker = new ListBatchChunker<>(baseList, batchSize);
	}
	@Override
	public List<List<T>> requestNextTasks(int nTasks) {
		List<List<T> >tasks = CollectionUtils.newList();
		int count=0;
		// Returns at most nTasks batches, fewer once the chunker runs dry; an empty list makes the
		// controller stop asking for more.
		while(count++ < nTasks && chunker.hasMore()) {
			List<T> batch = chunker.getNextBatch();
			tasks.add(batch);
		}
		return tasks;
	}
}
