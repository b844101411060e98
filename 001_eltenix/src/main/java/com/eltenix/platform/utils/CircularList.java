/*
 * Keeps the most recent values in a fixed ring over a caller-supplied array, overwriting the
 * oldest once full. index marks the newest slot and size counts filled slots. get, getValues and
 * the iterator all turn a position into a slot through indexAdd, reading newest first by default
 * or oldest first when reverseIterate is false.
 */
package com.eltenix.platform.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class CircularList<E> implements Iterable<E> {
	
	int size = 0;
	int index = -1;
	int capacity = 0;
	E[] elements;
	
	boolean reverseIterate = true;
	
	public CircularList(E[] elements) {
		this.elements = elements;
	}
	
	/**
	 * With capacity 3, adding A, B, C, D moves index through 0, 1, 2, 0, leaving [D, B, C] with
	 * size 3; the array must have at least one slot.
	 */
	public void add(E element) {
		index++;
		int capacity = getCapacity();
		if (index == capacity) {
			index = 0;
		} 
		if (size < capacity) {
			size++;
		} 
		elements[index] = element;
	}
	
	public boolean isFull() {
		return size == getCapacity();
	}
	
	/**
	 * Continuing that example, reverse order gives get(0)=D and get(1)=C from slot (0-1+3)%3=2;
	 * forward order starts at slot (0-2+3)%3=1, giving B, C, D.
	 */
	public E get(int value) {
		int pos;
		if (reverseIterate) {
			pos = indexAdd(endIndex(), -value);
		} else {
			pos = indexAdd(startIndex(), value);
		}
		return elements[pos];
	}
	
	public E getCurrent() {
		return (index >= 0) ? elements[index] : null;
	}
	
	public List<E> getValues(int nSlots) {
		List<E> result = CollectionUtils.newList();
		getValues(result, nSlots);
		return result;
	}
	
	public int getValues(Collection<E> values, int nSlots) {
		nSlots = Math.min(nSlots, size());
		for (int ix = 0; ix < nSlots; ix++) {
			values.add(get(ix));
		}
		return nSlots;
	}

	public int size() {
		return size;
	}

	public int getCapacity() {
		return elements.length;
	}

	@Override
	public Iterator<E> iterator() {
		return new CircularListIterator<E>(this);
	}
	
	public void clear() {
		for (int ix = 0; ix < getCapacity(); ix++) {
			elements[ix] = null;
		}
		size = 0;
		index = -1;
	}

	public boolean isReverseIterate() {
		return reverseIterate;
	}

	// set to true to list from new to old, false to list from old to new - default is new to old
	public void setReverseIterate(boolean reverseIterate) {
		this.reverseIterate = reverseIterate;
	}
	
	int indexAdd(int value) {
		return indexAdd(this.index, value);
	}

	int indexAdd(int value1, int value2) {
		return indexAdd(value1, value2, getCapacity());
	}
	
	/**
	 * Adds size until the sum is non-negative before taking the modulus, since Java's % keeps the
	 * sign of a negative operand.
	 */
	static int indexAdd(int value1, int value2, int size) {
		int newValue = value1 + value2;
		while (newValue < 0) newValue += size;
		return newValue % size; 
	}
	
	int endIndex() {
		return index;
	}

	int startIndex() {
		return indexAdd(-(size()-1));
	}

	public static class CircularListIterator<E> implements Iterator<E> {
		CircularList<E> parent = null;
		int index = 0;
		
		public CircularListIterator(CircularList<E> list) {
			parent = list;
		}

		@Override
		public boolean hasNext() {
			return index < parent.size();
		}

		@Override
		public E next() {
			return parent.get(index++);
		}

		@Override
		public void remove() {
			
		}
		
	}

}
