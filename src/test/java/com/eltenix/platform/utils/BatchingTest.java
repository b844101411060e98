package com.eltenix.platform.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * J44: batching of task lists (BatchIterator as CoherentMTController uses it, ListBatchChunker)
 * and the CollectionUtils call forms mended for them.
 */
public class BatchingTest {

	@Test
	public void batchIteratorSplitsTheSourceIntoBatchesOfTheGivenSize() {
		List<Integer> tasks = CollectionUtils.newList(1, 2, 3, 4, 5, 6, 7);
		BatchIterator<Integer> iterator = new BatchIterator<Integer>(tasks.iterator(), 3);
		List<List<Integer>> batches = CollectionUtils.newList();
		while (iterator.hasNext())
			batches.add(iterator.next());
		assertEquals(Arrays.asList(Arrays.asList(1, 2, 3), Arrays.asList(4, 5, 6), Arrays.asList(7)), batches);
		assertFalse(iterator.hasNext());
	}

	@Test
	public void listBatchChunkerResetStartsFromANewList() {
		ListBatchChunker<String> chunker = new ListBatchChunker<String>(Arrays.asList("a", "b", "c"), 2);
		assertEquals(2, chunker.batchCount());
		assertEquals(Arrays.asList("a", "b"), chunker.next());
		chunker.resetList(Arrays.asList("x"));
		chunker.reset();
		assertEquals(Arrays.asList("x"), chunker.next());
		assertFalse(chunker.hasNext());
	}

	@Test
	public void castListWithElementAndTargetTypesKeepsTheElements() {
		Set<String> names = CollectionUtils.newDefaultSet();
		names.add("one");
		List<CharSequence> list = CollectionUtils.<CharSequence, String>castList(names);
		assertEquals(Arrays.asList("one"), list);
		List<String> empty = CollectionUtils.<String>newList();
		assertEquals(0, empty.size());
	}
}
