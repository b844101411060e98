/*
 * Presents an existing Java array, of object or primitive component type, as a read-only
 * Collection by reading it through java.lang.reflect.Array. Queries such as size, contains and
 * toArray read the wrapped array directly, iteration is handed to ArrayIterator, and every
 * mutating method, as well as construction from a Collection, throws
 * UnsupportedOperationException.
 */
package com.eltenix.platform.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

public class ArrayCollection<E> implements Collection<E> {
	
	Object array = null;

	/**
	 * A null argument becomes an empty Object array so size() is zero; a non-array object makes
	 * validateArray throw IllegalArgumentException.
	 */
	public ArrayCollection(Object array) throws IllegalArgumentException {
		if (array == null) {
			this.array =  new Object[0];
		} else if (array instanceof Collection) {
			unsupported();
		} else {
			validateArray(array);
			this.array = array;
		}
	}
	public void fromCollection(Collection<E> collection) {
		unsupported();
	}

	/**
	 * Array.getLength throws IllegalArgumentException for any non-array object, and that exception
	 * is passed on to the caller; a real array never has a negative length, so the result is true.
	 */
	public static boolean validateArray(Object object) throws IllegalArgumentException  {
		boolean status = false;
		try {
			int len = Array.getLength(object);
			
			// get length no fail, then a valid array
			status = (len >= 0);
		} catch (IllegalArgumentException e) {
			throw e;
		}
		return status;
	}

	private static void unsupported() {
		throw new UnsupportedOperationException("ArrayCollection is an immutable wrapper to existing array");
	}

	@Override
	public boolean add(E element) {
		unsupported();
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		unsupported();
		return false;
	}

	@Override
	public void clear() {
		unsupported();	
	}

	@Override
	public boolean contains(Object value) {
		return (Commons.arrayFind(this.array, value) >= 0);
	}

	/**
	 * Stops at the first value not found; an empty argument collection yields true.
	 */
	@Override
	public boolean containsAll(Collection<?> collection) {
		boolean status = true;
		for (Object value : collection) {
			status = contains(value);
			if (!status) break;
		}
		return status;
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Iterator<E> iterator() {
		return new ArrayIterator<E>(this.array);
	}

	@Override
	public boolean remove(Object value) {
		unsupported();
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		unsupported();	
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		unsupported();		
		return false;
	}

	@Override
	public int size() {
		return Array.getLength(this.array);
	}

	@Override
	public Object[] toArray() {
		Object[] objects = new Object[size()];
		for (int ix = 0; ix < size(); ix++) {
			objects[ix] = Array.get(array, ix);
		}
		return objects;
	}

	/**
	 * A destination shorter than size() is replaced by a new array of the same component type;
	 * otherwise the first size() slots of the given array are filled and that same array is
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] dest) {
		if (dest.length < size()) {
			dest = (T[]) Array.newInstance(dest.getClass().getComponentType(), size());
		}
		for (int ix = 0; ix < size(); ix++) {
			dest[ix] = (T) Array.get(this.array, ix);
		}
		return dest;
	}

}
