/*
 * Splits an Iterable into consecutive lists of at most chunkSize elements, pulling lazily from one
 * shared iterator so each element is read once. The class is its own Iterator, so iterator()
 * returns this object, and every loop over it shares one cursor that cannot be rewound.
 */
package com.eltenix.platform.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class IterableBatchChunker<T> implements Iterable<List<T>>, Iterator<List<T>>
{	
	Iterator<T> source;
	int chunkSize = 100;
	int nextPos = 0;
	
	public IterableBatchChunker()
	{
		this(100);
	}
	public IterableBatchChunker(int chunkSize)
	{
		// A chunk size of zero would give empty batches while the source still has elements, so it
		// is replaced by 10.
		if (chunkSize == 0)
			chunkSize = 10;
		setChunkSize(chunkSize);
	}

	public IterableBatchChunker(Iterable<T> objects,
			int chunkSize) {
		this(chunkSize);
		// Only this constructor sets source; after the other two it stays null, yet hasMore,
		// getNextBatch and getNext all read it.
		this.source = objects.iterator();
	}
	public static <T> String formatCollection(Iterable<T> collection, int chunkSize)
	{
		ObjectFormatter formatter = new ObjectFormatter();
		IterableBatchChunker<T> chunker = new IterableBatchChunker<T>(collection, chunkSize);
		while (chunker.hasNext())
		{
			List<T> batch = chunker.getNextBatch();
			formatter.printRecord(batch, ",");
			formatter.nl();
		}
		return formatter.toString();
	}
	public boolean hasMore()
	{
		return source.hasNext();
	}
	public List<T> getNextBatch() {
		List<T> batch = CollectionUtils.newList();
		
		// Stops at chunkSize or when the source runs out, so only the last batch can be short: 250
		// elements with size 100 give 100, 100 and 50.
		while (source.hasNext() && batch.size() < getChunkSize())
		{
			batch.add(source.next());
		}
		return batch;
	}
	public int getChunkSize() {
		return chunkSize;
	}
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	@Override
	public Iterator<List<T>> iterator() 
	{
		return this;
	}
	@Override
	public boolean hasNext() {
		return hasMore();
	}
	@Override
	public List<T> next() 
	{
		return getNextBatch();
	}
	@Override
	public void remove() 
	{
		
	}
	public static List<Long> getSubset(List<Long> subjects, int startIndex, int nFetch) 
	{
		List<Long> subset = CollectionUtils.newList(new Long[0]);
		getSubset(subjects, subset, startIndex, nFetch);
		return subset;
	}
	public static <T> void getSubset(List<T> source, 
			Collection<T> target,
			int startIndex,
			int size) 
	{
		// Copies only what lies after startIndex: a 5-element source with startIndex 3 and size 10
		// copies 2, and a start past the end gives a negative count and copies nothing.
		int nCopy = Math.min(size, source.size()-startIndex);
		for (int ix = 0; ix < nCopy; ix++)
			target.add(source.get(startIndex+ix));
	}
	/**
	 * Takes one element straight from the shared iterator, so the next batch no longer includes
	 * it.
	 */
	public T getNext() {
		return source.next();
	}	
}
