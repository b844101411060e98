/*
 * Iterates over any Java array through reflection, one element per next() call, and as an Iterable
 * hands out a fresh iterator that starts at index zero over the same array; remove is not
 * supported.
 */
package com.eltenix.platform.utils;

import java.lang.reflect.Array;
import java.util.Iterator;

public class ArrayIterator<E> implements Iterator<E>, Iterable<E> {
	int index = 0;
	Object parent;
	public ArrayIterator(Object array) {
		parent = array;
	}

	public boolean hasNext() {
		return index < Array.getLength(parent);
	}

	@SuppressWarnings("unchecked")
	public E next() {
		return (E) Array.get(parent, index++);
	}

	@Override
	public void remove() {
		unsupported();
	}
	
	private static void unsupported() {
		throw new UnsupportedOperationException("ArrayIterator is an immutable wrapper to standard array");
	}

	@Override
	public Iterator<E> iterator() {
		return new ArrayIterator<E>(parent);
	}

	
}
