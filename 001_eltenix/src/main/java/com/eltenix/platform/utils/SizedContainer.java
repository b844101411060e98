package com.eltenix.platform.utils;

/**
 * SizedContainer is implemented by objects that can report the number
 * of items they hold.
 */
public interface SizedContainer {
	/**
	 * Number of items the implementing object currently holds.
	 */
	int size();
}
