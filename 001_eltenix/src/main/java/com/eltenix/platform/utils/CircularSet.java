/*
 * Remembers the last limit distinct elements in arrival order, dropping the oldest once the limit
 * is passed. The deque holds the order and the set answers contains, so add and pop update both
 * together.
 */
package com.eltenix.platform.utils;

import java.util.Deque;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CircularSet Class:
 * 		A bounded queue of distinct elements.
 * 		- Bounded to a fixed capacity.
 * 		- Supports unordered 'contains' lookups.
 */
public class CircularSet <T>{
		static Logger logger = LoggerFactory.getLogger(CircularSet.class);

	int limit;
    Deque <T> circularQueue;
    Set<T> setList;
    
    public CircularSet() {
       limit = 100000;
        circularQueue = new ConcurrentLinkedDeque<>();
        setList = CollectionUtils.newSet();
    }
    
	public CircularSet(int limit) {
      this.setLimit(limit);
       circularQueue = new ConcurrentLinkedDeque<>();
        setList = CollectionUtils.newSet();
	}
	
    public void clear() {
        circularQueue.clear();
        setList.clear();
    }

    /**
     * Duplicates are logged and ignored. With limit 2, adding a, b, c pops a; lowering the limit
     * later trims only one element per following add.
     */
    public synchronized void add(T element) {
        if (contains (element)) {
        	logger.error("Adding already present identifier " + element);
        	return;
        }
        circularQueue.addLast (element);
        setList.add (element);

        if (circularQueue.size() > getLimit()) {
            pop ();
        }
    }
    
    /**
     * Removes the oldest element; on an empty set the deque's pop throws NoSuchElementException.
     */
    public T pop () {
        T reject = circularQueue.pop ();
        setList.remove (reject);
        
        return reject;
    }
    
    public boolean contains (T element) {
        return setList.contains (element);
    }

    public int size() {
        return setList.size();
    }

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
