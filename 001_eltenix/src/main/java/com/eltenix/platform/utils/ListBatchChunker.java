/*
 * Copies an iterable into its own list and hands it out in consecutive batches of at most
 * chunkSize, with nextPos marking the next unread index. It can report sizes and batch counts,
 * peek ahead without moving, rewind with reset, and grow through appendList while it is being
 * consumed. It is its own Iterator, so every loop over it shares one cursor.
 */
package com.eltenix.platform.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListBatchChunker<T> implements Iterable<List<T>>, Iterator<List<T>> {
	List<T> sourceList;
	int chunkSize = 100;
	int nextPos = 0;

	public ListBatchChunker() {
		this(100);
	}

	public ListBatchChunker(int chunkSize) {
		// A chunk size of 0 is replaced with 10, which keeps batchCount from dividing by zero.
		if (chunkSize == 0)
			chunkSize = 10;
		setChunkSize(chunkSize);
		// Every constructor leaves a fresh empty list, so size and hasMore work before anything is
		// appended.
		resetList();
	}

	public ListBatchChunker(Iterable<T> objects, int chunkSize) {
		this(chunkSize);
		this.appendList(objects);
	}

	public static <T> String formatCollection(Iterable<T> collection,
			int chunkSize) {
		ObjectFormatter formatter = new ObjectFormatter();
		ListBatchChunker<T> chunker = new ListBatchChunker<T>(collection,
				chunkSize);
		while (chunker.hasNext()) {
			List<T> batch = chunker.getNextBatch();
			formatter.printRecord(batch, ",");
			formatter.nl();
		}
		return formatter.toString();
	}

	public boolean hasMore() {
		return this.remainCount() > 0;
	}
	public int remainCount()
	{
		return size()-nextPos;
	}
	
	public int size()
	{
		return sourceList.size();
	}
	public int batchCount() 
	{
		// Ceiling division: 250 elements with chunk size 100 give 2 full batches plus 1 for the
		// remaining 50, so 3.
		int count = size()/getChunkSize();
		if ( (size()%chunkSize) != 0 )
			count++;
		return count;
	}


	public List<T> getNextBatch() {
		List<T> batch = CollectionUtils.newList();
		getNextBatch(batch);
		return batch;
	}
	/**
	 * Appends to the given list and advances nextPos by the list's final size, so the list must
	 * start empty. Once the source is used up, nothing is added.
	 */
	public void getNextBatch(List<T> batch) {
		
		if (hasMore())
		{
			int startPos = nextPos;
			int batchSize = Math.min(remainCount(), getChunkSize());
			getSubset(getSourceList(),batch,startPos,batchSize);
			nextPos += batch.size();
		}
	}

	public T peekNext() 
	{
		// Reads index nextPos without checking remainCount first.
		return getSourceList().get(nextPos);
	}
	/**
	 * Takes the same slice as getNextBatch but leaves nextPos where it is.
	 */
	public List<T> peekNextBatch() {
		List<T> batch = CollectionUtils.newList();
		int startPos = nextPos;
		int batchSize = Math.min(remainCount(), getChunkSize());
		getSubset(getSourceList(),batch,startPos,batchSize);
		return batch;
	}
	public int peekNextBatchSize()
	{
		return Math.min(remainCount(), getChunkSize());
	}

	public List<T> getSourceList() {
		return sourceList;
	}

	public void appendList(Iterable<T> list) {
		if (sourceList == null)
			resetList();

		for (T object : list)
		{
			sourceList.add(object);
			
		}
	}
	
	/**
	 * Replaces the contents but keeps nextPos, so call reset to start from the first element of
	 * the new list.
	 */
	public void resetList(Iterable<T> sourceList2)
	{
		resetList();
		appendList(sourceList2);
	}
	public void resetList() {
		sourceList = CollectionUtils.<T> newList();
	}
	public void reset()
	{
		nextPos = 0;
	}
	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}

	@Override
	public Iterator<List<T>> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		return hasMore();
	}

	@Override
	public List<T> next() {
		return getNextBatch();
	}

	@Override
	public void remove() {

	}

	public static List<Long> getSubset(List<Long> subjects, int startIndex,
			int nFetch) {
		List<Long> subset = CollectionUtils.newList(new Long[0]);
		getSubset(subjects, subset, startIndex, nFetch);
		return subset;
	}

	public static <T> void getSubset(List<T> source, Collection<T> target,
			int startIndex, int size) {
		int nCopy = Math.min(size, source.size() - startIndex);
		for (int ix = 0; ix < nCopy; ix++)
			target.add(source.get(startIndex + ix));
	}

	public T getNext() {
		// Returns null instead of throwing once every element is consumed; otherwise it returns
		// the element and advances by one.
		return remainCount() > 0 ? sourceList.get(nextPos++) : null;
		
	}

}
