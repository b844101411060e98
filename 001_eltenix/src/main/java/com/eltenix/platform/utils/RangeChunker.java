package com.eltenix.platform.utils;

import java.util.Iterator;
import java.util.List;

/**
 * RangeChunker enables the long range between two long extremes to be broken into chunks
 * of a specified size.
 * It returns a sequence of lists which cover the entire range without overlap.
 * <p>
 * Once an upper limit has been arrived at, the iteration can be restarted from the
 * lower limit by calling reset.
 */
public class RangeChunker implements Iterator<List<Long>>, Iterable<List<Long>> {

	/**
	 * The range is inclusive at both ends. next holds the first value not yet handed out.
	 */
	long lower = 0;
	long upper = 0;
	int chunkSize = 100;
	long next = lower;
	/**
	 * Construct a range chunker
	 * 
	 * @param lower
	 * @param upper
	 * @param chunkSize
	 */
	public RangeChunker(long lower, long upper, int chunkSize) {
		super();
		this.lower = lower;
		this.upper = upper;
		this.chunkSize = chunkSize;
		// The field initialiser ran while lower was still 0, so next must be reset to the real
		// lower bound.
		reset();
	}
	/**
	 * Does the iteration have anymore iterations
	 * 
	 * @return
	 */
	boolean hasMore() {
		// If lower is greater than upper, no chunks are produced at all.
		return next <= upper;
	}
	/**
	 * Get the next chunk in the iteration
	 * 
	 * @return
	 */
	synchronized public List<Long> getNextChunk() {
		RangeSpec rangeResult = getNextRange();
		List<Long> result;
		if (rangeResult == null) {
			// When the range is exhausted, an empty list is returned rather than null.
			result = CollectionUtils.newList();
		}
		else {
			result = rangeResult.getAsList();
		}
		return result;
	}
	/**
	 * RangeSpec encapsulates the name pair which represents the boundaries of 
	 * a range.
	 */
	public static class RangeSpec {
		
		public long lower = 0;
		public long upper = 0;
		
		public RangeSpec(long lower, long upper) {
			super();
			this.lower = lower;
			this.upper = upper;
		}
		
		private RangeSpec() {
			super();
		}
		
		/**
		 * Produce a sequential number list
		 * 
		 * @return
		 */
		public List<Long> getAsList() {
			// Both ends are inclusive. For example, 201:250 yields 50 values.
			return Commons.generateRangeListLong(lower, (int)(upper - lower) + 1, 1);
		}
		/**
		 * Get a text form
		 */
		public String toString() {
			return ""+ lower +":" + upper;
		}
		/**
		 * Initialise a range from a text description
		 * 
		 * @param text
		 */
		public void fromString(String text) {
			// Expects exactly the "lower:upper" form written by toString.
			List<String> tokens = Commons.getTokens(text, ":");
			lower = Long.parseLong(tokens.get(0));
			upper = Long.parseLong(tokens.get(1));
		}
		/**
		 * Generate a range spec from a text string
		 * @param text
		 * @return
		 */
		public static RangeSpec valueOf(String text) {
			RangeSpec spec = new RangeSpec();
			spec.fromString(text);
			return spec;
		}
	}
	/**
	 * Get the next range
	 * 
	 * @return
	 */
	synchronized public RangeSpec getNextRange() {
		
		if (!hasMore()) {
			return null;
		}
		// Example: lower 1, upper 250, chunk 100 gives 1:100, 101:200, 201:250. next then becomes
		// 251, which ends the iteration.
		long remaining = upper - next + 1;
		int batchSize = (int) Math.min(remaining, chunkSize);
		RangeSpec result = new RangeSpec(next, next + batchSize -1);
		next += batchSize;
		return result;
	}	
	/**
	 * Restart the chunk iteration
	 */
	public void reset() {
		// setLower takes effect for iteration only after reset is called.
		next = lower;
	}
	/**
	 * @return the lower
	 */
	public long getLower() {
		return lower;
	}
	/**
	 * @param lower the lower to set
	 */
	public void setLower(long lower) {
		this.lower = lower;
	}
	/**
	 * @return the upper
	 */
	public long getUpper() {
		return upper;
	}
	/**
	 * @param upper the upper to set
	 */
	public void setUpper(long upper) {
		this.upper = upper;
	}
	/**
	 * @return the chunkSize
	 */
	public int getChunkSize() {
		return chunkSize;
	}
	/**
	 * @param chunkSize the chunkSize to set
	 */
	public void setChunkSize(int chunkSize) {
		this.chunkSize = chunkSize;
	}
	//
	// ITERATOR INTERFACES
	//
	
	@Override
	public boolean hasNext() {
		return hasMore();
	}

	@Override
	public List<Long> next() {
		return getNextChunk();
	}

	@Override
	public void remove() {		
	}
	@Override
	public Iterator<List<Long>> iterator() {
		// The iterator is the chunker itself, so a second for-each continues from the current
		// position unless reset is called first.
		return this;
	}
}
