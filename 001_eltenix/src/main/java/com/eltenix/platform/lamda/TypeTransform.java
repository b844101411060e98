/*
 * A function interface that converts a value of type M into a T.
 */
package com.eltenix.platform.lamda;

public interface TypeTransform<T,M> {
	T typeTransform(M value);
}
