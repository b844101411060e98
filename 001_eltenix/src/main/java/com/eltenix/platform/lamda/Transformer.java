/*
 * A single-type function interface that maps a value to a new value of that same type.
 */
package com.eltenix.platform.lamda;

public interface Transformer<T> {
	public T transform(T value);
}
